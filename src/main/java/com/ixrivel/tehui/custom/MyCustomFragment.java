/*
 * Shows the user's saved customs as a row of tabs, with a paged list of journeys for the selected
 * tab below them. The customs list is read from the "custom_data" cache and then from the network,
 * and reaches handleMessage as HANDLER_UPDATE, which rebuilds the tabs through createTabs.
 * Choosing a tab, by a click or by createTabs, goes through updateCurrentChoose to
 * obtainOneCustomDetail, which posts each page as HANDLER_UPDATE_DETAIL; the adapter's footer asks
 * for later pages. The request callbacks touch no views and only post messages for handleMessage
 * to apply. The tabs, the selected index and the selected option are saved with instance state, so
 * a restore rebuilds the tabs without fetching the list again.
 */
package com.ixrivel.tehui.custom;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.home.HomeJourneyListAdapter;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.journey.SimpleJourney;

import elmevan.http.ExceptionHttpResult;
import elmevan.http.HttpRequest;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 用户定制我的数据展示页面

public class MyCustomFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Message codes for this fragment. For HANDLER_UPDATE_DETAIL, arg1 is the page just loaded,
	 * arg2 is the next page read from the response and obj is the journey list.
	 */
	private final int HANDLER_UPDATE_DETAIL = 10;
	private final int HANDLER_NONE = 11;
	
	/**
	 * Bundle keys written by onSaveInstanceState and read back in onViewCreated, so both must use
	 * the same strings.
	 */
	private final String SAVE_DATA = "save_option_data";
	private final String SAVE_CURRENT_POSITION = "save_current_position";
	private final String SAVE_CURRENT_ITEM = "save_current_item";
	private final String SAVE_TAB_LIST = "save_tab_list_data";

	/**
	 * Custom of the selected tab. onFooterLoad reads its id for later pages, so it must be set
	 * before the footer can load.
	 */
	private Custom currentOption;
	
	private final ArrayList<Custom> tabs = new ArrayList<Custom>();
	private ViewGroup containerTabs;
	
	private HSZListView listView;
	private ImageView imgEmpty;
	private final AdapterImpl adapter = new AdapterImpl();
	private HSZFooterView footer;
	private View endView;
	private int footerHeight;
	
	/**
	 * Both start at -1, an index that no tab has, so nothing is selected until updateCurrentChoose
	 * runs.
	 */
	private int currentposition = -1;
	private int currentItem = -1;
	/**
	 * Journey page request in flight, or null once its callback has finished.
	 */
	private HttpRequest reqDetail;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ELog.e("");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_custom, container, false);
		
		dialogLoading = new LoadingDialog(getActivity());
		
		containerTabs = (ViewGroup) view.findViewById(R.id.tab_container);
		
		imgEmpty = new ImageView(getActivity());
		imgEmpty.setImageResource(R.drawable.result);
		footerHeight = getResources().getDimensionPixelSize(R.dimen.list_footer_height_default);
		// The footer and endView take turns as the list's footer through showFooter and
		// showTheEnd, and both use footerHeight.
		footer = new HSZFooterView(container.getContext());
		endView = View.inflate(getActivity(), R.layout.hsz_the_end, null);
		
		listView = (HSZListView) view.findViewById(R.id.listview);
		listView.setBackgroundResource(R.color.background_grey);
		listView.setFooterView(footer, footerHeight);
		listView.setEmptyView(imgEmpty);
		listView.setEmptyViewVisibility(View.GONE);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setAdapter(adapter);
		// Start with the footer collapsed; handleMessage expands it only when the adapter reports
		// a next page.
		setFooterShown(false);
		
		return view;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// With saved state the tabs come back from the Bundle and the customs list is not
		// requested again. createTabs then reselects currentItem, which reloads page 1 of that
		// tab.
		if(savedInstanceState != null) {
			ELog.e("savedInstanceState != null");
			
			currentOption = savedInstanceState.getParcelable(SAVE_DATA);
			
			currentposition = savedInstanceState.getInt(SAVE_CURRENT_POSITION);
			currentItem = savedInstanceState.getInt(SAVE_CURRENT_ITEM);
			
			ArrayList<Parcelable> savedTabs = savedInstanceState.getParcelableArrayList(SAVE_TAB_LIST);
			
			// A missing or empty saved list leaves tabs as they were, so createTabs may build no
			// tabs and start no detail request.
			if(savedTabs != null && savedTabs.size() > 0) {
				tabs.clear();
				for (int i = 0; i < savedTabs.size(); i++) {
					tabs.add((Custom) savedTabs.get(i));
				}
			}
			
			createTabs(currentItem);
		} else {
			obtainUserCustomList();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelable(SAVE_DATA, currentOption);
		
		outState.putInt(SAVE_CURRENT_POSITION, currentposition);
		outState.putInt(SAVE_CURRENT_ITEM, currentItem);
		
		outState.putParcelableArrayList(SAVE_TAB_LIST, tabs);
		
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		if(req != null){
			req.close();
			req = null;
		}
		if (reqDetail != null) {
			reqDetail.close();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// 修改当前footer状态
	private void setFooterShown(boolean isShown) {
		ViewGroup.LayoutParams params = footer.getLayoutParams();
		// Hiding only shrinks the footer to 1 pixel. The view stays in the list, so showing it
		// again is only a change of height.
		params.height = isShown ? footerHeight : 1;
		footer.setLayoutParams(params);
	}
	
	// 创建tab
	private void createTabs(int position) {
		// The container is filled as tab, divider, tab, divider, tab, so tab n sits at child index
		// 2n. updateCurrentChoose relies on this when it divides the index by 2.
		View firstTab = null;
		int dividerHeight = getResources().getDimensionPixelSize(R.dimen.my_custom_tab_divider_height);
		if (containerTabs != null) {
			containerTabs.removeAllViews();
		}
		for (int i = 0; i < tabs.size(); i++) {
			

			Custom tab = tabs.get(i);
			MyCustomTabView viewTab = new MyCustomTabView(getActivity());
			viewTab.setOnClickListener(this);
			viewTab.update(i, tab);
			if (i == 0) {
				firstTab = viewTab;
			} else {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(1, dividerHeight);
				params.gravity = Gravity.CENTER;
				View divider = new View(getActivity());
				divider.setBackgroundResource(R.color.divider);
				containerTabs.addView(divider, params);
			}
			containerTabs.addView(viewTab);
		}

		// The equal-width pass is posted rather than run now, because the new tabs have no width
		// yet. It is skipped when there are no tabs, which also keeps tabs.size() from being zero
		// in its division.
		if (firstTab != null) {
			firstTab.post(new Runnable() {
				@Override
				public void run() {
					updateTabsWidth();
				}
			});
		}
		
		// Selecting the position also starts the request for page 1 of that tab.
		updateCurrentChoose(position);
	}

	/**
	 * 等宽显示分类<br>
	 * <br>
	 * 第一步：累计所有分类及分隔线的宽度，如果超出屏幕宽度，则直接结束<br>
	 * 第二步：如果未超出屏幕宽度，则将除分隔线外的屏幕宽度均分给所有分类
	 */
	private void updateTabsWidth() {
		int childrenWidthTotal = 0;
		int dividerWidthTotal = 0;
		int width = getResources().getDisplayMetrics().widthPixels;
		int count = containerTabs.getChildCount();
		// 第一步：累计所有分类及分隔线的宽度，如果超出屏幕宽度，则直接结束
		for (int i = 0; i < count; i++) {
			View child = containerTabs.getChildAt(i);
			if (child instanceof MyCustomTabView) {
				childrenWidthTotal += child.getWidth();
			} else {
				dividerWidthTotal += child.getWidth();
			}
			// The check runs after each child, so the method stops as soon as the running sum
			// passes the screen width, and every tab keeps its own width.
			if (childrenWidthTotal + dividerWidthTotal > width) {
				return;
			}
		}

		// 第二步：如果未超出屏幕宽度，则将除分隔线外的屏幕宽度均分给所有分类
		int childItemWidth = (width - dividerWidthTotal) / tabs.size();
		// Example: on a 1080 px screen, three tabs of 300 px and two 1 px dividers total 902 px,
		// which fits. Each tab then gets (1080 - 2) / 3 = 359 px, and integer division drops the
		// remainder.
		for (int i = 0; i < count; i++) {
			View child = containerTabs.getChildAt(i);
			if (child instanceof MyCustomTabView) {
				ViewGroup.LayoutParams params = child.getLayoutParams();
				params.width = childItemWidth;
				child.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * Marks position as selected, puts the footer view back, updates every indicator and requests
	 * page 1 of the matching tab. A position that matches no tab selects nothing and requests
	 * nothing.
	 */
	private void updateCurrentChoose(int position) {
		currentItem = position;
		showFooter();
		int count = containerTabs.getChildCount();
		for(int i = 0; i < count; i++) {
			View child = containerTabs.getChildAt(i);
			if(child instanceof MyCustomTabView) {
				MyCustomTabView viewTab = (MyCustomTabView) child;
				viewTab.updateIndicator(currentItem);
				// Child index i maps to tab position i / 2 because a divider sits between each
				// pair of tabs; for example, child 4 is tab 2. Clicking the tab that is already
				// selected reloads its page 1.
				if (currentItem == i / 2) {
					currentposition = i / 2;
					currentOption = viewTab.getData();
					obtainOneCustomDetail(1, viewTab.getData().getId());
				}
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean handleMessage(Message msg) {
		// The loading dialog is dismissed for every message, and a fragment with no activity
		// ignores the message.
		dismissLoadingDialog();
		
		if (getActivity() == null) {
			return true;
		}
		
		switch (msg.what) {
		case HANDLER_UPDATE_DETAIL: {
			listView.loaded();
			footer.setState(0);
			ArrayList<SimpleJourney> journeys = (ArrayList<SimpleJourney>) msg.obj;
			synchronized (adapter) {
				// Page 1 replaces the list and later pages append to it. Page 1 can arrive twice,
				// once from cache and once from the network, and each time the list is cleared
				// first and shown from its top; an appended page keeps the scroll position.
				if (msg.arg1 == 1) {
					adapter.clear();
				}
				
				adapter.addAll(journeys);
				adapter.notifyDataSetChanged();
				if (msg.arg1 == 1) {
					listView.setSelection(0);
				}
				// The adapter keeps the page just shown and the next page number, and onFooterLoad
				// asks for page + 1.
				adapter.page = msg.arg1;
				adapter.nextPage = msg.arg2;
				// An empty result shows the empty image and collapses the footer. Otherwise the
				// footer stays for more pages or is replaced by the end view.
				if (!adapter.isEmpty()) {
					listView.setEmptyViewVisibility(View.GONE);
					if (adapter.hasNext()) {
						setFooterShown(true);
					} else {
						showTheEnd();
					}
				} else {
					listView.setEmptyViewVisibility(View.VISIBLE);
					setFooterShown(false);
				}
			}
			break;
		}
		case HANDLER_NONE:
			// The server returned no customs. After the toast, a HomeActivity host is switched to
			// the user fragment.
			HSZToast.makeText(getActivity(), R.string.none_user_custom, Toast.LENGTH_SHORT).show();
			if(getActivity() instanceof HomeActivity) {
				HomeActivity host = (HomeActivity) getActivity();
				host.currentFragmentId = HomeActivity.FLAG_FRAGMENT_USER;
				host.switchFragment();
			}
			break;
		case HANDLER_UPDATE:
			// A null or empty list keeps the tabs already shown. The tab whose id matches
			// App.LAST_CUSTOM is preselected, otherwise the first tab.
			List<Custom> customs = (List<Custom>) msg.obj;
			if(customs != null && customs.size() > 0) {
				tabs.clear();
				tabs.addAll(customs);
			}
			int position = 0;
			for (int i = 0; i < tabs.size(); i++) {
				Custom tab = tabs.get(i);
				if(App.LAST_CUSTOM != null && App.LAST_CUSTOM.getId() == tab.getId()) {
					position = i;
					break;
				} 
			} 
			
			createTabs(position);
			
			break;
		// Only String payloads are shown as a toast; other objects are ignored.
		case HANDLER_TOAST:
			if (msg.obj instanceof String) {
				HSZToast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
			}
			break;
		case HANDLER_TOKEN_INVALID:
			handleTokenInvalid();
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Swaps the footer for the end view once no further page exists; showFooter undoes this.
	 */
	private void showTheEnd() {
		listView.removeFooterView(footer);
		listView.setFooterView(endView, footerHeight);
	}
	
	private void showFooter() {
		View view = listView.getFooterView();
		// Checking the footer's type makes the swap back happen only once, so the footer is never
		// added twice.
		if (!(view instanceof HSZFooterView)) {
			listView.removeFooterView(endView);
			listView.setFooterView(footer, footerHeight);
		}
	}
	
	/**
	 * Posts the cached journeys for orderId as the given page. A missing entry or content that
	 * can't be parsed posts nothing and only prints the exception.
	 */
	private void readCacheOneCustom(int page ,int orderId) {
		// 如果缓存存在，则取出缓存数据
		if (Cache.contains(DefaultParams.getOneCustomCache(orderId), App.DB)) {
			Cache cache = Cache.findById(DefaultParams.getOneCustomCache(orderId), App.DB);
			if (cache != null) {
				try {
					JSONObject json = new JSONObject(cache.getContent());
					// nextPage is stored in the JSON as a string and parsed here, so a non-numeric
					// value loses the whole cached page.
					int nextPage = Integer.parseInt(json.getString("nextPage"));
					ArrayList<SimpleJourney> journeys = json2data(json.getJSONArray("line"));
					handler.sendMessage(handler.obtainMessage(
							HANDLER_UPDATE_DETAIL, page, nextPage, journeys));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	// 获取一个定制数据的详细内容
	private void obtainOneCustomDetail(final int page, final int orderId) {
		// When offline, only page 1 can be served from the cache. Later pages just show the
		// network error, and the footer leaves its loading state.
		if(!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(getActivity(), R.string.err_network,Toast.LENGTH_SHORT).show();
			footer.setState(0);
			if(page == 1) {
				readCacheOneCustom(1, orderId);
			}
			return;
		}
		// For page 1 the cached copy is shown first while the dialog is up, and the network result
		// then replaces it.
		if(page == 1) {
			dialogLoading.show();
			readCacheOneCustom(page, orderId);
		}
		
		// Only one deal request runs at a time. A new tab or page cancels the one before it; the
		// customs list request (req) runs on.
		if (reqDetail != null) {
			reqDetail.close();
			reqDetail = null;
		}
		// Every outcome sets reqDetail back to null, so a later call finds no request to cancel.
		reqDetail = HTTP.obtainMyCustoms(App.SELF.getToken(), page, orderId, new JsonHttpResponse() {

			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());
				try {
					// 更新缓存数据
					if (page == 1) {
						// Only page 1 is cached. It is stored as the raw response text under a key
						// built from orderId, with a timestamp in seconds, and it is written
						// before parsing.
						Cache cache = new Cache(
								DefaultParams.getOneCustomCache(orderId),
								data.toString(),
								System.currentTimeMillis() / 1000);
						Cache.insert(cache, App.DB);
					}

					JSONObject json = (JSONObject) data;
					int nextPage = Integer.parseInt(json.getString("nextPage"));
					ArrayList<SimpleJourney> journeys = json2data(json
							.getJSONArray("line"));
					handler.sendMessage(handler.obtainMessage(
							HANDLER_UPDATE_DETAIL, page, nextPage, journeys));
					reqDetail = null;
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
							getString(R.string.err_obtain_data)));
					reqDetail = null;
				}
			}

			@Override
			protected void onError(int code, String msg, String debugInfo) {
				// A token-invalid code goes to HANDLER_TOKEN_INVALID; any other error shows the
				// server's message as a toast.
				ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
				// 10: token失效
				if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {
					handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
				} else {
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
				}
				reqDetail = null;
			}

			@Override
			protected void onException(ExceptionHttpResult result) {
				if (result != null && result.getException() != null) {
					ELog.e(result.getException());
				}
				handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
				reqDetail = null;
			}

		});
		App.THREAD.execute(reqDetail);
	}
	
	/**
	 * Builds one SimpleJourney per array element, in array order. A bad element throws
	 * JSONException and drops the whole page.
	 */
	private ArrayList<SimpleJourney> json2data(JSONArray jsonData) throws JSONException {
		int count = jsonData.length();
		ArrayList<SimpleJourney> journeys = new ArrayList<SimpleJourney>(count);
		for (int i = 0; i < count; i++) {
			JSONObject json = jsonData.getJSONObject(i);
			SimpleJourney item = new SimpleJourney(json);
			journeys.add(item);
		}
		return journeys;
	}

	// 通过json数据获取对象
	private List<Custom> UserJson2data(JSONArray array) throws Exception {
		// An element that fails to parse throws out of the method, so the caller never gets a
		// partial list.
		List<Custom> customs = new ArrayList<Custom>();
		customs.clear();
		for (int i = 0; i < array.length(); i++) {
			Custom option = new Custom(array.getJSONObject(i));
			customs.add(option);
		}
		return customs;
	}

	// 获取用户定制Tab列表
	private void obtainUserCustomList() {
		// 如果缓存存在，则取出缓存数据
		if (Cache.contains("custom_data", App.DB)) {
			// The cached list, if it can be read, is shown first, and the network result then
			// replaces the tabs.
			Cache cache = Cache.findById("custom_data", App.DB);
			if (cache != null) {
				try {
					List<Custom> customs = UserJson2data(new JSONArray(cache.getContent()));
					handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, customs));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// When offline, the cached tabs are all that is shown.
		if (!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(getActivity(), R.string.err_network,Toast.LENGTH_SHORT).show();
			return;
		}
		
		req = HTTP.obtainCustom(App.SELF.getToken(),new JsonHttpResponse() {
			@Override
			protected void onComplete(Object data) {
				try {
					ELog.i("data =" + data.toString());
					JSONArray array = (JSONArray) data;
					List<Custom> customs = UserJson2data(array);
					// An empty list is neither cached nor shown, so the previous cache stays.
					// HANDLER_NONE moves the user away instead.
					if(customs != null && customs.size() > 0) {
						// 缓存数据
						Cache cache = new Cache("custom_data", data.toString(), System.currentTimeMillis() / 1000);
						Cache.insert(cache, App.DB);
						handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE,customs));
					} else {
						handler.sendEmptyMessage(HANDLER_NONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,getString(R.string.err_obtain_data)));
					req = null;
				}
			}
			// Failures of this request are only logged. The user sees no toast, and any cached
			// tabs stay on screen.
			@Override
			protected void onException(ExceptionHttpResult result) {
				if (result != null && result.getException() != null) {
					ELog.e(result.getException());
				}
				req = null;
			}

			@Override
			protected void onError(int code, String msg, String debugInfo) {
				ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
				req = null;
			}
		});
	
		App.THREAD.execute(req);
	}
	
	/**
	 * Only tab views are handled, and the position each one stores drives the selection.
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof MyCustomTabView) {
			MyCustomTabView viewTab = (MyCustomTabView) v;
			updateCurrentChoose(viewTab.getPosition());
		} 
	}
	
	
	
	/**
	 * List adapter whose footer loads the next page of the selected tab.
	 */
	private class AdapterImpl extends HomeJourneyListAdapter {

		/**
		 * 请求下一页数据
		 */
		@Override
		public void onFooterLoad() {
			// The footer is set to state 2 while the next page is fetched. handleMessage sets it
			// back to 0 when the page arrives, and so does the offline branch.
			if (hasNext()) {
				footer.setState(2);
				obtainOneCustomDetail(adapter.page + 1, currentOption.getId());
			}
		}
	}
	
}
