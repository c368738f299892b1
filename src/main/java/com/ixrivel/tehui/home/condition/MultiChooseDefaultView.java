/*
 * Shows DataItem choices as a multi-select list inside a floating panel. update reads a list from
 * the DataItem cache and posts it as message 1, and handleMessage swaps it into the adapter on the
 * Handler's thread. Taps on rows toggle entries in selectedList, while SelectedId marks the last
 * single row picked. The submit button gets its listener from the caller, who reads back
 * getSelectedList.
 */
package com.ixrivel.tehui.home.condition;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravofen.R;
import com.ixrivel.tehui.FloatViewController;
import com.ixrivel.tehui.FloatViewHostController;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.List;

public class MultiChooseDefaultView extends LinearLayout implements
		FloatViewController, Handler.Callback {

	private Button btnSubmit;

	/**
	 * Its data list is replaced only in handleMessage, and positions in it are the tags that the
	 * click listener reads back.
	 */
	private class AdapterImpl extends BaseAdapter {

		private List<DataItem> data;

		public AdapterImpl() {
			data = new ArrayList<DataItem>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public DataItem getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int pos, View view, ViewGroup par) {
			TextView item;
			// Styling is applied only when a row is created. Text, tag, listener and check icon
			// are set on every bind, because a recycled row still carries the values of its
			// previous position.
			if (view == null) {
				item = new HSZTextView(par.getContext());
				AbsListView.LayoutParams layout = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				layout.height = getResources().getDimensionPixelSize(
						R.dimen.list_header_height_default);
				item.setLayoutParams(layout);
				int padding = getResources().getDimensionPixelSize(
						R.dimen.padding_medium);
				item.setPadding(padding, 0, padding, 0);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setBackgroundResource(R.drawable.white_and_grey_bg);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimensionPixelSize(R.dimen.text_small));
				item.setTextColor(getResources().getColor(R.color.text_black));
			} else {
				item = (TextView) view;
			}
			item.setText(data.get(pos).getValue());
			item.setTag(pos);
			item.setOnClickListener(innerClickListener);
			// A row shows as checked if it is the SelectedId position or is in selectedList. For
			// example, after the id 0 entry at position 0 is tapped, the list is empty and
			// SelectedId is 0, so only row 0 is checked.
			if (SelectedId == pos)
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.icon_check_selected, 0);
			else
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						(selectedList.contains(data.get(pos)) ? R.drawable.icon_check_selected
								: R.drawable.icon_check_select), 0);
			return item;
		}
	}

	private AdapterImpl adapter;
	private ListView listview;
	protected FloatViewHostController host;
	protected Activity activity;
	protected boolean showing;
	protected boolean playing;
	private View root;
	/**
	 * Holds a list position, with -1 meaning no row is singled out.
	 */
	public int SelectedId;
	private Handler handler;
	/**
	 * Owned by this view and returned by reference from getSelectedList, so callers see later
	 * changes.
	 */
	private ArrayList<DataItem> selectedList;

	private final View.OnClickListener innerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				int pos = (Integer) v.getTag();
				DataItem item = adapter.data.get(pos);
				if (item != null) {
					// id 0 is the "any" entry and clears the other choices
					if (item.getId() == 0) {
						selectedList.clear();
						setSelection(pos);
					}else if (selectedList.contains(item)) {
						selectedList.remove(item);
						SelectedId = -1;
						adapter.notifyDataSetChanged();
					} else {
						// Adding an item also moves SelectedId to that row and refreshes the list
						// through setSelection.
						selectedList.add(item);
						setSelection(pos);
					}
				}
			}
		}
	};

	public MultiChooseDefaultView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		adapter = new AdapterImpl();
		SelectedId = -1;
		selectedList = new ArrayList<DataItem>();
		// The Handler binds to the Looper of the thread that builds the view, so adapter updates
		// posted by update run on that thread.
		handler = new Handler(this);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, inflate returns this view itself, so root is the view that show
		// and hide hand back.
		root = inflater.inflate(R.layout.view_custom_travel_favor, this, true);
		listview = (ListView) findViewById(R.id.list);
		listview.setDivider(getResources().getDrawable(R.color.divider));
		listview.setDividerHeight(1);
		listview.setAdapter(adapter);
		btnSubmit = (Button) findViewById(R.id.submit);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			List<DataItem> data = (List<DataItem>) msg.obj;
			synchronized (adapter) {
				adapter.data.clear();
				adapter.data.addAll(data);
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	public DataItem getOnePositionMessage(int pos) {
		// Throws IndexOutOfBoundsException for a position outside the current data.
		return adapter.data.get(pos);
	}

	public MultiChooseDefaultView(Context context) {
		this(context, null);
	}

	public MultiChooseDefaultView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void update(String cacheId) {
		// Both branches load DataItem.getCache with the given key. When nothing is cached, no
		// message is sent and the list keeps its previous contents.
		if (cacheId == "cond_traveltype") {

			List<DataItem> list = DataItem.getCache("cond_traveltype");
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(1, list));
			}
		} else {
			List<DataItem> list = DataItem.getCache(cacheId);
			if (list != null) {
				handler.sendMessage(handler.obtainMessage(1, list));
			}
		}
	}

	public void setItemOnclickListener(
			View.OnClickListener onclickListener) {
		// This sets the listener on the submit button only, because row taps always go to
		// innerClickListener.
		this.btnSubmit.setOnClickListener(onclickListener);
	}

	public void setSelectedList(ArrayList<DataItem> SelectedList) {
		// A null or empty argument leaves the current selections untouched. Otherwise the elements
		// are copied into the list this view owns.
		if (SelectedList != null && SelectedList.size() > 0) {
			this.selectedList.clear();
			this.selectedList.addAll(SelectedList);
		}
	}

	public void setDefaultSelection(int position) {
		// Takes effect only when nothing is selected yet, and it does not refresh the adapter, so
		// the mark shows on the next redraw.
		if (selectedList == null || selectedList.size() <= 0) {
			this.SelectedId = position;
		}
	}

	public void setSelection(int pos) {
		// Scrolls the list to the row and redraws it, so the check icons follow the new
		// SelectedId.
		SelectedId = pos;
		listview.setSelection(SelectedId);
		adapter.notifyDataSetChanged();
	}
	
	public Button getBtnSubmit() {
		return btnSubmit;
	}

	public ArrayList<DataItem> getSelectedList() {
		return selectedList;
	}

	@Override
	public boolean isShowing() {
		return showing;
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	@Override
	public View getRoot() {
		return root;
	}

	@Override
	public View show() {
		// Only the flags change and root is returned. This method makes no change to visibility.
		showing = true;
		playing = true;
		return root;
	}

	@Override
	public View hide() {
		showing = false;
		playing = true;
		return root;
	}

	public FloatViewHostController getHost() {
		return host;
	}

	public void setHost(FloatViewHostController host) {
		this.host = host;
		// activity is derived from the host only for a Fragment or an Activity. Any other host
		// leaves activity as it was.
		if (this.host instanceof Fragment)
			this.activity = this.host.getActivity();
		else if (this.host instanceof Activity)
			this.activity = (Activity) this.host;
	}

}
