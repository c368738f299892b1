/*
 * Shows the OrderData sort options as a single-choice list inside a floating panel. Data arrives
 * through update as message 1 and is swapped into the adapter on the Handler's thread. Whenever
 * new data is swapped in, the row whose id equals currentStrId is preselected. Row taps go to a
 * listener supplied by the caller, which finds the row through the position tag and
 * getOnePositionMessage.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravofen.R;
import com.ixrivel.tehui.FloatViewController;
import com.ixrivel.tehui.FloatViewHostController;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.List;

public class OrderView extends LinearLayout implements FloatViewController,
		Handler.Callback {

	private class AdapterImpl extends BaseAdapter {

		private List<OrderData> data;

		public AdapterImpl() {
			data = new ArrayList<OrderData>();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public OrderData getItem(int pos) {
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
			// The tag holds the position, so the external click listener can map a tapped row back
			// through getOnePositionMessage.
			item.setTag(pos);
			item.setOnClickListener(clickListener);
			// The icon is cleared on every other row, because a recycled row may have shown it for
			// an earlier position.
			if (SelectedId == pos)
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.selected, 0);
			else
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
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
	 * Holds a list position, with -1 meaning no row is selected.
	 */
	public int SelectedId;
	private String currentStrId;
	private Handler handler;
	/**
	 * Stays null until setItemOnclickListener is called. Rows bound before that have no click
	 * handling until they are bound again.
	 */
	private OnClickListener clickListener;

	public OrderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		adapter = new AdapterImpl();
		SelectedId = -1;
		// The Handler binds to the Looper of the thread that builds the view, so posted lists are
		// applied on that thread.
		handler = new Handler(this);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.home_filter_location, this, true);
		listview = (ListView) findViewById(R.id.filter_listview);
		listview.setDivider(getResources().getDrawable(R.color.divider));
		listview.setDividerHeight(1);
		listview.setAdapter(adapter);
		currentStrId = null;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			List<OrderData> data = (List<OrderData>) msg.obj;
			synchronized (adapter) {
				adapter.data.clear();
				adapter.data.addAll(data);
				// Preselection runs before notifyDataSetChanged, so the matching row is drawn
				// checked in the same pass.
				selectionInit();
				adapter.notifyDataSetChanged();
			}
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback.
		return false;
	}

	public OrderData getOnePositionMessage(int pos) {
		return adapter.data.get(pos);
	}

	public OrderView(Context context) {
		this(context, null);
	}

	public OrderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public void update() {

		// Loads the cached list. When nothing is cached, no message is sent and the rows stay as
		// they were.
		List<OrderData> list = OrderData.getCache();
		if (list != null) {
			handler.sendMessage(handler.obtainMessage(1, list));
		}
	}

	public void update(List<OrderData> data) {
		if (data != null)
			handler.sendMessage(handler.obtainMessage(1, data));
	}

	public void setItemOnclickListener(OnClickListener onclickListener) {
		this.clickListener = onclickListener;
	}

	/**
	 * This value is read only when new data is posted, so it must be set before update for the
	 * preselection to apply.
	 */
	public void setCurrentStrId(String currentId) {
		this.currentStrId = currentId;
	}

	// Selects the entry whose id matches currentStrId
	private void selectionInit() {
		// With no id or no data, SelectedId keeps its old value. An id matching no entry also
		// leaves it unchanged, for example still -1 after construction.
		if (currentStrId == null || adapter.data.isEmpty()) {
			return;
		}
		if (currentStrId == null) {
			return;
		}

		for (int i = 0; i < adapter.data.size(); i++) {
			// Entries without an id are skipped, and the first entry whose id matches wins.
			if (adapter.data.get(i).getId() == null) {
				continue;
			}
			if (adapter.data.get(i).getId().equals(currentStrId)) {
				SelectedId = i;
				listview.setSelection(i);
				break;
			}
		}
	}

	public void setSelection(int pos) {
		// Scrolls to the row and redraws it, so only the new position shows the selected icon.
		SelectedId = pos;
		listview.setSelection(SelectedId);
		adapter.notifyDataSetChanged();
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
