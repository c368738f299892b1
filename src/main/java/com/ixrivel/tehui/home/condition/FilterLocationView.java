/*
 * A drop-down panel listing departure cities, with a check mark on the selected row. update()
 * takes App.FROM_CITY_LIST if it has entries, otherwise the cached FromCity list, and posts it to
 * the view's Handler. handleMessage copies the list into the adapter, turns currentId (a city id)
 * into a row index in SelectedId, and refreshes the rows. Row clicks go to the caller's listener
 * with the row position as the view tag, which getOnePositionMessage turns back into a FromCity.
 * setCurrentId has to be called before update for its id to be used.
 */
package com.ixrivel.tehui.home.condition;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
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
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.FloatViewController;
import com.ixrivel.tehui.FloatViewHostController;

import elmevan.system.ELog;
import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.List;

public class FilterLocationView extends LinearLayout implements FloatViewController, Handler.Callback {

	protected Activity activity;
	/**
	 * Reported through FloatViewController: show sets both flags true, hide clears showing and
	 * also sets playing true, and setPlaying is the only other writer of playing.
	 */
	protected boolean showing;
	protected boolean playing;
	protected FloatViewHostController host;
	private ListView listview;
	private AdapterImpl adapter = new AdapterImpl();
	private View root;
	private View.OnClickListener clickListener;
	/**
	 * A row position, not a city id; -1 means no row shows the check mark.
	 */
	public int SelectedId = -1;

	/**
	 * Built with this view as callback and bound to the Looper of the thread that constructs the
	 * view, so the list swap in handleMessage runs there.
	 */
	private Handler handler = new Handler(this);
	/**
	 * A FromCity id, matched against getId() in selectionInit; -1 skips the matching.
	 */
	private int currentId = -1;

	public FilterLocationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FilterLocationView(Context context) {
		this(context, null, 0);
	}

	public FilterLocationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// With attachToRoot true, inflate returns the parent it was given, so root is this view
		// and getRoot/show/hide return the panel itself.
		root = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.home_filter_location, this,
				true);
		listview = (ListView) findViewById(R.id.filter_listview);
		listview.setDivider(getResources().getDrawable(R.color.divider));
		listview.setDividerHeight(1);
		listview.setAdapter(adapter);
	}

	/**
	 * If the shared list is empty and the cache returns null, nothing is posted and the rows keep
	 * their previous contents.
	 */
	public void update() {
		if (App.FROM_CITY_LIST.size() > 0) {
			handler.sendMessage(handler.obtainMessage(1, App.FROM_CITY_LIST));
		} else {
			List<FromCity> data = FromCity.getCache();
			if (data != null) {
				handler.sendMessage(handler.obtainMessage(1, data));
			}
		}
	}

	public void setItemOnclickListener(View.OnClickListener listener) {
		clickListener = listener;
	}
	
	/**
	 * Only stored here; it is read in selectionInit, so it applies on the next data delivery.
	 */
	public void setCurrentId(int ID){
		currentId = ID;
	}
	
	/**
	 * Linear scan where the first matching id wins. Example: currentId 12 and ids [5, 12, 30] give
	 * SelectedId 1 and scroll to row 1. With no match, SelectedId keeps its old value.
	 */
	private void selectionInit(){
		
		if (currentId == -1 || adapter.data.isEmpty()) {
			return;
		}
		for (int i = 0; i < adapter.data.size(); i++) {
			if (adapter.data.get(i).getId() == currentId) {
				SelectedId = i;
				listview.setSelection(i);
				return;
			}
		}
	}
	
	/**
	 * The position is a raw index, normally the tag set in getView; an index outside the list
	 * throws IndexOutOfBoundsException.
	 */
	public FromCity getOnePositionMessage(int position){
		return adapter.data.get(position);
	}
	
	public void setSelection(int position) {
		SelectedId = position;
		listview.setSelection(position);
		// Needed so the visible rows redraw and the check mark moves to the new position.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			@SuppressWarnings("unchecked")
			List<FromCity> data = (List<FromCity>) msg.obj;
			// The data is cleared before addAll, so the adapter holds only the new items (copied
			// into its own list, not the shared one). The selection is resolved before notifying
			// so the first redraw already shows the mark.
			synchronized (adapter) {
				adapter.data.clear();
				adapter.data.addAll(data);
				selectionInit();
				adapter.notifyDataSetChanged();
			}
			ELog.i("adapter.data.isEmpty() -->"+adapter.data.isEmpty());
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, and for a plain
		// Handler that does nothing.
		return false;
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

	private class AdapterImpl extends BaseAdapter {

		public final List<FromCity> data = new ArrayList<FromCity>();

		public AdapterImpl() {
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public FromCity getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item ids are positions, matching the position tags used for clicks.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView holder;
			// New rows are built in code with a fixed height, padding and background; recycled
			// rows are reused as they are.
			if (convertView == null) {
				holder = new HSZTextView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.height = getResources().getDimensionPixelSize(R.dimen.list_header_height_default);
				holder.setLayoutParams(params);
				holder.setGravity(Gravity.CENTER_VERTICAL);
				int padding = getResources().getDimensionPixelSize(R.dimen.padding_medium);
				holder.setPadding(padding, 0, padding, 0);
				holder.setBackgroundResource(R.drawable.white_and_grey_bg);
				// getDimensionPixelSize already returns pixels, so the unit is PX to keep the size
				// from being scaled a second time.
				holder.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_small));
				holder.setTextColor(getResources().getColor(R.color.text_black));
			} else {
				holder = (TextView) convertView;
			}
			holder.setText(data.get(position).getCity());
			// The position tag is how clickListener finds out which row was tapped.
			holder.setTag(position);
			holder.setOnClickListener(clickListener);
			// Both branches are required because a recycled row may still carry the check drawable
			// from another position.
			if(SelectedId==position){
				holder.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.selected, 0);
			}else{
				holder.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return holder;
		}

	}

}
