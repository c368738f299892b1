/*
 * Shows a two-level destination picker, with groups in a left list and the items of the
 * highlighted group in a right list, plus a text search over all items that swaps both lists for a
 * results list. update sends the groups to the Handler: first from App.DESTINATION_LIST if it has
 * any, then again from a cache read on App.THREAD. handleMessage refills the left list, restores
 * the preset item from setCurrentId and fills the right list. Left-row taps are handled here.
 * Right-row and result-row taps go to the listener from setItemOnclickListener, which maps the
 * row's Integer tag to an item through getOnePositionMessage.
 */
package com.ixrivel.tehui.home.condition;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.FloatViewController;

import elmevan.widget.HSZButton;
import elmevan.widget.HSZEditText;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZToast;

import java.util.ArrayList;
import java.util.List;

public class FilterDestiationView extends LinearLayout implements FloatViewController, Handler.Callback {
	/**
	 * Because the layout is inflated with attachToRoot true, this holds the view itself; getRoot,
	 * show and hide return it.
	 */
	View root;
	
	EditText input;
	Button btnSearch;

	LinearLayout listContainer;
	ListView leftListView;
	ListView rightListView;
	/**
	 * Shown in place of the left and right lists while a search has results.
	 */
	ListView searchListView;

	/**
	 * Shown, with listContainer hidden, when a search finds nothing.
	 */
	TextView txtSearchFail;

	private Context context;

	LeftAdapterImpl adapterLeft = new LeftAdapterImpl();
	RightAdapterImpl adapterRight = new RightAdapterImpl();
	/**
	 * The search list reuses RightAdapterImpl, so its rows look and click like right-list rows and
	 * share the rightSelectedId check mark.
	 */
	RightAdapterImpl adapterSearch = new RightAdapterImpl();

	/**
	 * Index into the left adapter of the highlighted group. The value -1, or an index past the
	 * groups that arrive, makes handleMessage show the first group.
	 */
	public int SelectedId = 1;
	/**
	 * Index of the checked row in the right list (and the search list), or -1 for none; reset
	 * whenever the group changes or a search succeeds.
	 */
	private int rightSelectedId = -1;
	/**
	 * Id of an item to preselect; it is only matched when a group load reaches currentInit.
	 */
	private String currentId = null;
	/**
	 * Bound to the looper of the thread that constructs the view, so handleMessage and the adapter
	 * changes it makes run on that thread.
	 */
	private Handler handler = new Handler(this);

	/**
	 * Flat list of every item, read by searchDestinations and replaced on each update.
	 */
	private List<DestinationItem> allDestinationData = new ArrayList<DestinationItem>();
	/**
	 * Reported through FloatViewController; show sets both flags, while hide clears showing and
	 * leaves playing true.
	 */
	protected boolean showing;
	protected boolean playing;

	/**
	 * Set by a search and cleared when initState shows the lists again. While true,
	 * getOnePositionMessage reads from the search results instead of the right list.
	 */
	private boolean searchFlag = false;

	/**
	 * Last group tapped in the left list; null until the first tap, and not changed by loads or
	 * currentInit.
	 */
	private Destination currentDestination = null;

	/**
	 * Attached to every right-list and search-list row; stays null until setItemOnclickListener is
	 * called.
	 */
	private OnClickListener clickListener;

	public FilterDestiationView(Context context) {
		this(context, null);
	}

	public FilterDestiationView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FilterDestiationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		root = LayoutInflater.from(context).inflate(R.layout.home_filter_destination, this, true);

		input = (HSZEditText) findViewById(R.id.input);
		btnSearch = (HSZButton) findViewById(R.id.search);
		// The search button shares innerClickListener with the left rows, which tells them apart
		// by comparing the view with btnSearch.
		btnSearch.setOnClickListener(innerClickListener);
		listContainer = (LinearLayout) findViewById(R.id.list_container);
		leftListView = (ListView) findViewById(R.id.left_listview);
		leftListView.setDivider(getResources().getDrawable(R.color.divider));
		leftListView.setDividerHeight(1);
		leftListView.setAdapter(adapterLeft);
		rightListView = (ListView) findViewById(R.id.right_listview);
		rightListView.setDivider(getResources().getDrawable(R.color.divider));
		rightListView.setDividerHeight(1);
		rightListView.setAdapter(adapterRight);
		searchListView = (ListView) findViewById(R.id.search_listview);
		searchListView.setDivider(getResources().getDrawable(R.color.divider));
		searchListView.setDividerHeight(1);
		searchListView.setAdapter(adapterSearch);
		
