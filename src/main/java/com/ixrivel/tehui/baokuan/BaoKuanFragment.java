/*
 * Shows the deal screen: a header with today's pick and two top items, followed by an expandable
 * list of deal groups, all expanded. obtainData first replays the JSON cached under the "baokuan"
 * key, then, if the network is up, fetches fresh JSON, replays it and caches it. json2data builds
 * Today, BaoKuanTopGroup and the group list apart and posts them as one HANDLER_UPDATE.
 * handleMessage stores them, rebuilds the header and resets the adapter on the handler's thread.
 * Clicks lead to a journey page, the home screen's flight filter, the history page or a web page,
 * depending on the view tapped.
 */
package com.ixrivel.tehui.baokuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.WebBrowserActivity;
import com.ixrivel.tehui.home.HomeFragment;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.journey.JourneyActivity;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.dialog.LoadingDialog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class BaoKuanFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {
	/**
	 * Message codes for handleMessage: a toast carries its text in obj, and an update carries an
	 * Object[] of today, top and groups.
	 */
	private final int HANDLER_TOAST = 0;
	private final int HANDLER_UPDATE = 1;

	private final String SAVE_TODAY = "save_taday";
	private final String SAVE_TOP_GROUP = "save_top_group";

	private ExpandableListView list;
	/**
	 * Kept so the next update can remove this header before adding a fresh one.
	 */
	private View header = null;
	// 存储数据
	private Today todayData;
	private BaoKuanTopGroup topData;
	/**
	 * Backs AdapterImpl; it is replaced only inside handleMessage, so the adapter reads it on the
	 * handler's thread.
	 */
	private final ArrayList<BaoKuanGroup> listData = new ArrayList<BaoKuanGroup>();

	/**
	 * Built along with the fragment, so messages run on the thread that created the fragment,
	 * whatever thread posts them.
	 */
	private final Handler handler = new Handler(this);

	protected final AdapterImpl adapter = new AdapterImpl();

	public BaoKuanFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.dialogLoading = new LoadingDialog(getActivity(), true, this);
		View root = inflater.inflate(R.layout.hsz_baokuan, null);
		list = (ExpandableListView) root.findViewById(R.id.list);
		// On recreation the cached copy is parsed here too; obtainData then parses it again, and
		// its update replaces this one.
		if (savedInstanceState != null) {
			ELog.e("savedInstanceState != null");
			if (Cache.contains("baokuan", App.DB)) {
				Cache cache = Cache.findById("baokuan", App.DB);
				if (cache != null) {
					try {
						json2data(new JSONObject(cache.getContent()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		obtainData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(SAVE_TODAY, todayData);
		outState.putParcelable(SAVE_TOP_GROUP, topData);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		// Closes a request that is still running when the view goes away, since its callbacks read
		// list's context.
		if (req != null) {
			req.close();
		}
		super.onDestroyView();
	}

	private void obtainData() {
		// The cache comes first so the screen fills at once, and a later network response replaces
		// it; an unreadable cached entry is only printed.
		if (Cache.contains("baokuan", App.DB)) {
			Cache cache = Cache.findById("baokuan", App.DB);
			if (cache != null) {
				try {
					json2data(new JSONObject(cache.getContent()));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Without a network, only the cached data shows, with a toast, and the loading dialog is
		// never shown.
		if (!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
		} else {
			dialogLoading.show();
			// req stays set while the request runs. Each callback clears it, which tells
			// handleMessage the dialog may close.
			req = HTTP.getBaokuan(new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i("Data:" + data.toString());
					try {
						JSONObject jsonData = (JSONObject) data;
						// req is cleared first, so the update sent next dismisses the loading dialog.
						req = null;
						json2data(jsonData);
						// The raw response is cached once it has parsed, so a response that fails to
						// parse keeps the cached copy. The timestamp is in seconds.
						Cache cache = new Cache("baokuan", data.toString(), System.currentTimeMillis() / 1000);
						Cache.insert(cache, App.DB);
					} catch (Exception e) {
						ELog.e(e);
						e.printStackTrace();
						// The toast text is looked up here and shown later on the handler's
						// thread.
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
								list.getContext().getResources().getString(R.string.err_obtain_data)));
						req = null;
					}
				}

				@Override
				protected void onError(int code, String msg, String debugInfo) {
					ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					req = null;
				}

				@Override
				protected void onException(ExceptionHttpResult result) {
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
							list.getContext().getResources().getString(R.string.err_obtain_data)));
					req = null;
				}
			});
			App.THREAD.execute(req);
		}
	}

	/**
	 * All three keys are required. The data is built apart and handed over in HANDLER_UPDATE,
	 * whose handling on the UI thread sets the fields; a failure partway changes nothing and skips
	 * HANDLER_UPDATE.
	 */
	private void json2data(JSONObject jsonData) throws Exception {
		Today today = new Today(jsonData.getJSONObject("baokuanHeader"));

		BaoKuanTopGroup top = new BaoKuanTopGroup(jsonData.getJSONObject("baokuanTop"));
		// The server's text for the two top items is replaced with fixed resource strings.
		if (top.cheaper != null) {
			top.cheaper.title = list.getContext().getResources().getString(R.string.baokuan_cheaper);
			top.cheaper.description = list.getContext().getResources()
					.getString(R.string.baokuan_cheaper_description);
		}
		if (top.sell != null) {
			top.sell.title = list.getContext().getResources().getString(R.string.baokuan_sell);
			top.sell.description = list.getContext().getResources().getString(R.string.baokuan_sell_description);
		}

		// Each value under "baokuan" must itself be an object; each one becomes a group, in the
		// order keys() returns them.
		JSONObject jsonTmp = jsonData.getJSONObject("baokuan");
		Iterator<?> keys = jsonTmp.keys();
		ArrayList<BaoKuanGroup> groups = new ArrayList<BaoKuanGroup>();
		while (keys.hasNext()) {
			groups.add(new BaoKuanGroup(jsonTmp.getJSONObject(keys.next().toString())));
		}
		handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, new Object[] { today, top, groups }));
	}

	private View createHeader() {
		final ForegroundColorSpan spanTitleSub = new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_pretty));
			}
		};
		final SpannableStringBuilder builder = new SpannableStringBuilder();
		View header = View.inflate(getActivity(), R.layout.hsz_baokuan_header, null);

		builder.append(getText(R.string.baokuan_today));
		// The first five characters of baokuan_today keep the TextView's style, and from index 5
		// on the text is grey and text_pretty sized; the string must be at least five characters
		// long or setSpan throws.
		builder.setSpan(spanTitleSub, 5, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView txt = (TextView) header.findViewById(R.id.today);
		txt.setText(builder);
		// Resets the builder so the same builder and span can serve the next TextView.
		builder.clearSpans();
		builder.clear();

		ImageView imgCover = (ImageView) header.findViewById(R.id.cover);
		imgCover.setOnClickListener(this);
		// The cover is a square as wide as the screen less the default padding on each side: a
		// 1080 px width with 32 px padding gives 1016 x 1016. The cast expects the cover's parent
		// to be a LinearLayout.
		int imgSize = getResources().getDisplayMetrics().widthPixels
				- getResources().getDimensionPixelSize(R.dimen.padding_default) * 2;
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgCover.getLayoutParams();
		params.height = imgSize;
		params.width = imgSize;
		imgCover.setLayoutParams(params);
		ImageLoader.getInstance().displayImage(todayData.coverUrl, imgCover, App.IMAGE_LOADER_NO_DELAY_OPTIONS);

		// The title, then the description on a new line; the span covers only the description.
		// Title "Ab" and description "Cde" give "Ab\nCde", spanned from 3 to 6.
		builder.append(topData.title).append('\n').append(topData.description);
		builder.setSpan(spanTitleSub, builder.length() - topData.description.length(), builder.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView txtTitle = (TextView) header.findViewById(R.id.title);
		txtTitle.setText(builder);
		builder.clearSpans();
		builder.clear();

		builder.append(getText(R.string.baokuan_guess));
		builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.text_grey_dark)) {
			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
				ds.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_pretty));
			}
		}, 5, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		TextView txtGuess = (TextView) header.findViewById(R.id.guess);
		txtGuess.setText(builder);
		builder.clearSpans();
		builder.clear();

		// Both the cheaper item and its title are clickable. The item opens the journey, and the
		// title goes through onClick's TextView branch.
		BaoKuanItemView itemView = (BaoKuanItemView) header.findViewById(R.id.cheaper);
		if (topData.cheaper != null) {
			itemView.setOnClickListener(this);
			itemView.getTitleView().setOnClickListener(this);
			itemView.update(topData.cheaper);

			itemView.setVisibility(View.VISIBLE);
		} else {
			itemView.setVisibility(View.GONE);
		}

		itemView = (BaoKuanItemView) header.findViewById(R.id.sell);
		if (topData.sell != null) {
			itemView.setOnClickListener(this);
			itemView.update(topData.sell);
			// The sell item's title loses its drawables, gets a white background and has no click
			// listener of its own.
			itemView.getTitleView().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			itemView.getTitleView().setBackgroundColor(getResources().getColor(R.color.white));

			itemView.setVisibility(View.VISIBLE);
		} else {
			itemView.setVisibility(View.GONE);
		}
		return header;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// The loading dialog is dismissed for every message but an update sent while the request
		// still runs (the cached copy's). If the activity is gone, no view is touched.
		if (msg.what != HANDLER_UPDATE || req == null) {
			dismissLoadingDialog();
		}
		if (getActivity() != null) {
			if (msg.what == HANDLER_UPDATE) {
				Object[] data = (Object[]) msg.obj;
				todayData = (Today) data[0];
				topData = (BaoKuanTopGroup) data[1];
				listData.clear();
				listData.addAll((ArrayList<BaoKuanGroup>) data[2]);
				// The header is rebuilt on every update. addHeaderView comes before setAdapter
				// because older ListView versions reject headers added after an adapter is set, so
				// a later update takes the adapter off first.
				if (header != null) {
					list.removeHeaderView(header);
					list.setAdapter((AdapterImpl) null);
				}
				header = createHeader();
				list.addHeaderView(header);
				list.setAdapter(adapter);
				// Every group is expanded so its children show without a tap.
				for (int i = 0; i < listData.size(); i++) {
					list.expandGroup(i);
				}
			} else if (msg.what == HANDLER_TOAST) {
				Toast.makeText(list.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			// Returning false lets the Handler's own handleMessage run as well; true comes back
			// only when there is no activity, and the message is then dropped.
			return false;
		}
		return true;
	}

	private class AdapterImpl extends BaseExpandableListAdapter {

		public AdapterImpl() {
			super();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return listData.get(groupPosition).items.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids stay unique only while each group has fewer than 100 children: (0,100) and (1,0)
			// both give 100.
			return groupPosition * 100 + childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			BaoKuanItemView itemView;
			if (convertView == null) {
				final int padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
				itemView = new BaoKuanItemView(parent.getContext());
				// Listeners are set once when the view is created, and a recycled view keeps them.
				itemView.setOnClickListener(BaoKuanFragment.this);
				itemView.setPadding(padding, 0, padding, 0);
				itemView.getTitleView().setOnClickListener(BaoKuanFragment.this);
			} else {
				itemView = (BaoKuanItemView) convertView;
			}
			// Views are recycled, so the content and the title tag are both set on every bind; the
			// tag carries this row's BaoKuan to onClick.
			itemView.update(listData.get(groupPosition).items.get(childPosition));
			// 将Data数据放进Title的Tag中
			itemView.getTitleView().setTag(listData.get(groupPosition).items.get(childPosition));
			return itemView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return listData.get(groupPosition).items.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return listData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return listData.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			BaoKuanGroupItemView itemView;
			if (convertView == null) {
				final int padding = getResources().getDimensionPixelSize(R.dimen.padding_default);
				itemView = new BaoKuanGroupItemView(parent.getContext());
				itemView.setOnClickListener(BaoKuanFragment.this);
				itemView.setPadding(padding, 0, padding, 0);
			} else {
				itemView = (BaoKuanGroupItemView) convertView;
			}
			itemView.update(listData.get(groupPosition));
			return itemView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	@Override
	public void onClick(View v) {
		// Item rows open JourneyActivity with their dataId as a string, such as "12".
		if (v instanceof BaoKuanItemView) {
			BaoKuanItemView item = (BaoKuanItemView) v;
			Intent intent = new Intent(getActivity(), JourneyActivity.class);
			intent.putExtra("id", String.valueOf(item.data.getDataId()));
			startActivity(intent);
		} else if (v instanceof TextView) {
			Object obj = v.getTag();
			if (obj != null) {
				if (obj instanceof BaoKuan) {
					BaoKuan currentData = (BaoKuan) obj;
					if (currentData != null) {
						HomeFragment.FLIGHT_FILTER_MSG.setFestivalid(currentData.getTravelDateId());
						HomeFragment.FLIGHT_FILTER_MSG.setFestivalName(currentData.getTravelDateName());
						HomeFragment.FLIGHT_FILTER_MSG.setDestinationId(currentData.getDestinationId());
						HomeFragment.FLIGHT_FILTER_MSG.setDestinationName(currentData.getDestinationName());
						if (getActivity() instanceof HomeActivity) {
							HomeActivity host = (HomeActivity) getActivity();
							host.currentFragmentId = HomeActivity.FLAG_FRAGMENT_HOME;
							host.switchFragment();
						}
					}
				}
			} else {
				// A TextView with no tag opens the history page.
				Intent intent = new Intent(getActivity(), BaoKuanHistoryActivity.class);
				startActivity(intent);
			}
		} else {
			// Any other view, such as the header cover, opens todayData.url in the web browser
			// under a fixed title.
			Intent intent = new Intent(getActivity(), WebBrowserActivity.class);
			intent.putExtra("title", list.getContext().getResources().getString(R.string.web_title_detail));
			intent.putExtra("url", todayData.url);
			startActivity(intent);
		}
	}
}
