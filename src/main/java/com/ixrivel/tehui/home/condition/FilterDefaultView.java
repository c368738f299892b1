/*
 * A single-choice list panel used as a floating view over a host screen. Data arrives through
 * update, either as a list or loaded from DataItem's cache by tag. It is posted to a Handler, and
 * handleMessage replaces the adapter's rows. After each replacement, selectionInit finds the row
 * whose id matches currentId or currentStrId, and getView draws a check mark on that row. Every
 * row sends its clicks to one outside listener, with the row position as the view's tag. The
 * FloatViewController methods only keep the showing and playing flags and return the inflated
 * root.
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

public class FilterDefaultView extends LinearLayout implements
		FloatViewController, Handler.Callback {
	private View root;
	private ListView listview;
	private OnClickListener clickListener;
	private AdapterImpl adapter = new AdapterImpl();
	/**
	 * Position of the checked row in the adapter, not a DataItem id; -1 means no row is checked.
	 */
	public int SelectedId = -1;
	/**
	 * The Handler is created on the thread that constructs the view, so handleMessage runs on that
	 * thread's looper.
	 */
	private Handler handler = new Handler(this);

	/**
	 * Ids of the item to check after the next data load. An int id other than -1 takes priority
	 * over the string id.
	 */
	private int currentId = -1;
	private String currentStrId = null;

	public FilterDefaultView(Context context) {
		this(context, null);
	}

	public FilterDefaultView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FilterDefaultView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(R.layout.home_filter_location, this, true);
		listview = (ListView) findViewById(R.id.filter_listview);
		listview.setAdapter(adapter);
		listview.setDivider(getResources().getDrawable(R.color.divider));
		listview.setDividerHeight(1);
	}

	/** 是否已经显示 */
	protected boolean showing;
	/** 是否正在播放动画，true表示正在播放动画 */
	protected boolean playing;
	protected Activity activity;
	protected FloatViewHostController host;

	/**
	 * A message is posted only when data exists, so a null cache result leaves the current rows
	 * untouched.
	 */
	public void update(String cacheTag) {
		List<DataItem> temp = DataItem.getCache(cacheTag);
		if (temp != null)
			handler.sendMessage(handler.obtainMessage(1, temp));
	}

	public void update(List<DataItem> temp) {
		if (temp != null)
			handler.sendMessage(handler.obtainMessage(1, temp));
	}

	public void setItemOnclickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/**
	 * 返回指定位置上的DataItem
	 */
	public DataItem getOnePositionMessage(int position) {
		// position must lie within the current rows. These are the same indices that getView
		// stores as view tags.
		return adapter.data.get(position);
	}

	/**
	 * 设置响应的标志id
	 */
	public void setCurrentId(int id) {
		currentId = id;
	}

	public void setCurrentStrId(String id) {
		currentStrId = id;
	}

	/**
	 * 选择初始化，
	 */
	private void selectionInit() {
		if (currentId == -1 && currentStrId == null)
			return;
		if (adapter.data.isEmpty())
			return;
		// Execution reaches here only when at least one id is set, so this branch runs when
		// currentId is set. If no row matches, SelectedId keeps its previous value.
		if (currentId != -1 || currentStrId == null) {
			for (int i = 0; i < adapter.data.size(); ++i) {
				if (adapter.data.get(i).getId() == currentId) {
					SelectedId = i;
					listview.setSelection(SelectedId);
					break;
				}
			}
		} else if (currentId == -1 && currentStrId != null) {
			for (int i = 0; i < adapter.data.size(); ++i) {
				if (adapter.data.get(i).getStrId() != null
						&& adapter.data.get(i).getStrId().equals(currentStrId)) {
					SelectedId = i;
					listview.setSelection(SelectedId);
					break;
				}
			}
		}

	}

	/**
	 * Moves the check mark straight to position and redraws the rows, without consulting currentId
	 * or currentStrId.
	 */
	public void setSelection(int position) {
		SelectedId = position;
		this.listview.setSelection(SelectedId);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			@SuppressWarnings("unchecked")
			List<DataItem> temp = (List<DataItem>) msg.obj;
			// The rows are replaced before selectionInit runs, so it searches the new data, and
			// notifying last makes the redraw show the new check mark.
			synchronized (adapter) {
				adapter.data.clear();
				adapter.data.addAll(temp);
				selectionInit();
				adapter.notifyDataSetChanged();
			}
		}
		// Returning false reports the message as not fully handled, although the update above is
		// already done.
		return false;
	}

	private class AdapterImpl extends BaseAdapter {
		private List<DataItem> data = new ArrayList<DataItem>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public DataItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item;
			// Rows are plain text views built in code. A recycled view is reused as it is, and
			// only its text, tag, listener and check mark are reset below.
			if (convertView == null) {
				item = new HSZTextView(parent.getContext());
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
				lp.height = FilterDefaultView.this.getResources()
						.getDimensionPixelSize(
								R.dimen.list_header_height_default);
				item.setLayoutParams(lp);
				int padding = FilterDefaultView.this.getResources()
						.getDimensionPixelSize(R.dimen.padding_medium);

				item.setPadding(padding, 0, padding, 0);
				item.setGravity(Gravity.CENTER_VERTICAL);
				item.setBackgroundResource(R.drawable.white_and_grey_bg);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX, FilterDefaultView.this.getResources().getDimensionPixelSize(
						R.dimen.text_small));
				item.setTextColor(FilterDefaultView.this.getResources().getColor(
						R.color.text_black));
			} else {
				item = (TextView) convertView;
			}

			DataItem data = this.data.get(position);
			item.setText(data.getValue());
			// The tag holds the row position, so the shared click listener can look up the row
			// with getOnePositionMessage.
			item.setTag(position);
			item.setOnClickListener(clickListener);
			if (SelectedId == position) {
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.selected, 0);
			} else {
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return item;
		}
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

	/**
	 * show and hide only change the flags and set playing to true. playing goes back to false only
	 * through setPlaying.
	 */
	@Override
	public View show() {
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

	/**
	 * The activity is taken from the host when it is a support Fragment or an Activity. For any
	 * other host it keeps its previous value.
	 */
	public void setHost(FloatViewHostController host) {
		this.host = host;
		if (host instanceof Fragment) {
			this.activity = ((Fragment) host).getActivity();
		} else if (host instanceof Activity) {
			this.activity = (Activity) host;
		}
	}
}
