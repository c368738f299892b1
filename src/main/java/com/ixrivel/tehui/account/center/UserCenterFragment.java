/*
 * Shows the signed-in user's avatar and name above two tabs: a custom gallery (UserCustomView) and
 * a paged list of favourite journeys. The selected tab lives in currentFlag, which is saved across
 * instance state, and switchView applies it; the favourites tab fetches page 1 unless
 * hasFavourData is already set. obtainFavorites and deleteFavour run HTTP requests on App.THREAD,
 * and their callbacks post messages that handleMessage turns into adapter, footer and empty-view
 * updates. Page 1 of the favourites is cached per user id in App.DB and replayed when no network
 * is available. isFavoritesObtaining is set before a request and cleared by the result or toast
 * message, so footer loading cannot start a second page request while one is running.
 */
package com.ixrivel.tehui.account.center;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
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
import elmevan.util.ImageTools;
import elmevan.widget.HSZToast;
import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Avatar options: ImageTools.clip2square is applied to each decoded bitmap before
     * RoundedBitmapDisplayer draws it with radius 90. picnull is shown while loading, on failure
     * and for an empty URL, and the view is reset before each load so a recycled view never shows
     * an old avatar.
     */
    public static final DisplayImageOptions OPTIONS_ROUND_PIC = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.picnull).showImageForEmptyUri(R.drawable.picnull).showImageOnLoading(R
            .drawable.picnull).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap
            .Config.RGB_565).displayer(new RoundedBitmapDisplayer(90)).preProcessor(new BitmapProcessor() {
        @Override
        public Bitmap process(Bitmap bitmap) {
            return ImageTools.clip2square(bitmap);
        }
    }).build();

    /**
     * Request code for the settings screen opened from onClick; onActivityResult matches it to
     * reload the header.
     */
    private final int REQUEST_UPDATE_USER_INFO = 50;
    /**
     * Prefix of the favourites cache key; getFavourCache appends the user id, so each account gets
     * its own page-1 entry.
     */
    private final String CACHE_MY_FAVOUR_FLAG = "cache_my_favour_flag_";
    /**
     * The two values currentFlag can take; switchView has a case for each and does nothing for any
     * other value.
     */
    private final int CUSTOM_VISIBLE = 1;
    private final int STORE_VISIBLE = 2;
    /**
     * Message codes for handleMessage. That method also handles HANDLER_TOKEN_INVALID and
     * HANDLER_TOAST (toast text).
     */
    private final int HANDLER_FAVORITES = 10;
    private final int HANDLER_DELETE_FAVOUR = 11;
    /**
     * Bundle key under which onSaveInstanceState stores currentFlag and onViewCreated reads it
     * back.
     */
    private final String SAVE_CURRENT_FLAG = "save_current_flag";
    private final AdapterImpl favoriteAdapter = new AdapterImpl();

    private UserCustomView gallery;
    private TextView txtNick, txtCustom, txtStore;
    private ImageView imgPhoto, imgCustomChoose, imgStoreChoose, imgEmpty;
    private Button btnSetting;
    private FrameLayout containerCustom, containerStore;
    private HSZListView listView;
    private HSZFooterView footer;
    private View endFooter;
    /**
     * Starts on the custom tab; a restored bundle or a journey result can change this before
     * switchView runs.
     */
    private int currentFlag = CUSTOM_VISIBLE;
    /**
     * Read from dimens in onCreateView; setFooterShown uses it for a visible footer and 1 px for a
     * hidden one.
     */
    private int footerHeight;
    /**
     * Set by the first successful favourites response, so switching back to the favourites tab
     * does not fetch again; onActivityResult clears it to force a reload.
     */
    public boolean hasFavourData = false;
    private ConfirmDialog tipDialog;
    /**
     * The adapter is given this listener, and the long-pressed view's tag is expected to be its
     * SimpleJourney. That item is stored as the OK button's tag so onClick knows which favourite
     * to delete. Returning true consumes the press even when the tag is null.
     */
    private final View.OnLongClickListener longListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            SimpleJourney data = (SimpleJourney) v.getTag();
            if (data != null) {
                createDeleteDialog();
                tipDialog.getOk().setTag(data);
                tipDialog.show();
            }
            return true;
        }
    };
    /**
     * Lets handleTokenInvalid run at most once for this fragment, even if both requests report an
     * invalid token.
     */
    private boolean invalidFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The loading dialog is created here because obtainFavorites shows it for page 1 and
        // handleMessage dismisses it.
        View view = inflater.inflate(R.layout.fragment_user_center, container, false);
        dialogLoading = new LoadingDialog(getActivity());
        btnSetting = (Button) view.findViewById(R.id.setting);
        imgPhoto = (ImageView) view.findViewById(R.id.photo);
        txtNick = (TextView) view.findViewById(R.id.name);
        containerCustom = (FrameLayout) view.findViewById(R.id.container_custom);
        containerStore = (FrameLayout) view.findViewById(R.id.container_store);
        imgCustomChoose = (ImageView) view.findViewById(R.id.line_custom);
        imgCustomChoose.setVisibility(View.VISIBLE);
        imgStoreChoose = (ImageView) view.findViewById(R.id.line_store);
        imgStoreChoose.setVisibility(View.GONE);
        txtCustom = (TextView) view.findViewById(R.id.txt_custom);
        txtStore = (TextView) view.findViewById(R.id.txt_store);
        gallery = (UserCustomView) view.findViewById(R.id.gallery_container);
        footerHeight = getResources().getDimensionPixelSize(R.dimen.list_footer_height_default);
        footer = new HSZFooterView(container.getContext());
        imgEmpty = new ImageView(getActivity());
        imgEmpty.setImageResource(R.drawable.result_no_favour);
        // Top padding of 100 px pushes the empty-favourites image down from the top of the list.
        imgEmpty.setPadding(0, 100, 0, 0);

        // End-of-list footer that showTheEnd swaps in when the adapter has no next page.
        endFooter = View.inflate(getActivity(), R.layout.hsz_the_end, null);

        favoriteAdapter.setItemLongClickListener(longListener);
        listView = (HSZListView) view.findViewById(R.id.listview);
        listView.setBackgroundResource(R.color.background_grey);
        // The loading footer is attached but kept hidden until the first page arrives and
        // handleMessage decides whether more pages exist.
        listView.setFooterView(footer, footerHeight);
        footer.setVisibility(View.GONE);
        listView.setEmptyView(imgEmpty);
        listView.setEmptyViewVisibility(View.GONE);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
        // The list stays hidden until switchView selects the favourites tab.
        listView.setVisibility(View.GONE);
        listView.setAdapter(favoriteAdapter);
        btnSetting.setOnClickListener(this);
        containerCustom.setOnClickListener(this);
        containerStore.setOnClickListener(this);
        imgPhoto.setOnClickListener(this);
        // gallery.init runs 100 ms later through the handler instead of during inflation.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gallery.init();
            }
        }, 100);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is filled from App.SELF first; the saved tab is restored before switchView,
        // so a restored favourites tab fetches page 1.
        updateHeaderMsg();
        if (savedInstanceState != null) {
            currentFlag = savedInstanceState.getInt(SAVE_CURRENT_FLAG);
        }
        switchView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVE_CURRENT_FLAG, currentFlag);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        // The gallery's own cleanup runs before the base fragment's.
        gallery.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // REQUEST_FROM_JOURNERY forces the store tab and clears hasFavourData, so switchView
        // fetches page 1 again.
        if (requestCode == DefaultParams.REQUEST_FROM_JOURNERY) {
            currentFlag = STORE_VISIBLE;
            hasFavourData = false;
            switchView();
        } else if (requestCode == REQUEST_UPDATE_USER_INFO) {
            // Returning from settings reloads the avatar and name from App.SELF.
            updateHeaderMsg();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The dialog is built on first use and then reused; its OK and Cancel buttons both report to
     * this fragment's onClick.
     */
    private void createDeleteDialog() {
        if (tipDialog == null) {
            tipDialog = new ConfirmDialog(getActivity());
            tipDialog.getTitle().setVisibility(View.VISIBLE);
            tipDialog.getTitle().setText("示例提示");
            tipDialog.getContent().setText("确定删除本条收藏？");
            tipDialog.setCancelable(true);
            tipDialog.getOk().setOnClickListener(this);
            tipDialog.getCancel().setOnClickListener(this);
        }
    }

    /**
     * Prefers the nickname and falls back to the email, cutting either to its first 6 characters
     * plus "...". For example, a 10-character nickname shows as its first 6 characters followed by
     * "...", while a 5-character one is shown whole. If both are empty the name view keeps its
     * text, and with no App.SELF nothing is updated.
     */
    private void updateHeaderMsg() {
        if (App.SELF != null) {
            ImageLoader.getInstance().displayImage(App.SELF.getAvatarUrl(), imgPhoto, OPTIONS_ROUND_PIC);
            if (TextUtils.isEmpty(App.SELF.getNickname())) {
                if (!TextUtils.isEmpty(App.SELF.getEmail())) {
                    if (App.SELF.getEmail().length() > 6) {
                        txtNick.setText(new StringBuilder(App.SELF.getEmail().substring(0, 6)).append("...").toString());
                    } else {
                        txtNick.setText(App.SELF.getEmail());
                    }
                }
            } else {
                if (App.SELF.getNickname().length() > 6) {
                    txtNick.setText(new StringBuilder(App.SELF.getNickname().substring(0, 6)).append("...").toString());
                } else {
                    txtNick.setText(App.SELF.getNickname());
                }
            }
        }
    }

    /**
     * 改变当前视图
     * */
    private void switchView() {
        // Moves the indicator line, swaps the text colours and shows either the gallery or the
        // list. The favourites request starts before the views change and is skipped once
        // hasFavourData is true.
        switch (currentFlag) {
            case CUSTOM_VISIBLE:
                imgCustomChoose.setVisibility(View.VISIBLE);
                imgStoreChoose.setVisibility(View.GONE);
                txtCustom.setTextColor(getResources().getColor(R.color.background));
                txtStore.setTextColor(getResources().getColor(R.color.white));
                gallery.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            case STORE_VISIBLE:
                if (!hasFavourData) obtainFavorites(1);
                imgCustomChoose.setVisibility(View.GONE);
                imgStoreChoose.setVisibility(View.VISIBLE);
                txtCustom.setTextColor(getResources().getColor(R.color.white));
                txtStore.setTextColor(getResources().getColor(R.color.background));
                gallery.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Both the settings button and the avatar open the settings screen, started through the
        // host activity with REQUEST_UPDATE_USER_INFO.
        if (v == btnSetting || v == imgPhoto) {
            Intent intent = new Intent(getActivity(), UserSettingActivity.class);
            getActivity().startActivityForResult(intent, REQUEST_UPDATE_USER_INFO);
        } else if (v == containerCustom) {
            // Only a real tab change calls switchView, so tapping the current tab again neither
            // redraws nor refetches.
            if (currentFlag != CUSTOM_VISIBLE) {
                currentFlag = CUSTOM_VISIBLE;
                switchView();
            }
        } else if (v == containerStore) {
            if (currentFlag != STORE_VISIBLE) {
                currentFlag = STORE_VISIBLE;
                switchView();
            }
        } else if (tipDialog != null && v == tipDialog.getOk()) {
            // The tag was put there by longListener; a null tag leaves the dialog open and deletes
            // nothing.
            SimpleJourney data = (SimpleJourney) v.getTag();
            if (data != null) {
                if (tipDialog != null) tipDialog.dismiss();
                deleteFavour(data);
            }
        } else if (tipDialog != null && v == tipDialog.getCancel()) {
            if (tipDialog != null) tipDialog.dismiss();
        }

    }

    /**
     * Adapter whose footer callback loads the next page of favourites when the list reaches its
     * end.
     */
    private class AdapterImpl extends HomeJourneyListAdapter {
        @Override
        public void onFooterLoad() {
            if (this.hasNext()) {// 还有数据，才进行加载
                // The footer state is changed even when the page guard below stops the request.
                footer.setState(2);
                // nextPage PAGE_END means the server reported no further page.
                // isFavoritesObtaining blocks a second request while one is in flight.
                if (favoriteAdapter.nextPage != App.PAGE_END && !isFavoritesObtaining) {
                    obtainFavorites(favoriteAdapter.page + 1);
                }
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every message closes the loading dialog, including errors and token-invalid, so a failed
        // page-1 load never leaves it on screen.
        if (dialogLoading != null && dialogLoading.isShowing()) dialogLoading.dismiss();
        // Once the fragment is detached, messages still return true but change no views.
        if (getActivity() != null) {
            switch (msg.what) {
                case HANDLER_FAVORITES:
                    listView.loaded();
                    footer.setState(0);
                    @SuppressWarnings("unchecked")
                    ArrayList<SimpleJourney> journeys = (ArrayList<SimpleJourney>) msg.obj;
                    synchronized (favoriteAdapter) {
                        // arg1 is the page loaded, or -1 when a later page returned no rows, in
                        // which case the previous page number is kept. arg2 is the next page, or
                        // -1 when there is none.
                        if (msg.arg1 != -1) favoriteAdapter.page = msg.arg1;
                        favoriteAdapter.nextPage = msg.arg2;
                        // The "no more data" toast appears only past page 1, so a list that fits
                        // on one page shows no toast. For example, arg1 = 3 with arg2 =
                        // App.PAGE_END sets page 3, shows the toast and appends the rows.
                        if (favoriteAdapter.nextPage == App.PAGE_END && favoriteAdapter.page > 1) Toast.makeText(getActivity(), R.string.load_data_over, Toast.LENGTH_SHORT).show();
                        // Page 1 replaces the whole list, which is how a reload after
                        // REQUEST_FROM_JOURNERY drops stale rows; later pages append.
                        if (favoriteAdapter.page == 1) favoriteAdapter.clear();
                        favoriteAdapter.addAll(journeys);
                        favoriteAdapter.notifyDataSetChanged();
                        // This message and HANDLER_TOAST clear the in-flight flag set by
                        // obtainFavorites.
                        isFavoritesObtaining = false;
                        // An empty list shows imgEmpty and collapses the loading footer; otherwise
                        // the footer shows while hasNext holds and the end footer replaces it
                        // after the last page.
                        if (favoriteAdapter.isEmpty()) {
                            listView.setEmptyViewVisibility(View.VISIBLE);
                            showDefaultFooter();
                            setFooterShown(false);
                        } else {
                            listView.setEmptyViewVisibility(View.GONE);
                            if (favoriteAdapter.hasNext()) {
                                showDefaultFooter();
                                setFooterShown(true);
                            } else {
                                showTheEnd();
                            }
                        }
                    }
                    break;
                case HANDLER_DELETE_FAVOUR:
                    SimpleJourney deleteJourney = (SimpleJourney) msg.obj;
                    if (deleteJourney != null) {
                        synchronized (favoriteAdapter) {
                            // The removed item is the same SimpleJourney object deleteFavour sent;
                            // the footer is then recalculated by the same rules as after a page
                            // load.
                            favoriteAdapter.remove(deleteJourney);
                            favoriteAdapter.notifyDataSetChanged();
                        }
                        if (favoriteAdapter.isEmpty()) {
                            listView.setEmptyViewVisibility(View.VISIBLE);
                            showDefaultFooter();
                            setFooterShown(false);
                        } else {
                            listView.setEmptyViewVisibility(View.GONE);
                            if (favoriteAdapter.hasNext()) {
                                showDefaultFooter();
                                setFooterShown(true);
                            } else {
                                showTheEnd();
                            }
                        }
                    }
                    break;
                case HANDLER_TOKEN_INVALID:
                    // Code 10 from either request arrives here. It is handled here unless the
                    // custom gallery has handled it already (gallery.getInvalidFlag() cleared).
                    if (invalidFlag && gallery != null && gallery.getInvalidFlag()) {
                        handleTokenInvalid();
                        invalidFlag = false;
                    }
                    break;
                case HANDLER_TOAST:
                    // Clearing the flag on any error lets the next footer scroll retry the page.
                    isFavoritesObtaining = false;
                    HSZToast.makeText(getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
        return true;
    }

    /**
     * A hidden footer keeps a height of 1 px instead of 0, and visibility follows the same flag.
     */
    private void setFooterShown(boolean isShown) {
        ViewGroup.LayoutParams params = footer.getLayoutParams();
        params.height = isShown ? footerHeight : 1;
        if (isShown) footer.setVisibility(View.VISIBLE);
        else footer.setVisibility(View.GONE);
        footer.setLayoutParams(params);
    }

    /**
     * Restores the loading footer when another view is attached: imgEmpty is removed if the
     * current footer is an ImageView, otherwise endFooter is removed.
     */
    private void showDefaultFooter() {
        if (!(listView.getFooterView() instanceof HSZFooterView)) {
            if (listView.getFooterView() instanceof ImageView) listView.removeFooterView(imgEmpty);
            else listView.removeFooterView(endFooter);
            listView.setFooterView(footer, footerHeight);
        }
    }

    /**
     * Replaces the loading footer with endFooter, and adds endFooter only if it is not already
     * attached.
     */
    private void showTheEnd() {
        if (listView.getFooterView() instanceof HSZFooterView) listView.removeFooterView(footer);
        if (listView.getFooterView() != endFooter) listView.setFooterView(endFooter, footerHeight);
    }

    /**
     * True from the start of a favourites request until handleMessage receives its result or a
     * toast; AdapterImpl checks it before loading the next page.
     */
    private boolean isFavoritesObtaining = false;

    /**
     * Asks the server to delete one favourite by its line id. Success posts HANDLER_DELETE_FAVOUR
     * carrying the same journey so handleMessage can remove it, an invalid token posts
     * HANDLER_TOKEN_INVALID, and any other failure posts its text as a toast. Without a network
     * only a toast is shown and the list is unchanged.
     */
    private void deleteFavour(final SimpleJourney journey) {
        if (App.PHONE.isNetworkAvailable()) {
            req = HTTP.deleteFavour(App.SELF.getToken(), journey.getLineId(), new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    handler.sendMessage(handler.obtainMessage(HANDLER_DELETE_FAVOUR, journey));
                }

                @Override
                protected void onError(int code, String msg, String debugInfo) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
                    if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {
                        handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                    } else {
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                    }
                    req = null;
                }

                @Override
                protected void onException(ExceptionHttpResult result) {
                    if (result != null && result.getException() != null) {
                        ELog.e(result.getException());
                    }
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                    req = null;
                }
            });
            App.THREAD.execute(req);
        } else {
            Toast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Cache key for the current user's first favourites page; for user id 42 it is
     * cache_my_favour_flag_42. App.SELF must be set.
     */
    private String getFavourCache() {
        return CACHE_MY_FAVOUR_FLAG + App.SELF.getId();
    }

    /**
     * Requests one page of favourites; page numbers start at 1.
     */
    private void obtainFavorites(final int page) {
        if (App.PHONE.isNetworkAvailable()) {
            if (page == 1) {
                // Only the first page shows the blocking loading dialog; later pages rely on the
                // list footer.
                dialogLoading.show();
            }
            isFavoritesObtaining = true;
            final int currentPage = page;
            req = HTTP.obtainFavorites(App.SELF == null ? null : App.SELF.getToken(), page, new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        hasFavourData = true;
                        JSONObject json = (JSONObject) data;
                        if (currentPage == 1) {
                            // Only page 1 is cached, stamped in seconds, so the offline branch can
                            // replay it.
                            Cache cache = new Cache(getFavourCache(), data.toString(), System.currentTimeMillis() / 1000l);
                            Cache.insert(cache, App.DB);
                        }
                        // nextPage arrives as a string; a missing or non-numeric value throws and
                        // goes to the catch below, which posts the generic error toast.
                        int nextPage = Integer.parseInt(json.getString("nextPage"));

                        Object result = json.get("line");
                        ArrayList<SimpleJourney> journeys = new ArrayList<SimpleJourney>();
                        if (result instanceof JSONArray) {
                            JSONArray listJsonArray = (JSONArray) result;
                            int length = listJsonArray.length();
                            JSONObject jsonObject;
                            for (int i = 0; i < length; i++) {
                                jsonObject = listJsonArray.getJSONObject(i);
                                journeys.add(new SimpleJourney(jsonObject));
                            }
                        }
                        // An empty later page sends arg1 = -1, so handleMessage keeps its current
                        // page number; a row field that is not an array counts as no rows.
                        handler.sendMessage(handler.obtainMessage(HANDLER_FAVORITES, journeys.isEmpty() && currentPage > 1 ? -1 : currentPage, nextPage, journeys));
                        req = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        // A parse failure is reported as HANDLER_TOAST, which also clears
                        // isFavoritesObtaining.
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                        req = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, String debugInfo) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
                    if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {
                        handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                    } else {
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                    }
                    req = null;
                }

                @Override
                protected void onException(ExceptionHttpResult result) {
                    if (result != null && result.getException() != null) {
                        ELog.e(result.getException());
                    }
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                    req = null;
                }
            });
            App.THREAD.execute(req);
        } else {
            Toast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
            // Offline, only a page-1 request can be served from the cache. This path sets neither
            // hasFavourData nor isFavoritesObtaining, so reopening the favourites tab tries the
            // network again.
            if (Cache.contains(getFavourCache(), App.DB) && page == 1) {
                Cache cache = Cache.findById(getFavourCache(), App.DB);
                if (cache != null) {
                    try {
                        JSONObject json = new JSONObject(cache.getContent());
                        int nextPage = Integer.parseInt(json.getString("nextPage"));
                        Object result = json.get("line");
                        ArrayList<SimpleJourney> journeys = new ArrayList<SimpleJourney>();
                        if (result instanceof JSONArray) {
                            JSONArray listJsonArray = (JSONArray) result;
                            int length = listJsonArray.length();
                            JSONObject jsonObject;
                            for (int i = 0; i < length; i++) {
                                jsonObject = listJsonArray.getJSONObject(i);
                                journeys.add(new SimpleJourney(jsonObject));
                            }
                            // page is 1 on this path, so arg1 is 1 and handleMessage replaces the
                            // list with the cached rows. A cached row field that is not an array
                            // sends no message at all.
                            handler.sendMessage(handler.obtainMessage(HANDLER_FAVORITES, journeys.isEmpty() && page > 1 ? -1 : page, nextPage, journeys));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