		txtSearchFail = (TextView) findViewById(R.id.tip);
		txtSearchFail.setVisibility(View.GONE);
	}

	/**
	 * Backs the left list of groups; rows are plain text views whose tag is their position.
	 */
	private class LeftAdapterImpl extends BaseAdapter {
		private List<Destination> data = new ArrayList<Destination>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Destination getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item;
			// Styling is done only when a row is first built, and recycled rows keep it.
			if (convertView == null) {
				item = new HSZTextView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				params.height = getResources().getDimensionPixelSize(
						R.dimen.list_header_height_default);
				item.setLayoutParams(params);
				item.setGravity(Gravity.CENTER_VERTICAL);
				int padding = getResources().getDimensionPixelSize(
						R.dimen.padding_medium);
				item.setPadding(padding, 0, padding, 0);
				item.setBackgroundResource(R.color.white);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.text_small));
				item.setTextColor(getResources().getColor(R.color.text_black));
			} else {
				item = (TextView) convertView;
			}
			item.setText(data.get(position).getChineseName());
			// innerClickListener reads this tag back to find the tapped group.
			item.setTag(position);
			item.setOnClickListener(innerClickListener);
			// Both branches set the background, because a recycled row may still carry the
			// highlight of an earlier position.
			if (SelectedId == position) {
				item.setBackgroundResource(R.color.grey_lv5);
			} else {
				item.setBackgroundResource(R.color.white);
			}

			return item;
		}
	}

	/**
	 * Backs both the right list and the search list; the final list is cleared and refilled in
	 * place, so the adapter keeps the same list object.
	 */
	private class RightAdapterImpl extends BaseAdapter {
		private final List<DestinationItem> data = new ArrayList<DestinationItem>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public DestinationItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item;
			if (convertView == null) {
				item = new HSZTextView(parent.getContext());
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT);
				params.height = getResources().getDimensionPixelSize(
						R.dimen.list_header_height_default);
				item.setLayoutParams(params);
				item.setGravity(Gravity.CENTER_VERTICAL);
				int padding = getResources().getDimensionPixelSize(
						R.dimen.padding_medium);
				item.setPadding(padding, 0, padding, 0);
				item.setBackgroundResource(R.color.grey_lv5);
				item.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						getResources().getDimensionPixelSize(R.dimen.text_small));
				item.setTextColor(getResources().getColor(R.color.text_black));
			} else {
				item = (TextView) convertView;
			}
			item.setText(data.get(position).getChineseName());
			// The tag is the position within this adapter's own list, so it must be resolved
			// against the same list; getOnePositionMessage picks that list by searchFlag.
			item.setTag(position);
			item.setOnClickListener(clickListener);

			// rightSelectedId is a field of the outer view, so both instances compare against the
			// same index.
			if (rightSelectedId == position) {
				item.setBackgroundResource(R.color.grey_lv4);
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.selected, 0);
			} else {
				item.setBackgroundResource(R.color.grey_lv5);
				item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			return item;
		}
	}

	/**
	 * When App.DESTINATION_LIST is non-empty, two messages are sent and handleMessage runs twice,
	 * the second time with the cached groups.
	 */
	public void update() {

		if (App.DESTINATION_LIST.size() > 0) {
			handler.sendMessage(handler.obtainMessage(1, App.DESTINATION_LIST));
			allDestinationData = Destination.getAllDestination();
		}
		// The cache read runs on App.THREAD; its result goes through the handler so the adapters
		// are only changed on the handler's thread.
		App.THREAD.execute(new Runnable() {
			@Override
			public void run() {
				List<Destination> data = Destination.getCache();
				handler.sendMessage(handler.obtainMessage(1, data));
				allDestinationData = Destination.getAllDestination();
			}
		});

	}

	/**
	 * Only what 1, a List of Destination groups, is handled; returning false lets other handling
	 * proceed.
	 */
	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			@SuppressWarnings("unchecked")
			final List<Destination> data = (List<Destination>) msg.obj;
			// A null list is ignored; a non-null list is expected to hold at least one group,
			// since the fallback reads element 0.
			if (data != null) {
				synchronized (adapterLeft) {
					adapterLeft.data.clear();
					adapterLeft.data.addAll(data);
					// currentInit runs after the left list is refilled but before the right list
					// is, so on the first load, with the right list still empty, it leaves the
					// selection unchanged.
					currentInit();
					adapterLeft.notifyDataSetChanged();
				}
				// Example: with SelectedId 1 and two groups, group 1 fills the right list; with
				// one group, 1 >= 1, so group 0 is used.
				if (SelectedId == -1 || SelectedId >= data.size()) {
					updateRight(data.get(0));
				} else {
					updateRight(data.get(SelectedId));
				}

			}
			break;
		}

		return false;
	}

	/**
	 * Replaces the right list with the group's item array in order; the check mark index is left
	 * as it is.
	 */
	public void updateRight(Destination dest) {
		synchronized (adapterRight) {
			adapterRight.data.clear();

			for (int i = 0; i < dest.getItems().length; i++) {
				adapterRight.data.add(dest.getItems()[i]);
			}
			adapterRight.notifyDataSetChanged();
		}
	}

	public void setCurrentId(String currentId) {
		this.currentId = currentId;
	}

	/**
	 * Scans groups then items in order and stops at the first item whose id equals currentId. For
	 * example, a match at group 2, item 0 gives SelectedId 2 and rightSelectedId 0.
	 */
	private void currentInit() {
		if (currentId != null) {
			if (!adapterLeft.data.isEmpty() && !adapterRight.data.isEmpty()) {

				for (int i = 0; i < adapterLeft.data.size(); i++) {
					Destination item = adapterLeft.data.get(i);
					for (int j = 0; j < item.getItems().length; j++) {
						if (item.getItems()[j].getId().equals(currentId)) {
							SelectedId = i;
							rightSelectedId = j;
							return;
						}
					}
				}
			}
		}

	}

	/**
	 * Returns null when the list chosen by searchFlag is empty; otherwise position must lie inside
	 * that list.
	 */
	public DestinationItem getOnePositionMessage(int position) {

		DestinationItem item = null;
		if (searchFlag) {
			if (adapterSearch != null && adapterSearch.data.size() > 0) {
				item = adapterSearch.data.get(position);
			}
		} else {
			if (adapterRight != null && adapterRight.data.size() > 0) {
				item = adapterRight.data.get(position);
			}
		}

		return item;
	}

	public Destination getCurrentDestination() {
		return this.currentDestination;
	}

	/**
	 * Only the right adapter is notified, although search rows read the same index when they are
	 * next drawn.
	 */
	public void setSelection(int position) {
		this.rightSelectedId = position;
		adapterRight.notifyDataSetChanged();
	}

	final private OnClickListener innerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v == btnSearch) {
				// Input is trimmed, so an entry of only spaces counts as empty and shows the tip
				// toast without changing any state.
				String str = input.getText().toString().trim();

				if (TextUtils.isEmpty(str)) {
					HSZToast.makeText(context, getResources().getString(R.string.home_input_destination_tip), Toast.LENGTH_SHORT).show();
					return;
				}

				// Set before searching, so even a search with no results leaves it true until
				// initState.
				searchFlag = true;

				List<DestinationItem> templist = searchDestinations(str);

				if (templist != null && templist.size() > 0) {
					listContainer.setVisibility(View.VISIBLE);
					txtSearchFail.setVisibility(View.GONE);
					leftListView.setVisibility(View.GONE);
					rightListView.setVisibility(View.GONE);
					searchListView.setVisibility(View.VISIBLE);
					
					// Cleared because the result rows are a new list and an old index would mark
					// an unrelated row.
					rightSelectedId = -1;

					synchronized (adapterSearch) {
						adapterSearch.data.clear();
						adapterSearch.data.addAll(templist);
						adapterSearch.notifyDataSetChanged();
					}
				} else {
					listContainer.setVisibility(View.GONE);
					txtSearchFail.setVisibility(View.VISIBLE);
				}
			} else {
				// Any view other than the search button is taken to be a left row carrying its
				// Integer position tag.
				int position = (Integer) v.getTag();
				currentDestination = adapterLeft.data.get(position);

				SelectedId = position;
				// The new group has different items, so the old check mark index no longer
				// applies.
				rightSelectedId = -1;
				adapterLeft.notifyDataSetChanged();
				
				updateRight(adapterLeft.data.get(position));
			}
		}
	};

	/**
	 * Collects items whose Chinese name contains the input as a case-sensitive substring; it
	 * returns an empty list, never null, when nothing matches.
	 */
	private List<DestinationItem> searchDestinations(String input) {

		List<DestinationItem> tempList = new ArrayList<DestinationItem>();
		if (allDestinationData != null) {
			for (int i = 0; i < allDestinationData.size(); i++) {

				if (allDestinationData.get(i).getChineseName().contains(input)) {
					tempList.add(allDestinationData.get(i));
				}
			}
			return tempList;
		} else {
			return tempList;
		}

	}
	
	/**
	 * Restores the two-list layout and clears the input and searchFlag; the search results and
	 * rightSelectedId are left as they were.
	 */
	public void initState(){
		listContainer.setVisibility(View.VISIBLE);
		txtSearchFail.setVisibility(View.GONE);
		leftListView.setVisibility(View.VISIBLE);
		rightListView.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.GONE);
		input.setText("");
		searchFlag = false;
	}

	public void setItemOnclickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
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
		// Every show starts from the two lists, even after an earlier search.
		initState();
		return root;
	}

	@Override
	public View hide() {
		showing = false;
		playing = true;
		return root;
	}
}
