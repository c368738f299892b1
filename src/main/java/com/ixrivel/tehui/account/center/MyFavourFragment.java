/*
 * Shows the signed-in user's favourite journeys in a paged list and lets a row be deleted by
 * long-pressing it. obtainFavorites loads a page. For page 1 it first posts the cached page from
 * the local database, then starts an HTTP request on App.THREAD. Cache and network results, errors
 * and deletions all reach handleMessage as handler messages, and it alone updates the adapter,
 * empty image and footer. AdapterImpl asks for the next page when the footer loads. Deletion runs
 * from long click, to the confirm dialog, to deleteFavour, then to a HANDLER_DELETE_FAVOUR
 * message.
 */
package com.ixrivel.tehui.account.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.home.HomeJourneyListAdapter;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.journey.SimpleJourney;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFavourFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * One confirm dialog is shared by all rows: longListener stores the chosen journey as the tag
	 * of its OK button, and onClick reads it back.
	 */
	private ConfirmDialog tipDialog;
	
	private TitleBar titleBar;
	private ImageView imgEmpty;
	private View endFooter;
	private HSZListView listView;
	private HSZFooterView footer;
	/**
	 * Pixel height of the footer when shown; setFooterShown collapses it to 1 otherwise.
	 */
	private int footerHeight;
	
	/**
	 * Message codes handled in handleMessage alongside the inherited HANDLER_TOKEN_INVALID and
	 * HANDLER_TOAST.
	 */
	private final int HANDLER_FAVORITES = 10;
	private final int HANDLER_DELETE_FAVOUR = 11;

	private final AdapterImpl adapter = new AdapterImpl();
	/**
	 * Makes handleTokenInvalid run at most once per fragment instance; nothing sets it back to
	 * true.
	 */
	private boolean invalidFlag = true;
	/**
	 * Set when a favourites request starts and cleared by HANDLER_FAVORITES or HANDLER_TOAST;
	 * onFooterLoad checks it before requesting another page.
	 */
	private boolean isFavoritesObtaining = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_favuor, container, false);
		
		// Inherited dialog, shown for page-1 loads and dismissed by any handled message.
		dialogLoading = new LoadingDialog(getActivity());
		tipDialog = new ConfirmDialog(getActivity());
		tipDialog.getTitle().setVisibility(View.VISIBLE);
		tipDialog.getTitle().setText("游谱提示");
		tipDialog.getContent().setText("确定删除本条收藏？");
		tipDialog.setCancelable(true);
		
		tipDialog.getOk().setOnClickListener(this);
		tipDialog.getCancel().setOnClickListener(this);
		
		titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		titleBar.getLeftImageView().setOnClickListener(this);
		
		footerHeight = getResources().getDimensionPixelSize(R.dimen.list_footer_height_default);
		footer = new HSZFooterView(container.getContext());
		imgEmpty = new ImageView(getActivity());
		imgEmpty.setImageResource(R.drawable.result_no_favour);
		imgEmpty.setPadding(0, 100, 0, 0);
		endFooter = View.inflate(getActivity(), R.layout.hsz_the_end, null);
		
		adapter.setItemLongClickListener(longListener);
		
		listView = (HSZListView) view.findViewById(R.id.listview);
		listView.setBackgroundResource(R.color.background_grey);
		listView.setFooterView(footer, footerHeight);
		listView.setEmptyView(imgEmpty);
		// Hidden until a favourites result arrives, so the no-favourites image does not appear
		// before loading finishes.
		listView.setEmptyViewVisibility(View.GONE);
		// A fully transparent colour, so rows have no visible divider.
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setAdapter(adapter);
		
		return view;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// Runs here rather than in onCreate because obtainFavorites needs dialogLoading and the
		// list built in onCreateView.
		obtainFavorites(1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// REQUEST_FROM_JOURNERY reloads from the first page whatever the result code is.
		if(requestCode == DefaultParams.REQUEST_FROM_JOURNERY){
			obtainFavorites(1);
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Any message dismisses the dialog, so on page 1 the cached result closes it before the
		// network reply arrives.
		if(dialogLoading != null && dialogLoading.isShowing()){
			dialogLoading.dismiss();
		}
		
		// Messages arriving after the fragment has left its activity are dropped, since toasts
		// need an Activity.
		if(getActivity() != null){
			switch (msg.what) {
			case HANDLER_TOKEN_INVALID:
				if(invalidFlag){
					handleTokenInvalid();
					invalidFlag = false;
				}
				break;
			case HANDLER_TOAST:
				isFavoritesObtaining = false;
				// Ends only a footer load still in progress; state 0 returns the footer to idle.
				if(listView.isLoading()){
					listView.loaded();
					footer.setState(0);
				}
				
				HSZToast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case HANDLER_FAVORITES:
				isFavoritesObtaining = false;
				listView.loaded();
				footer.setState(0);
				
				@SuppressWarnings("unchecked")
				ArrayList<SimpleJourney> journeys = (ArrayList<SimpleJourney>) msg.obj;
				synchronized (adapter) {
					// arg1 is -1 when a later page came back empty; the current page number is
					// then kept.
					if(msg.arg1 != -1){
						adapter.page = msg.arg1;
					}
					// A nextPage of PAGE_END means there are no more pages; the toast is shown only
					// when paging past the first page.
					adapter.nextPage = msg.arg2;
					if(adapter.nextPage == App.PAGE_END && adapter.page > 1){
						Toast.makeText(getActivity(), R.string.load_data_over, Toast.LENGTH_SHORT).show();
					}
					
					// Page 1 replaces the rows and later pages append. The cached page 1 and then
					// the network page 1 each clear first, so the network rows replace the cached
					// ones instead of doubling them.
					if(adapter.page == 1){
						adapter.clear();
					}
					adapter.addAll(journeys);
					adapter.notifyDataSetChanged();
					
					// An empty list shows the image and collapses the footer. Otherwise the footer
					// shows loading if more pages remain, or the end marker if not.
					if(adapter.isEmpty()){
						listView.setEmptyViewVisibility(View.VISIBLE);
						setFooterShown(false);
					}else{
						listView.setEmptyViewVisibility(View.GONE);
						if(adapter.hasNext()){
							showDefaultFooter();
							setFooterShown(true);
						}else{
							showTheEnd();
						}
					}
				}
				break;
			case HANDLER_DELETE_FAVOUR:{
				SimpleJourney journey = (SimpleJourney) msg.obj;
				// A null journey is ignored, leaving the list untouched.
				if(journey != null){
					synchronized (adapter) {
						adapter.remove(journey);
						adapter.notifyDataSetChanged();
					}
					
					if(adapter.isEmpty()){
						listView.setEmptyViewVisibility(View.VISIBLE);
						setFooterShown(false);
					}else{
						listView.setEmptyViewVisibility(View.GONE);
						if(adapter.hasNext()){
							showDefaultFooter();
							setFooterShown(true);
						}else{
							showTheEnd();
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
		
		return true;
	}

	/**
	 * Keeps the footer attached but collapses it to 1 pixel, so it can be expanded again without
	 * being re-added.
	 */
	private void setFooterShown(boolean isShown){
		ViewGroup.LayoutParams params = footer.getLayoutParams();
		params.height = isShown ? footerHeight : 1;
		footer.setLayoutParams(params);
	}

	/**
	 * Swaps back to the loading footer only when another view occupies the footer slot, removing
	 * imgEmpty if that view is an ImageView and endFooter otherwise.
	 */
	private void showDefaultFooter() {
		if (!(listView.getFooterView() instanceof HSZFooterView)) {
			if (listView.getFooterView() instanceof ImageView) {
				listView.removeFooterView(imgEmpty);
			} else {
				listView.removeFooterView(endFooter);
			}
			listView.setFooterView(footer, footerHeight);
		}
	}
	
	/**
	 * Replaces the loading footer with the end marker at the same height.
	 */
	private void showTheEnd() {
		listView.removeFooterView(footer);
		listView.setFooterView(endFooter, footerHeight);
	}
	
	@Override
	public void onClick(View v) {
		if(v == titleBar.getLeftImageView()){
			getActivity().setResult(Activity.RESULT_CANCELED);
			getActivity().finish();
		}else if(tipDialog != null && v == tipDialog.getOk()){
			// The journey comes from the OK button's tag set in longListener. With no tag, nothing
			// happens and the dialog stays open.
			SimpleJourney data = (SimpleJourney) v.getTag();
			if(data != null){
				if(tipDialog != null){
					tipDialog.dismiss();
				}
				deleteFavour(data);
			}
		}else if(tipDialog != null && v == tipDialog.getCancel()){
			if(tipDialog != null){
				tipDialog.dismiss();
			}
		}
	}

	/**
	 * Rows carry their journey as the view tag; a row without one shows no dialog but still
	 * consumes the long press.
	 */
	private final View.OnLongClickListener longListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			SimpleJourney data = (SimpleJourney) v.getTag();
			if(data != null){
				tipDialog.getOk().setTag(data);
				tipDialog.show();
			}
			return true;
		}
	};
	
	/**
	 * When offline, it only shows a toast and posts no message, so the row stays. The row is
	 * removed only after the server confirms, through HANDLER_DELETE_FAVOUR carrying the same
	 * journey object.
	 */
	private void deleteFavour(final SimpleJourney journey){
		if(!App.PHONE.isNetworkAvailable()){
			Toast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
		}else{
			req = HTTP.deleteFavour(App.SELF.getToken(), journey.getLineId(), new JsonHttpResponse() {
				
				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					handler.sendMessage(handler.obtainMessage(HANDLER_DELETE_FAVOUR, journey));
				}
				
				@Override
				protected void onError(int code, String msg, String debugInfo) {
					ELog.e("Error:"+code+" Msg:"+msg+" Debug:"+debugInfo);
					// code 10: token invalid
					if(code == HTTP.RESP_CODE_TOKEN_INVAILD){
						handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
					}else{
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					}
					req = null;
				}
				
				@Override
				protected void onException(ExceptionHttpResult result) {
					if(result != null && result.getException() != null){
						ELog.e(result.getException());
					}
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
					req = null;
				}
			});
			App.THREAD.execute(req);
		}
	}
	
	private class AdapterImpl extends HomeJourneyListAdapter{
		@Override
		public void onFooterLoad() {
			// Footer state is set before the request; the next page is page + 1, for example 3
			// after page 2. isFavoritesObtaining blocks a second request while one is in flight.
			if (hasNext()) {
				footer.setState(2);
				if (adapter.nextPage != App.PAGE_END && !isFavoritesObtaining) {
					obtainFavorites(adapter.page + 1);
				}
			}
		}
	}
	
	/**
	 * Acts only for page 1 and only when a cache entry exists under the current user's id. It
	 * parses the same JSON shape as the network reply and posts nothing if "line" is not an array;
	 * parse errors are printed and skipped.
	 */
	private void getCacheData(int page){
		if (Cache.contains(DefaultParams.getFavourCache(App.SELF.getId()), App.DB)
				&& page == 1) {
			Cache cache = Cache.findById(DefaultParams
					.getFavourCache(App.SELF.getId()), App.DB);
			if (cache != null) {
				try {
					JSONObject json = new JSONObject(cache.getContent());
					int nextPage = Integer.parseInt(json.getString("nextPage"));
					Object obj = json.get("line");
					ArrayList<SimpleJourney> journeys = new ArrayList<SimpleJourney>();
					if (obj instanceof JSONArray) {
						JSONArray array = (JSONArray) obj;
						int length = array.length();
						for (int i = 0; i < length; i++) {
							journeys.add(new SimpleJourney(array.getJSONObject(i)));
						}
						
						// Because this runs only for page 1, arg1 here is always 1.
						handler.sendMessage(handler.obtainMessage(
								HANDLER_FAVORITES,
								journeys.isEmpty() && page > 1 ? -1 : page, nextPage,
								journeys));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void obtainFavorites(final int page){
		
		if(page == 1){
			dialogLoading.show();
		}
		
		// Posting cached page-1 data before the request lets the list fill at once.
		getCacheData(page);
		
		// When offline, page 1 is reloaded from the cache whatever page was asked for. For
		// example, paging to 3 while offline makes handleMessage treat the cached rows as page 1
		// and replace the list.
		if(!App.PHONE.isNetworkAvailable()){
			handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_network)));
			getCacheData(1);
		}else{
			// Set before the request is built, so footer loads fired while it runs do not start
			// another request.
			isFavoritesObtaining = true;
			req = HTTP.obtainFavorites(App.SELF == null ? null : App.SELF.getToken(), page, new JsonHttpResponse() {
								
				@Override
				protected void onComplete(Object jsonData) {
					ELog.i(jsonData.toString());
					try{
						JSONObject json = (JSONObject)jsonData;
						// Only the first page is cached under the user's key, stamped with the
						// current time in seconds.
						if (page == 1) {
							Cache cache = new Cache(
									DefaultParams.getFavourCache(App.SELF
											.getId()), jsonData.toString(), System
											.currentTimeMillis() / 1000);
							Cache.insert(cache, App.DB);
						}
						
						// nextPage arrives as a string. A missing or non-numeric value throws into
						// the catch below, which shows err_obtain_data.
						int nextPage = Integer.parseInt(json.getString("nextPage"));
						Object obj = json.get("line");
						ArrayList<SimpleJourney> journeys = new ArrayList<SimpleJourney>();
						if(obj instanceof JSONArray) {
							JSONArray array = (JSONArray)obj;
							int length = array.length();
							for(int i=0;i<length;i++) {
								journeys.add(new SimpleJourney(array.getJSONObject(i)));
							}
						}
						// An empty later page sends arg1 -1; for example, an empty page 3 leaves
						// adapter.page at 2, while arg2 still updates nextPage.
						handler.sendMessage(handler.obtainMessage(HANDLER_FAVORITES, journeys.isEmpty() && page > 1 ? -1 : page, nextPage, journeys));
					
						req = null;
					}catch(Exception e){
						ELog.e(e);
						e.printStackTrace();
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
						req = null;
					}
				}
				
				@Override
				protected void onError(int code, String msg, String debugInfo) {
					ELog.e("Error:"+code+" Msg:"+msg+" Debug:"+debugInfo);
					// code 10: token invalid
					if(code == HTTP.RESP_CODE_TOKEN_INVAILD){
						handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
					}else{
						handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					}
					req = null;
				}
				
				@Override
				protected void onException(ExceptionHttpResult result) {
					if(result != null && result.getException() != null){
						ELog.e(result.getException());
					}
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
					req = null;
				}
			});
			App.THREAD.execute(req);
		}
	}
}
