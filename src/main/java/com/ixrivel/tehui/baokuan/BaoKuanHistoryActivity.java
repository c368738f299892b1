/*
 * Shows today's featured item in a header above a paged list of past items. onCreate builds the
 * header, footers and list, then posts one task that loads the header and page 1; each load shows
 * a cached JSON copy first and then asks the server. Network callbacks parse the reply and send
 * handler messages, and handleMessage does the view work: it redraws the header, updates the
 * adapter's page and nextPage, and swaps the list footer between a loading footer, an end marker
 * and an empty-result image. isListObtaining stops footer scrolling from starting a second page
 * request while one is under way.
 */
package com.ixrivel.tehui.baokuan;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.home.HomeJourneyListAdapter;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.journey.JourneyActivity;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.tehui.journey.widget.JourneyDetailCoverView;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;
import elmevan.widget.list.HSZFooterView;
import elmevan.widget.list.HSZListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**历史爆款*/
public class BaoKuanHistoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Asks for the next page only while the adapter reports one and no page is on its way;
     * otherwise a footer load does nothing.
     */
    private class AdapterImpl extends HomeJourneyListAdapter {
        @Override
        public void onFooterLoad() {
            if(hasNext() && !isListObtaining){
                // 2: loading state
                footer.setState(2);
                // Asks for the page after the last one that came back with items; page itself only
                // moves when the success message arrives.
                obtainBaoKuanList(page + 1);
            }
        }
    }

    /**
     * Message codes for handleMessage. Error messages may carry a String to toast in obj; success
     * messages carry the rows in obj, the page in arg1 and nextPage in arg2.
     */
    private static final int HANDLER_LIST_ERR = 0;
    private static final int HANDLER_LIST_SUCCESS = 1;
    /**
     * Carries no payload; the handler redraws the header from titleData.
     */
    private final int HANDLER_TODAY_BAOKUN = 10;
    private HSZListView listView;

    private TitleBar titleBar;
    private JourneyDetailCoverView header;

    /**
     * Only one of footer, endFooter and imgEmpty is attached to the list at a time; the show
     * methods tell which one by its class.
     */
    private HSZFooterView footer;
    private View endFooter;
    private ImageView imgEmpty;
    /**
     * Height for the loading and end footers; the empty image gets six times this.
     */
    private int footerHeight;

    /**
     * Header data, replaced in turn by saved state, the cached copy and the server reply as each
     * arrives.
     */
    private TodayBaoKuan titleData = new TodayBaoKuan();
    private final AdapterImpl adapterList = new AdapterImpl();

    private LinearLayout headerContainer;
    /**
     * True from the moment a list request is sent until its success or error message is handled.
     */
    private boolean isListObtaining = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baokuan_history);
        // Shown before the first loads and dismissed by whichever handler message arrives first.
        dialogLoading = new LoadingDialog(this,true,this);
        titleBar = (TitleBar)findViewById(R.id.title_bar);
        titleBar.getLeftImageView().setOnClickListener(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerContainer = new LinearLayout(this);
        headerContainer.setLayoutParams(params);
        headerContainer.setOrientation(LinearLayout.VERTICAL);

        header = new JourneyDetailCoverView(this);
        header.setOnClickListener(this);
        HSZTextView tip = new HSZTextView(this);
        tip.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_pretty));
        tip.setTextColor(getResources().getColor(R.color.text_grey_dark));
        tip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        final int padding = getResources().getDimensionPixelSize(R.dimen.padding_large);
        tip.setPadding(padding, padding, padding, padding / 2);
        SpannableStringBuilder builder = new SpannableStringBuilder(getResources().getString(R.string.baokuan_history_tip));
        AbsoluteSizeSpan spanTextMedium = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_medium));
        // Characters 0 to 3 of the tip get text_medium size and text_black colour; the tip string
        // must be at least four characters long or setSpan throws.
        builder.setSpan(spanTextMedium, 0, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan spanTextBlack = new ForegroundColorSpan(getResources().getColor(R.color.text_black));
        builder.setSpan(spanTextBlack,0,4,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tip.setText(builder);
        headerContainer.addView(header);
        headerContainer.addView(tip);

        footerHeight = getResources().getDimensionPixelSize(R.dimen.list_footer_height_default);
        footer = new HSZFooterView(this);
        endFooter = View.inflate(this, R.layout.hsz_the_end, null);
        imgEmpty = new ImageView(this);
        imgEmpty.setImageResource(R.drawable.result);
        imgEmpty.setPadding(0, 100, 0, 0);
        listView = (HSZListView)findViewById(R.id.listview);
        listView.addHeaderView(headerContainer);
        listView.setFooterView(footer,footerHeight);
        listView.setAdapter(adapterList);

        // The loading footer stays collapsed until the first list result decides what to show.
        setFooterShown(false);

        dialogLoading.show();
        // Posting runs both loads after onCreate returns, so the saved header restored below is
        // drawn before cached or fetched data replaces it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                obtainTodayBaoKuan();
                obtainBaoKuanList(1);
            }
        });
        if(savedInstanceState != null){
            titleData = savedInstanceState.getParcelable("data");
            header.update(titleData);
        }
    }

    @Override
    public void onClick(View v) {
        // The back button leaves with RESULT_CANCELED; a tap on the header opens JourneyActivity
        // with the line id passed as a String under "id".
        if(v == titleBar.getLeftImageView()){
            setResult(RESULT_CANCELED);
            finish();
        }else if(v == header){
            Intent intent = new Intent(this, JourneyActivity.class);
            intent.putExtra("id", String.valueOf(titleData.getLineId()));
            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // onCreate and onRestoreInstanceState read the same "data" key back.
        outState.putParcelable("data", titleData);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if(savedInstanceState != null){
            titleData = savedInstanceState.getParcelable("data");
            header.update(titleData);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Any message ends the loading dialog, so the first result to arrive, often the cached
        // one, hides it.
        if(dialogLoading != null){
            dialogLoading.dismiss();
        }
        switch (msg.what){
            case HANDLER_TODAY_BAOKUN:
                header.update(titleData);
                break;
            case HANDLER_LIST_ERR:
                // On an error the request flag is cleared, the list's loading state ends and the
                // footer returns to state 0; a toast appears only when obj is a String.
                isListObtaining = false;
                listView.loaded();
                footer.setState(0);
                if(msg.obj instanceof String){
                    HSZToast.makeText(this,(String)msg.obj,Toast.LENGTH_SHORT).show();
                }
                break;
            case HANDLER_LIST_SUCCESS:{
                isListObtaining = false;
                listView.loaded();
                footer.setState(0);
                @SuppressWarnings("unchecked")
                ArrayList<SimpleJourney> journeys = (ArrayList<SimpleJourney>)msg.obj;
                synchronized (adapterList) {
                    // arg1 is -1 for an empty page, so page keeps the last page that had items. A
                    // nextPage of PAGE_END means there are no more pages.
                    if(msg.arg1 != -1){
                        adapterList.page = msg.arg1;
                    }
                    adapterList.nextPage = msg.arg2;
                    // The end-of-data toast is skipped when the last page is page 1, so a one-page
                    // list shows no toast.
                    if(adapterList.nextPage == App.PAGE_END) {
                        if(adapterList.page > 1){
                            Toast.makeText(this, R.string.load_data_over, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Page 1 replaces the rows. The cached page 1 and the server's page 1 both
                    // arrive as page 1, so the second replaces the first instead of doubling it.
                    if(adapterList.page == 1){
                        adapterList.clear();
                    }
                    adapterList.addAll(journeys);
                    adapterList.notifyDataSetChanged();

                    // With no rows the empty image shows; with more pages the loading footer shows
                    // at full height; otherwise the end marker shows.
                    if(adapterList.isEmpty()){
                        setFooterShown(true);
                        showEmptyFooterView();
                    }else if(adapterList.hasNext()){
                        showDefaultFooter();
                        setFooterShown(true);
                    }else{
                        showTheEnd();
                    }
                }
            }
            break;
        }
        return super.handleMessage(msg);
    }

    /**
     * Puts the loading footer back after removing the empty image or the end marker; it does
     * nothing when the loading footer is already attached.
     */
    private void showDefaultFooter(){
        if(!(listView.getFooterView() instanceof HSZFooterView)){
            if(listView.getFooterView() instanceof ImageView){
                listView.removeFooterView(imgEmpty);
            }else{
                listView.removeFooterView(endFooter);
            }
            listView.setFooterView(footer,footerHeight);
        }
    }

    /**
     * Swaps in the empty image at six footer heights; if the image is already attached, it returns
     * early.
     */
    private void showEmptyFooterView(){
        if(listView.getFooterView() instanceof  HSZFooterView){
            listView.removeFooterView(footer);
        }else if(listView.getFooterView() instanceof ImageView){
            return;
        }else{
            listView.removeFooterView(endFooter);
        }
        listView.setFooterView(imgEmpty,footerHeight * 6);
    }

    /**
     * Swaps the loading footer or the empty image for the end marker; when the end marker is
     * already attached, neither branch runs.
     */
    private void showTheEnd(){
        if(listView.getFooterView() instanceof  HSZFooterView){
            listView.removeFooterView(footer);
            listView.setFooterView(endFooter,footerHeight);
        }else if(listView.getFooterView() instanceof ImageView){
            listView.removeFooterView(imgEmpty);
            listView.setFooterView(endFooter,footerHeight);
        }
    }

    /**
     * Hides the loading footer by giving it a 1 px height; shown means footerHeight.
     */
    private void setFooterShown(boolean isShown){
        final ViewGroup.LayoutParams params = footer.getLayoutParams();
        params.height = isShown ? footerHeight : 1;
        footer.setLayoutParams(params);
    }

    /**获取今日爆款*/
    private void obtainTodayBaoKuan(){
        // The cached header is shown first and then a fresh one is fetched; without network, only
        // the cached copy stays.
        if(Cache.contains("baokuan_today", App.DB)){
            final Cache cache = Cache.findById("baokuan_today", App.DB);
            try {
                titleData = new TodayBaoKuan(new JSONObject(cache.getContent()));
                if(titleData != null){
                    handler.sendEmptyMessage(HANDLER_TODAY_BAOKUN);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(!App.PHONE.isNetworkAvailable()){
            HSZToast.makeText(this,R.string.err_network,Toast.LENGTH_SHORT).show();
        }else{
            req = HTTP.obtainTodayBaokuan(new JsonHttpResponse(){
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        final JSONObject json = (JSONObject)data;
                        titleData = new TodayBaoKuan(json);
                        if(titleData != null){
                            // The raw reply text is cached under baokuan_today with a timestamp in
                            // seconds, for the next start.
                            final Cache cache = new Cache("baokuan_today",data.toString(),System.currentTimeMillis() / 1000);
                            Cache.insert(cache,App.DB);
                            handler.sendEmptyMessage(HANDLER_TODAY_BAOKUN);
                        }
                        // req is set back to null on each outcome of this request.
                        req = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                        req = null;
                    }
                }
                @Override
                protected void onError(int code, String msg, String debugInfo) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
                    req = null;
                }
                @Override
                protected void onException(ExceptionHttpResult result) {
                    if(result != null && result.getException() != null){
                        ELog.e(result.getException());
                    }
                    req = null;
                }
            });
            // Runs the request on App.THREAD; its callbacks store titleData and the cache and
            // report back through handler messages.
            App.THREAD.execute(req);
        }
    }

    /**
     * Posts HANDLER_LIST_SUCCESS with arg1 = page (or -1 if empty) and arg2 = nextPage. Returns
     * true only for a non-empty page 1, so only the first page is cached. If "line" is not an
     * array, or parsing fails, HANDLER_LIST_ERR is posted and false is returned.
     */
    private boolean Json2Data(int page, JSONObject json){
        boolean needCache = false;
        try {
            // nextPage arrives as a string; a value that is not a number throws and ends in the
            // error message below.
            int nextPage = Integer.parseInt(json.getString("nextPage"));
            Object obj = json.get("line");
            ArrayList<SimpleJourney> journeys = new ArrayList<SimpleJourney>();
            if(obj instanceof JSONArray){
                final JSONArray array = (JSONArray)obj;
                for(int i = 0,length = array.length(); i < length; i++){
                    journeys.add(new SimpleJourney(array.getJSONObject(i)));
                }
                if(!journeys.isEmpty() && page == 1){
                    needCache = true;
                }
                // Example: page 3 with five rows and nextPage 4 sends arg1 3 and arg2 4; an empty
                // page 3 sends arg1 -1.
                handler.sendMessage(handler.obtainMessage(HANDLER_LIST_SUCCESS, journeys.isEmpty() ? -1 : page, nextPage, journeys));
            }else{
                handler.sendMessage(handler.obtainMessage(HANDLER_LIST_ERR, getString(R.string.err_obtain_data)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendMessage(handler.obtainMessage(HANDLER_LIST_ERR, getString(R.string.err_obtain_data)));
        }
        return needCache;
    }

    /**
     * Feeds the cached page-1 JSON through Json2Data, so cached rows show before the server
     * replies. Its return value is dropped, so the cache is not rewritten here.
     */
    private void readCacheHistoryData(){
        if(Cache.contains("baokuan_history",App.DB)){
            final Cache cache = Cache.findById("baokuan_history",App.DB);
            try {
                final JSONObject json = new JSONObject(cache.getContent());
                Json2Data(1, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void obtainBaoKuanList(final int page){
        // Page 1 shows the cached copy before the request; later pages come only from the server.
        if(page == 1){
            readCacheHistoryData();
        }
        // Without network no request starts, so isListObtaining keeps its value and the footer
        // returns to state 0.
        if(!App.PHONE.isNetworkAvailable()){
            HSZToast.makeText(this,R.string.err_network,Toast.LENGTH_SHORT).show();
            footer.setState(0);
        }else{
            // Set before the request so onFooterLoad will not send another one while this one is
            // under way.
            isListObtaining = true;
            req = HTTP.obtainHistoryBaokuan(page, new JsonHttpResponse(){
                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        final JSONObject json = (JSONObject)data;
                        boolean needCache = Json2Data(page, json);
                        // needCache is only true for a non-empty page 1, so an empty reply keeps
                        // the old cache.
                        if(needCache && page == 1){
                            final Cache cache = new Cache("baokuan_history",data.toString(),System.currentTimeMillis() / 1000);
                            Cache.insert(cache,App.DB);
                        }
                        req = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                @Override
                protected void onError(int code, String msg, String debugInfo) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
                    // The server's message goes in obj, so handleMessage toasts it when it is a
                    // String.
                    handler.sendMessage(handler.obtainMessage(HANDLER_LIST_ERR, msg));
                    req = null;
                }
                @Override
                protected void onException(ExceptionHttpResult result) {
                    if(result != null && result.getException() != null){
                        ELog.e(result.getException());
                    }
                    handler.sendMessage(handler.obtainMessage(HANDLER_LIST_ERR, getString(R.string.err_obtain_data)));
                    req = null;
                }
            });
            App.THREAD.execute(req);
        }
    }
}
