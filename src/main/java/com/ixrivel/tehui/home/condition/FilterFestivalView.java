/*
 * Shows a single list of festivals and dates in which one row can carry a check mark. update reads
 * Festival.getCache on the calling thread and, when it has entries, passes them through the
 * Handler to handleMessage. handleMessage replaces the rows, restores the preset selection from
 * setCurrentId and redraws. Each row is an Item with a section title, a divider and a tappable
 * content line. Taps go to the listener from setItemOnclickListener, and the Integer tag on the
 * content line maps back to a Festival through getOnePositionMessage.
 */
package com.ixrivel.tehui.home.condition;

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
import com.ixrivel.tehui.FloatViewController;

import elmevan.widget.HSZTextView;

import java.util.ArrayList;
import java.util.List;

public class FilterFestivalView extends LinearLayout implements FloatViewController, Handler.Callback {
	private View root;
	private ListView listview;
	
	private AdapterImpl adapter = new AdapterImpl();

	/**
	 * Position of the checked row, or -1 for none; set by currentIdInit or setSelection and not
	 * cleared when new data arrives.
	 */
	public int SelectedId = -1;

	/**
	 * Bound to the looper of the constructing thread, where handleMessage replaces the adapter
	 * data.
	 */
	private Handler handler = new Handler(this);

	private OnClickListener clickListener;
	private String currentId = null;
	
	protected boolean showing;
	protected boolean playing;

	public FilterFestivalView(Context context) {
		this(context, null);
	}

	public FilterFestivalView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FilterFestivalView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Inflated with attachToRoot true, so root is this view itself.
		root = LayoutInflater.from(context).inflate(R.layout.home_filter_location, this, true);
		listview = (ListView) findViewById(R.id.filter_listview);
		listview.setDivider(getResources().getDrawable(R.color.divider));
		listview.setDividerHeight(1);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Backs the list with Festival entries; each row is an Item whose content line is tagged with
	 * its position.
	 */
	private class AdapterImpl extends BaseAdapter {
		private List<Festival> data = new ArrayList<Festival>();

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Festival getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item;
			if (convertView == null) {
				item = new Item(parent.getContext());
			} else {
				item = (Item) convertView;
			}
			// The tag is set inside update, before the external listener is attached to the
			// content line.
			item.update(position, data.get(position));
			item.setTxtContentOnClickListener(clickListener);
			
			// Both branches are needed because recycled rows may still show an earlier check mark.
			if (SelectedId == position) {
				item.setSelected(true);
			} else {
				item.setSelected(false);
			}
			return item;
		}
	}

	/**
	 * Only a non-null, non-empty cache is posted; otherwise the current rows stay as they are.
	 */
	public void update() {
		List<Festival> data = Festival.getCache();
		if (data != null && data.size() > 0) {
			handler.sendMessage(handler.obtainMessage(1, data));
		}
	}

	public void setItemOnclickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public void setCurrentId(String currentId) {
		this.currentId = currentId;
	}

	/**
	 * The loop does not stop at a match, so if several entries share the id the last one wins. If
	 * none match, SelectedId keeps its earlier value.
	 */
	public void currentIdInit() {
		if (currentId != null) {
			if (!adapter.data.isEmpty()) {

				for (int i = 0; i < adapter.data.size(); i++) {
					if (adapter.data.get(i).getId().equals(currentId)) {
						SelectedId = i;
					}
				}
			}
		}
	}

	/**
	 * Uses List.get directly, so position must lie inside the loaded list.
	 */
	public Festival getOnePositionMessage(int position) {
		return adapter.data.get(position);
	}

	public void setSelection(int position) {
		this.SelectedId = position;
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean handleMessage(Message msg) {

		switch (msg.what) {
		case 1:
			@SuppressWarnings("unchecked")
			final List<Festival> data = (List<Festival>) msg.obj;
			// msg.obj is not null-checked here; update only sends non-null lists.
			synchronized (adapter) {
				adapter.data.clear();
				adapter.data.addAll(data);
				currentIdInit();
				adapter.notifyDataSetChanged();
			}
			break;
		}

		return false;
	}

	/**
	 * A row built in code: a title line and a one-pixel divider, both shown only at group
	 * boundaries, above the content line that holds the entry's text.
	 */
	public class Item extends LinearLayout {
		private TextView txtTitle;
		private View line;
		private TextView txtContent;

		private int lastType = -1;

		public Item(Context context) {
			this(context, null, 0);
		}

		public Item(Context context, AttributeSet attrs) {
			this(context, attrs, 0);
		}

		public Item(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);

			removeAllViews();

			setOrientation(VERTICAL);
			setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

			txtTitle = new HSZTextView(context);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.height = getResources().getDimensionPixelSize(R.dimen.title_height);
			txtTitle.setLayoutParams(params);
			txtTitle.setGravity(Gravity.CENTER_VERTICAL);
			int padding = getResources().getDimensionPixelSize(R.dimen.padding_small);
			txtTitle.setPadding(padding, 0, padding, 0);
			txtTitle.setBackgroundResource(R.color.white);
			txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.text_pretty));
			txtTitle.setTextColor(getResources().getColor(R.color.text_grey_dark));
			addView(txtTitle);

			line = new View(context);
			line.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
			line.setBackgroundColor(getResources().getColor(R.color.divider));
			addView(line);

			txtContent = new HSZTextView(context);
			params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.height = getResources().getDimensionPixelSize(
					R.dimen.list_header_height_default);
			txtContent.setLayoutParams(params);
			txtContent.setGravity(Gravity.CENTER_VERTICAL);
			padding = getResources().getDimensionPixelSize(R.dimen.padding_super);
			txtContent.setPadding(padding, 0, padding, 0);
			txtContent.setBackgroundResource(R.drawable.white_and_grey_bg);
			txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimensionPixelSize(R.dimen.text_small));
			txtContent.setTextColor(getResources().getColor(R.color.text_black));
			addView(txtContent);
		}

		public void setTxtContentOnClickListener(OnClickListener clickListener) {
			txtContent.setOnClickListener(clickListener);
		}

		public void update(int position, Festival data) {

			// The listener from setTxtContentOnClickListener reads this tag to find the tapped
			// entry.
			txtContent.setTag(position);

			// A section header is shown before the first entry of each group
			if (position == 1
					|| position == Festival.FESTIVAL_LENGTH + 1) {

				// Row 0 never gets a title. If FESTIVAL_LENGTH were 4, titles would appear on rows
				// 1 and 5, and every other row hides them because recycled rows may still show
				// one.
				txtTitle.setVisibility(View.VISIBLE);
				line.setVisibility(View.VISIBLE);
				// TYPE_FESTIVAL selects the festival header; any other type selects the date header.
				if (data.getType() == Festival.TYPE_FESTIVAL) {

					txtTitle.setText(R.string.home_importent_festival_title);
				} else {
					txtTitle.setText(R.string.home_importent_date);
				}
			} else {
				txtTitle.setVisibility(View.GONE);
				line.setVisibility(View.GONE);
			}
			txtContent.setText(data.getValue());
			lastType = data.getType();
		}

		@Override
		public void setSelected(boolean flag) {
			if (flag) {
				txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.selected, 0);
			} else {
				txtContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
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
	
}
