/*
 * Drives the home screen's journey list: a header that shows either a banner gallery or
 * destination details, four filter buttons, and a paged list whose pages come from
 * HTTP.obtainProductList using the shared static FLIGHT_FILTER_MSG. Filter choices come back
 * through onActivityResult from TravelTypeOptionActivity, or from FilterDetailView calling
 * updateFilterMessage. Each one copies its ids into the string fields, updates the button look and
 * reloads from page 1. Network callbacks never touch views. They post Messages to the handler, and
 * handleMessage applies list pages, header pictures, destination details and error toasts.
 * Unfiltered first pages, banner responses and destination details are written to the Cache table
 * and read back to fill the screen before the network answers.
 */
package com.ixrivel.tehui.home;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.TravelTypeOptionActivity;
import com.ixrivel.tehui.home.condition.DataItem;
import com.ixrivel.tehui.home.condition.DestinationItem;
import com.ixrivel.tehui.home.condition.Festival;
import com.ixrivel.tehui.home.condition.FilterDetailView;
import com.ixrivel.tehui.home.condition.FlightFilter;
import com.ixrivel.tehui.home.condition.FromCity;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HomeFragment extends BaseFragment implements View.OnClickListener, Handler.Callback {

    /**
     * Being static, it is shared by every instance and outlives each fragment, and it is not
     * written to the Bundle. obtainData sends it whole to HTTP.obtainProductList. The string id
     * fields below mirror it for hasCondition, the option pickers and the button state.
     */
    public static FlightFilter FLIGHT_FILTER_MSG = new FlightFilter(); // 和首页数据匹配好的筛选条件实体类。

    /**
     * Bundle keys. onSaveInstanceState writes each one and onCreate reads it back, so renaming
     * only one side loses that value after recreation.
     */
    private final String SAVE_TO_CITY_ID = "save_to_city_id";

    private final String SAVE_FROM_CITY_ID = "save_from_city_id";

    private final String SAVE_FROM_CITY_AREA_ID = "save_from_area_id";

    private final String SAVE_PRICE_ID = "save_price_id";

    private final String SAVE_DAYS_ID = "save_days_id";

    private final String SAVE_DATE_ID = "save_date_id";

    private final String SAVE_RECOMMEND = "save_recommend";

    private final String SAVE_STRICT = "save_strict";

    private HSZListView listView;

    private FilterDetailView filterDetailView; // 详细筛选视图

    private HomeHeaderView header;

    private HSZFooterView footer;

    /**
     * Footer shown by showTheEnd once no further page exists. The show* methods swap between
     * footer, endFooter and imgEmpty by checking the class of the current footer.
     */
    private View endFooter;

    private ImageView imgEmpty;

    /**
     * Pixel height from list_footer_height_default. setFooterShown collapses the loading footer to
     * 1 pixel, and showEmptyFooterView gives imgEmpty six times this height.
     */
    private int footerHeight;

    /**
     * The product-list request that is in flight. obtainData closes any earlier one before
     * replacing it, every callback sets it back to null, and onDestroy closes it.
     */
    private HttpRequest reqList;

    private TextView btnTitleRight; // 更多Button

    private FrameLayout containerDestination;

    private TextView btnFilterDestination;

    private FrameLayout containerPrice;

    private TextView btnFilterPrice;

    private FrameLayout containerDays;

    private TextView btnFilterDays;

    private FrameLayout containerStartTime;

    private TextView btnFilterStartTime;

    /**
     * Set by json2data once it has inserted the blank row before the first item whose rank is not
     * 1. Because it is only reset on a clearing load, appended pages never add a second blank row.
     */
    private boolean hasRecommend;

    /**
     * Set by json2data once any rank-1 item has been seen, and reset together with hasRecommend on
     * a clearing load.
     */
    private boolean hasStrict;

    /**
     * Request codes for pickers started on the host activity and matched in onActivityResult.
     * Codes of 100 and above are handed to FilterDetailView, so these must stay below 100.
     */
    private final int REQUEST_LOCATION = 11;

    private final int REQUEST_DESTINATION = 12;

    private final int REQUEST_BUDGET = 13;

    private final int REQUEST_TRAVLE_DAYS = 14;

    private final int REQUEST_TRAVEL_START_TIME = 15;

    public final int OBTAIN_ADD = 0;

    /**
     * The two load modes of obtainData: OBTAIN_ADD appends a page, OBTAIN_CLEAR_AND_ADD replaces
     * the list.
     */
    public final int OBTAIN_CLEAR_AND_ADD = 1;

    /**
     * These codes must stay distinct from HANDLER_TOAST (0, error) and HANDLER_UPDATE (1, list
     * data) in handleMessage.
     */
    private final int HANDLER_UPDATE_HEADER = 10;

    private final int HANDLER_UPDATE_DESTINATION = 11;

    /**
     * Created with this fragment as its callback, so every posted Message is delivered to
     * handleMessage on the thread that created the fragment. The HTTP callbacks depend on this to
     * reach views.
     */
    private final Handler handler = new Handler(this);

    /**
     * Also stores the page and nextPage of the last applied load, which onFooterLoad uses to
     * request the next page. handleMessage locks on it while it replaces or appends items.
     */
    private final AdapterImpl adapterList = new AdapterImpl();

    /**
     * 目的地城市id
     */
    private String toCityId = "0";

    /**
     * 定位城市Id
     */
    private String fromCityId = "0";

    /**
     * 定位城市AreaId
     */
    private String fromCityAreaId = "0";

    /**
     * 旅游价格区间id
     */
    private String priceId = "0";

    /**
     * 出行天数id
     */
    private String daysId = "0";

    /**
     * 节日
     */
    private String dateId = "0";

    /**
     * IntentFilter
     */
    private final IntentFilter receiverFilter = new IntentFilter("com.ixrivel.AppContrller.Response");

    /**
     * 数据端返回处理广播类
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts whose "type" extra is 1 are handled. A missing extra defaults to 0
            // and is ignored.
            int type = intent.getIntExtra("type", 0);
            if (type == 1) {
                ELog.i("");
                // If no current city is known yet, App is asked to set one, so that updateLocation
                // can copy its id and area id into the from-city fields.
                if (App.CURRENT_CITY == null) {
                    App.setCurrentCity(getActivity());
                }
                updateLocation();
                // The detail view's location is refreshed only while that view is showing.
                if (HomeFragment.this.filterDetailView.isShowing()) {
                    HomeFragment.this.filterDetailView.updateLocation();
                }
                // Reloads page 1 in clearing mode so the list matches the new location.
                obtainData(1, OBTAIN_CLEAR_AND_ADD);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onRestoreInstanceState
        if (savedInstanceState != null) {
            // Restores the ids and flags written by onSaveInstanceState. Without a saved state the
            // fields keep their "0" and false defaults. onViewCreated later overwrites the ids
            // from FLIGHT_FILTER_MSG through updateFilterMessage.
            toCityId = savedInstanceState.getString(SAVE_TO_CITY_ID);
            fromCityId = savedInstanceState.getString(SAVE_FROM_CITY_ID);
            fromCityAreaId = savedInstanceState.getString(SAVE_FROM_CITY_AREA_ID);
            priceId = savedInstanceState.getString(SAVE_PRICE_ID);
            daysId = savedInstanceState.getString(SAVE_DAYS_ID);
            dateId = savedInstanceState.getString(SAVE_DATE_ID);
            hasRecommend = savedInstanceState.getBoolean(SAVE_RECOMMEND);
            hasStrict = savedInstanceState.getBoolean(SAVE_STRICT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Registered each time the view is created and paired with the unregister call in
        // onDestroyView.
        getActivity().registerReceiver(receiver, receiverFilter);
        // The dialog is shown below and by obtainData for page 1. handleMessage dismisses it on
        // every message it receives, and onDestroy dismisses it too.
        dialogLoading = new LoadingDialog(getActivity(), true, this);

        btnTitleRight = (TextView)view.findViewById(R.id.right); // 更多btn

        containerDestination = (FrameLayout)view.findViewById(R.id.container_destination); // 目的地
        containerPrice = (FrameLayout)view.findViewById(R.id.container_price); // 价位
        containerDays = (FrameLayout)view.findViewById(R.id.container_days); // 天数
        containerStartTime = (FrameLayout)view.findViewById(R.id.container_starttime); // 时间

        btnFilterDestination = (TextView)view.findViewById(R.id.filter_destination);
        btnFilterPrice = (TextView)view.findViewById(R.id.filter_price);
        btnFilterDays = (TextView)view.findViewById(R.id.filter_days);
        btnFilterStartTime = (TextView)view.findViewById(R.id.filter_starttime);

        header = new HomeHeaderView(getActivity());

        footerHeight = getResources().getDimensionPixelSize(R.dimen.list_footer_height_default);
        footer = new HSZFooterView(container.getContext());
        endFooter = View.inflate(getActivity(), R.layout.hsz_the_end, null);

        imgEmpty = new ImageView(getActivity()); // 暂无结果时显示
        imgEmpty.setScaleType(ImageView.ScaleType.CENTER);
        imgEmpty.setImageResource(R.drawable.result);

        listView = (HSZListView)view.findViewById(R.id.listview);
        listView.addHeaderView(header);
        listView.setFooterView(footer, footerHeight);
        listView.setAdapter(adapterList);

        // 设置footer不显示
        setFooterShown(false);

        // 筛选条件详细界面
        filterDetailView = new FilterDetailView(getActivity());
        // These casts require the host activity to be a HomeActivity, which onClick also needs for
        // showFloatView.
        filterDetailView.setHost((HomeActivity)getActivity());
        filterDetailView.setHostFragment(this);

        // Stays visible until the first message, cached or from the network, reaches
        // handleMessage.
        dialogLoading.show();

        // 顶部筛选点击事件
        btnTitleRight.setOnClickListener(this);

        // The containers, not the text views inside them, receive the clicks. onClick tells them
        // apart by comparing view references.
        containerDestination.setOnClickListener(this);
        containerPrice.setOnClickListener(this);
        containerDays.setOnClickListener(this);
        containerStartTime.setOnClickListener(this);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves only the ids and flags. The list contents are not saved and are loaded again after
        // recreation.
        outState.putString(SAVE_TO_CITY_ID, toCityId);
        outState.putString(SAVE_FROM_CITY_ID, fromCityId);
        outState.putString(SAVE_FROM_CITY_AREA_ID, fromCityAreaId);
        outState.putString(SAVE_PRICE_ID, priceId);
        outState.putString(SAVE_DAYS_ID, daysId);
        outState.putString(SAVE_DATE_ID, dateId);
        outState.putBoolean(SAVE_RECOMMEND, hasRecommend);
        outState.putBoolean(SAVE_STRICT, hasStrict);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. updateBanner compares FLIGHT_FILTER_MSG's destination with toCityId
        // while that field still holds the restored or default value. Calling updateFilterMessage
        // first would make the two equal and skip fetching destination details.
        updateLocation();
        updateBanner(FLIGHT_FILTER_MSG.getDestinationId(), // 获取指定区域的信息
                String.valueOf(FLIGHT_FILTER_MSG.getFromCityId()),
                String.valueOf(FLIGHT_FILTER_MSG.getDestinationId()));
        updateFilterMessage(); // 更新所有的条件数据和UI
        // The banner gallery is only fetched when no filter is set, because with a filter the
        // header is hidden or shows destination details.
        if (!hasCondition()) { // 无旅游条件时获取活动并且添加到cache
            obtainBanner();
        }
        // Loads page 1 in clearing mode. When there is no filter, this also shows the cached list
        // first.
        updateData(OBTAIN_CLEAR_AND_ADD); // 加载数据
    }

    private void updateLocation() {
        // When no current city is known, the previous from-city ids are kept unchanged.
        if (App.CURRENT_CITY != null) {
            FromCity locationCity = App.CURRENT_CITY;
            fromCityId = String.valueOf(locationCity.getId());
            fromCityAreaId = String.valueOf(locationCity.getAreaId());
        }
    }

    public void updateData(int obtain) {
        // Without a filter, the cached unfiltered list is posted as page 1 with nextPage 2 in
        // clearing mode, so items appear before the network answers. The page 1 request that
        // follows replaces them. With a filter the cache is skipped.
        if (!hasCondition()) {
            // 首页热点
            header.setVisibility(View.VISIBLE);
            header.switchHeader(HomeHeaderView.TYPE_GALLERY);
            // 获取本地缓存的全部行程列表
            if (Cache.contains("home_list", App.DB)) {
                ArrayList<SimpleJourney> tempList = SimpleJourney.getCache("home_list");
                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE,
                        new DataWrapper(1, 2, OBTAIN_CLEAR_AND_ADD, tempList)));
            }
        }
        // Always starts from page 1, whichever mode is passed in.
        obtainData(1, obtain); // 加载数据
    }

    /**
     * Passes the current selection as an int under "data_selected_id". The string overload below
     * uses "data_selected_str". Because the activity starts the picker, the result reaches this
     * fragment's onActivityResult only if the activity passes it on.
     */
    private void openOptionActivity(int activityFlag, int requestCode, int selectedId) {
        Intent intent = new Intent(getActivity(), TravelTypeOptionActivity.class);
        intent.putExtra("data", activityFlag);
        intent.putExtra("data_selected_id", selectedId);
        getActivity().startActivityForResult(intent, requestCode);
    }

    private void openOptionActivity(int activityFlag, int requestCode, String selectedId) {
        Intent intent = new Intent(getActivity(), TravelTypeOptionActivity.class);
        intent.putExtra("data", activityFlag);
        intent.putExtra("data_selected_str", selectedId);
        getActivity().startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Restarts the header unless isStop() returns true. onStop always stops it.
        if (!header.isStop()) {
            header.start();
        }
    }

    @Override
    public void onStop() {
        header.stop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. The catch lets view destruction continue in that case.
        try {
            getActivity().unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog and closes any pending list request before the fragment
        // goes away.
        dismissLoadingDialog();
        if (reqList != null) {
            reqList.close();
            reqList = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is handled, so a cancelled picker leaves every filter as it was. super is
        // called in every case.
        if (resultCode == Activity.RESULT_OK) {
            // A location result changes only the local from-city ids and then reloads page 1.
            // FLIGHT_FILTER_MSG is not updated here.
            if (requestCode == REQUEST_LOCATION) { // 区域点击后 直接加载当前区域的信息
                FromCity currentCity = data.getParcelableExtra("result");
                if (currentCity != null) {
                    fromCityId = String.valueOf(currentCity.getId());
                    fromCityAreaId = String.valueOf(currentCity.getAreaId());
                    updateData(OBTAIN_CLEAR_AND_ADD);
                }
            } else if (requestCode == REQUEST_DESTINATION) { // 目的地点击后
                DestinationItem currentDes = data.getParcelableExtra("result");
                if (currentDes != null) {
                    ELog.i("toCityId = " + toCityId + ",currentDes.getId() = " + currentDes.getId());
                    // Destination details are fetched only for a new id that is not "0". For
                    // example, with toCityId "12", picking "12" again or picking "0" only stores
                    // the id, while picking "15" fetches details for the pair (fromCityId, "15").
                    if (!"0".equals(currentDes.getId()) && !toCityId.equals(currentDes.getId())) {
                        toCityId = currentDes.getId();
                        obtainDestinationInfo(fromCityId, toCityId);
                    } else {
                        toCityId = currentDes.getId();
                    }

                    // FLIGHT_FILTER_MSG is updated before updateData, because obtainData sends
                    // that object and not toCityId.
                    FLIGHT_FILTER_MSG.setDestinationId(currentDes.getId());
                    FLIGHT_FILTER_MSG.setDestinationName(currentDes.getChineseName());
                    updateData(OBTAIN_CLEAR_AND_ADD);
                    // "areaId-0" resets only the button look. hasCondition compares toCityId with
                    // "0" alone, so an "areaId-0" choice still counts as a filter there.
                    if ("areaId-0".equals(currentDes.getId())) {

                        btnFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.home_filter_default, 0);
                        btnFilterDestination.setText("");
                    } else {
                        btnFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.home_filter_add_choose, 0);
                        btnFilterDestination.setText(currentDes.getChineseName());
                    }
                }

            } else if (requestCode == REQUEST_BUDGET) { // 价格
                DataItem currentBudget = data.getParcelableExtra("result");
                if (currentBudget != null) {
                    // Budget id 0 means no budget. updateOrderMessage runs afterwards so a price
                    // sort arrow replaces the chosen-state icon set here.
                    priceId = String.valueOf(currentBudget.getId());

                    FLIGHT_FILTER_MSG.setBudgetId(currentBudget.getId());
                    FLIGHT_FILTER_MSG.setBudgetName(currentBudget.getValue());
                    updateData(OBTAIN_CLEAR_AND_ADD);
                    if (currentBudget.getId() == 0) {
                        btnFilterPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_default, 0);
                        btnFilterPrice.setText("");
                    } else {
                        btnFilterPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.home_filter_add_choose, 0);
                        btnFilterPrice.setText(currentBudget.getValue());
                    }
                    updateOrderMessage();
                }
            } else if (requestCode == REQUEST_TRAVLE_DAYS) { // 出行天数
                DataItem currentDays = data.getParcelableExtra("result");
                if (currentDays != null) {
                    // Same flow as the budget branch. Id 0 clears the button, and
                    // updateOrderMessage then restores any days sort arrow.
                    daysId = String.valueOf(currentDays.getId());
                    FLIGHT_FILTER_MSG.setTravelDaysId(currentDays.getId());
                    FLIGHT_FILTER_MSG.setTravelDaysName(currentDays.getValue());
                    updateData(OBTAIN_CLEAR_AND_ADD);
                    if (currentDays.getId() == 0) {
                        btnFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_default, 0);
                        btnFilterDays.setText("");
                    } else {
                        btnFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.home_filter_add_choose, 0);
                        btnFilterDays.setText(currentDays.getValue());
                    }

                    updateOrderMessage();
                }
            } else if (requestCode == REQUEST_TRAVEL_START_TIME) { // 出行时间的返回码。
                Festival currentFestival = data.getParcelableExtra("result");
                if (currentFestival != null) {
                    // The filter name prefers the festival's short value and falls back to its
                    // full value when the short value is empty.
                    dateId = String.valueOf(currentFestival.getId());
                    FLIGHT_FILTER_MSG.setFestivalid(currentFestival.getId());
                    if (!TextUtils.isEmpty(currentFestival.getShortVaule())) {
                        FLIGHT_FILTER_MSG.setFestivalName(currentFestival.getShortVaule());
                    } else {
                        FLIGHT_FILTER_MSG.setFestivalName(currentFestival.getValue());
                    }
                    updateData(OBTAIN_CLEAR_AND_ADD);
                    // TYPE_ALL resets the button to its unselected look. TYPE_FESTIVAL prefers
                    // the short name, and any other type shows the full value.
                    if (currentFestival.getType() == Festival.TYPE_ALL) {
                        btnFilterStartTime
                                .setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_default, 0);
                        btnFilterStartTime.setText("");
                    } else if (currentFestival.getType() == Festival.TYPE_FESTIVAL) {
                        btnFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.home_filter_add_choose, 0);
                        btnFilterStartTime.setText(TextUtils.isEmpty(currentFestival.getShortVaule()) ? currentFestival
                                .getValue() : currentFestival.getShortVaule());
                    } else { // 其他类型，可能为节假日
                        btnFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                                R.drawable.home_filter_add_choose, 0);
                        btnFilterStartTime.setText(currentFestival.getValue());
                    }
                }
            } else if (requestCode >= 100) { // 下面是筛选条件详细界面的筛选条件返回
                // Results for pickers opened from the detail filter view use codes of 100 and
                // above and are handled by that view.
                filterDetailView.onActivityResult(requestCode, resultCode, data);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v == btnTitleRight) { // 更多
            ((HomeActivity)getActivity()).showFloatView(filterDetailView);
        } else if (v == containerDestination) {
            openOptionActivity(TravelTypeOptionActivity.KEY_FROM_DESTINATION, REQUEST_DESTINATION, toCityId);
        } else if (v == containerPrice) {
            // Budget and days ids are parsed into ints for the int overload, while destination and
            // festival ids are passed as strings.
            openOptionActivity(TravelTypeOptionActivity.KEY_FROM_BUDGET, REQUEST_BUDGET, Integer.valueOf(priceId).intValue());
        } else if (v == containerDays) {
            openOptionActivity(TravelTypeOptionActivity.KEY_FROM_TRAVLE_DAYS, REQUEST_TRAVLE_DAYS, Integer.valueOf(daysId).intValue());
        } else if (v == containerStartTime) {
            openOptionActivity(TravelTypeOptionActivity.KEY_FROM_FESTIVAL, REQUEST_TRAVEL_START_TIME, dateId);
        }
    }

    /**
     * @param currentDestinationId
     * @param fromCityId
     * @param toCityId
     */
    public void updateBanner(String currentDestinationId, String fromCityId, String toCityId) {
        // The first argument is compared with the toCityId field, not with the toCityId parameter.
        // For example, if currentDestinationId is "7" and the field is "0", details for
        // (fromCityId, toCityId) are fetched. If it is "0" or equals the field, nothing happens.
        if ((!"0".equals(currentDestinationId)) && (!(this.toCityId.equals(currentDestinationId)))) {
            // 获取指定区域的相关sku信息
            obtainDestinationInfo(fromCityId, toCityId);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The dialog is dismissed for every message type. The method then returns early when the
        // fragment is detached, so no views are touched after that.
        dismissLoadingDialog();
        // 页面已销毁
        if (getActivity() == null) {
            return true;
        }
        switch (msg.what) {
        case HANDLER_TOAST: {
            // The list's loading state is ended only if a load was in progress. A null obj fails
            // the instanceof check and shows no toast.
            if (listView.isLoading()) {
                listView.loaded();
                footer.setState(0);
            }
            if (msg.obj instanceof String) {
                HSZToast.makeText(getActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        case HANDLER_UPDATE: {
            listView.loaded();
            footer.setState(0);
            DataWrapper wrapper = (DataWrapper)msg.obj;
            // A clearing load replaces the items and scrolls to the top. An appending load adds to
            // the end.
            synchronized (adapterList) {
                // OBTAIN_CLEAR_AND_ADD replaces the list and scrolls to the top. Any other value
                // appends.
                if (wrapper.obtain == OBTAIN_CLEAR_AND_ADD) {
                    adapterList.clear();
                    adapterList.addAll(wrapper.items); // 添加数据
                    adapterList.notifyDataSetChanged(); // 通知数据已经改变
                    listView.setSelection(0); // 设置列表滚到第一个
                } else {
                    adapterList.addAll(wrapper.items);
                    adapterList.notifyDataSetChanged();
                }
                // These are what onFooterLoad and hasNext() use to decide whether to request page
                // + 1.
                adapterList.page = wrapper.page;
                adapterList.nextPage = wrapper.nextPage;
                // Choosing the footer: an empty list shows the empty image, a list with more pages
                // shows the loading footer, and otherwise the end marker is shown.
                if (adapterList.isEmpty()) {
                    setFooterShown(true);
                    showEmptyFooterView();
                } else if (adapterList.hasNext()) {
                    showDefaultFooter();
                    setFooterShown(true);
                } else {
                    showTheEnd();
                }
            }
            // Header visibility is decided only on a first page. With a filter set, the header
            // stays only while it shows destination info (TYPE_DESTINATION).
            if (adapterList.page == 1) {
                if (hasCondition()) { // 已选定条件
                    if (header.getType() != HomeHeaderView.TYPE_DESTINATION) { // 显示状态不为目的地优惠信息，则隐藏Header
                        header.switchHeader(HomeHeaderView.TYPE_HIDE);
                        header.setVisibility(View.GONE);
                    }
                } else {
                    header.setVisibility(View.VISIBLE);
                    header.switchHeader(HomeHeaderView.TYPE_GALLERY);
                }
            }
            break;
        }
        case HANDLER_UPDATE_HEADER: {
            @SuppressWarnings("unchecked")
            List<Picture> pics = (List<Picture>)msg.obj;
            // Pictures from the cache and from the network both arrive here, so the gallery may be
            // filled twice for one call to obtainBanner.
            header.addPictures(pics, true);
            break;
        }
        case HANDLER_UPDATE_DESTINATION: {
            DestinationDetail dest = (DestinationDetail)msg.obj;
            // The destination header is made visible even when a filter is set. On later first
            // pages handleMessage keeps it, because its type is TYPE_DESTINATION.
            header.setVisibility(View.VISIBLE);
            header.switchHeader(HomeHeaderView.TYPE_DESTINATION);
            header.updateDestination(dest, "0".equals(fromCityId)); // 定位城市Id为0时传true，否则传false
            break;
        }
        }
        return true;
    }

    private void showTheEnd() {
        // If the current footer is neither an HSZFooterView nor an ImageView, nothing changes.
        if (listView.getFooterView() instanceof HSZFooterView) {
            listView.removeFooterView(footer);
            listView.setFooterView(endFooter, footerHeight);
        } else if (listView.getFooterView() instanceof ImageView) {
            listView.removeFooterView(imgEmpty);
            listView.setFooterView(endFooter, footerHeight);
        }
    }

    private void showDefaultFooter() {
        // Does nothing when the loading footer is already attached. Otherwise it removes whichever
        // of imgEmpty or endFooter is present and attaches the loading footer.
        if (listView.getFooterView() instanceof HSZFooterView) {
        } else {
            if (listView.getFooterView() instanceof ImageView) {
                listView.removeFooterView(imgEmpty);
            } else {
                listView.removeFooterView(endFooter);
            }
            listView.setFooterView(footer, footerHeight);
        }
    }

    private void showEmptyFooterView() {
        // Returns early when the image is already attached. For example, with footerHeight 50 the
        // empty image gets 300 pixels.
        if (listView.getFooterView() instanceof HSZFooterView) {
            listView.removeFooterView(footer);
        } else if (listView.getFooterView() instanceof ImageView) {
            return;
        } else {
            listView.removeFooterView(endFooter);
        }
        listView.setFooterView(imgEmpty, footerHeight * 6);

    }

    private void setFooterShown(boolean isShown) {
        // When hidden, the loading footer is shrunk to 1 pixel instead of being removed, so it
        // stays attached to the list.
        ViewGroup.LayoutParams params = footer.getLayoutParams();
        params.height = isShown ? footerHeight : 1;
        footer.setLayoutParams(params);
    }

    private class AdapterImpl extends HomeJourneyListAdapter {

        @Override
        public void onFooterLoad() {
            // No request is made once hasNext() is false. For example, after page 3 has loaded, a
            // footer load requests page 4 in appending mode.
            if (hasNext()) {
                footer.setState(2);
                obtainData(page + 1, OBTAIN_ADD);
            }
        }
    }

    /**
     * true表示已选择任意一个筛选条件
     */
    private boolean hasCondition() {
        // fromCityId is not checked, so a change of location alone never counts as a filter. For
        // example, priceId "3" with the other three ids at "0" returns true.
        return !("0".equals(toCityId) && "0".equals(priceId) && "0".equals(daysId) && "0".equals(dateId));
    }

    public static void updateCache(String cacheName, String content) {
        // The timestamp is stored in seconds, not milliseconds.
        Cache.insert(new Cache(cacheName, content, System.currentTimeMillis() / 1000), App.DB);
    }

    /**
     * 设置 顶部 筛选按钮是否有数据的状态显示
     * 
     * @param haveData
     */
    public void setTitleHaveData(boolean haveData) {
        // Only the left drawable changes, so the text of the button is left as it is.
        if (haveData) { // true表示筛选数据不为空
            btnTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_title_filter_click, 0, 0, 0);
        } else { // 为false则显示默认状态。
            btnTitleRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_home_title_filter, 0, 0, 0);
        }
    }

    /**
     * 需要从筛选界面调用此方法，令所有的筛选数据都更新
     */
    public void updateFilterMessage() {
        // Copies every id from the shared filter, including the from-city ids. A location set
        // earlier by updateLocation is therefore overwritten with the filter's values.
        if (FLIGHT_FILTER_MSG != null) {
            toCityId = FLIGHT_FILTER_MSG.getDestinationId();
            fromCityId = String.valueOf(FLIGHT_FILTER_MSG.getFromCityId());
            fromCityAreaId = String.valueOf(FLIGHT_FILTER_MSG.getFromCityAreaId());
            priceId = String.valueOf(FLIGHT_FILTER_MSG.getBudgetId());
            daysId = String.valueOf(FLIGHT_FILTER_MSG.getTravelDaysId());
            dateId = String.valueOf(FLIGHT_FILTER_MSG.getFestivalid());
        }
        // 目的地筛选更新 CompoundDrawables
        if ("areaId-0".equals(FLIGHT_FILTER_MSG.getDestinationId())
                || "0".equals(FLIGHT_FILTER_MSG.getDestinationId())) {
            btnFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_default, 0);
            btnFilterDestination.setText("");
        } else {
            btnFilterDestination.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_add_choose, 0);
            btnFilterDestination.setText(FLIGHT_FILTER_MSG.getDestinationName());
        }

        // 价格筛选更新 CompoundDrawables
        if (FLIGHT_FILTER_MSG.getBudgetId() == 0) {
            btnFilterPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_default, 0);
            btnFilterPrice.setText("");
        } else if (FLIGHT_FILTER_MSG.getBudgetId() == App.DATA_FROM_USER_INPUT) {
            btnFilterPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_add_choose, 0);
            // A budget of DATA_FROM_USER_INPUT shows its name on two lines. For example, "1000-3000"
            // becomes "1000\n3000".
            btnFilterPrice.setText(FLIGHT_FILTER_MSG.getBudgetName().replace("-", "\n"));
        } else {
            btnFilterPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_add_choose, 0);
            btnFilterPrice.setText(FLIGHT_FILTER_MSG.getBudgetName());
        }
        // 天数筛选更新 CompoundDrawables
        if (FLIGHT_FILTER_MSG.getTravelDaysId() == 0) {
            btnFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_default, 0);
            btnFilterDays.setText("");
        } else {
            btnFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_add_choose, 0);
            btnFilterDays.setText(FLIGHT_FILTER_MSG.getTravelDaysName());
        }

        // 节假日更新 CompoundDrawables
        String festivalId = FLIGHT_FILTER_MSG.getFestivalid();
        if ("0".equals(festivalId)) {
            btnFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_default, 0);
            btnFilterStartTime.setText("");
        } else if (String.valueOf(App.DATA_FROM_USER_INPUT).equals(festivalId)) { // 自定义选项，显示出行日期范围
            btnFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_add_choose, 0);
            String startTime = FLIGHT_FILTER_MSG.getTravelStartTime();
            String endTime = FLIGHT_FILTER_MSG.getTravelEndTime();
            try {
                // Both dates set: one date if they are equal, otherwise two lines. Only a start
                // date gives ">" plus the date, and only an end date gives "<" plus the date. If
                // neither date is set, the text is not changed. A parse failure is printed and the
                // previous text remains.
                if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !"0".equals(startTime)
                        && !"0".equals(endTime)) { // 有开始时间结束时间。
                    if (startTime.equals(endTime)) { // 开始时间与结束时间相同。
                        btnFilterStartTime.setText(App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(startTime)));
                    } else {
                        btnFilterStartTime.setText(App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(startTime))
                                + "\n" + App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(endTime)));
                    }
                } else if (!TextUtils.isEmpty(startTime) && !"0".equals(startTime)) { // 只有开始时间区间
                    btnFilterStartTime.setText(">" + App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(startTime)));
                } else if (!TextUtils.isEmpty(endTime) && !"0".equals(endTime)) { // 只有结束区间
                    btnFilterStartTime.setText("<" + App.MM_DD_FORMAT.format(App.YYYY_MM_DD_FORMAT.parse(endTime)));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else { // 节假日类型
            btnFilterStartTime.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_add_choose, 0);
            btnFilterStartTime.setText(FLIGHT_FILTER_MSG.getFestivalName());
        }
        // Runs last so that any sort arrow replaces the price or days icon set above.
        updateOrderMessage(); // 更新排序UI
    }

    private void updateOrderMessage() {
        // Nothing changes unless an order id is set. A "price" or "days" order type replaces that
        // button's icon with the ascending arrow for "asc" and the descending arrow for any other
        // sort value. Other order types leave both buttons alone.
        if (FLIGHT_FILTER_MSG != null && FLIGHT_FILTER_MSG.getOrderId() != null) {
            if ("price".equals(FLIGHT_FILTER_MSG.getOrderType())) { // 对价格排序需要设置
                if ("asc".equals(FLIGHT_FILTER_MSG.getOrderSort())) {
                    btnFilterPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_order_asc, 0);
                } else {
                    btnFilterPrice.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_order_dasc, 0);
                }
            } else if ("days".equals(FLIGHT_FILTER_MSG.getOrderType())) { // 对天数排序
                if ("asc".equals(FLIGHT_FILTER_MSG.getOrderSort())) {
                    btnFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_order_asc, 0);
                } else {
                    btnFilterDays.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.home_filter_order_dasc, 0);
                }
            }
        }
    }

    /**
     * @param fromCityId
     * @param toCityId
     * @return void
     */
    public void obtainDestinationInfo(final String fromCityId, final String toCityId) {

        // The header is first hidden or set to the gallery according to hasCondition. The
        // destination message posted below switches it to TYPE_DESTINATION.
        if (hasCondition()) {
            header.setVisibility(View.GONE);
            header.switchHeader(HomeHeaderView.TYPE_HIDE);
        } else {
            header.setVisibility(View.VISIBLE);
            header.switchHeader(HomeHeaderView.TYPE_GALLERY);
        }

        // Cached details are keyed per from-city and destination pair and posted first, so the
        // header can fill before the request returns.
        if (Cache.contains(DefaultParams.getCacheDestinationTag(fromCityId, toCityId), App.DB)) {
            Cache cache = Cache.findById(DefaultParams.getCacheDestinationTag(fromCityId, toCityId), App.DB);
            if (cache != null) {
                try {
                    DestinationDetail dest = new DestinationDetail(new JSONObject(cache.getContent()));
                    handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_DESTINATION, dest));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Without a network only a toast is shown. The cached details posted above stay on screen.
        if (!App.PHONE.isNetworkAvailable()) {
            HSZToast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
        } else {
            // req is shared with obtainBanner and is set back to null by each callback.
            req = HTTP.obtainDestinationInfo(fromCityId, toCityId, new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // The raw response is cached under the same pair key that is read above.
                        HomeFragment.updateCache(DefaultParams.getCacheDestinationTag(fromCityId, toCityId), data.toString());
                        JSONObject json = (JSONObject)data;
                        DestinationDetail dest = new DestinationDetail(json);
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_DESTINATION, dest));
                        req = null;

                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                                getString(R.string.err_obtain_data)));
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
                    if (result != null && result.getException() != null) {
                        ELog.e(result.getException());
                    }
                    req = null;
                }
            });
            // The request runs on App.THREAD, and its callbacks reach views only through the
            // handler.
            App.THREAD.execute(req);
        }
    }

    public void obtainBanner() {

        // The cached banner is posted first, and the network result then fills the header again.
        if (Cache.contains("home_ban", App.DB)) {
            final Cache cache = Cache.findById("home_ban", App.DB);
            try {
                final List<Picture> pics = bannerJson2data(new JSONObject(cache.getContent()));
                handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_HEADER, pics));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!App.PHONE.isNetworkAvailable()) {
            HSZToast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
        } else {
            req = HTTP.obtainHomeBannerData(new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        // The response is cached before it is parsed. A JSONException is only
                        // printed, with no toast.
                        HomeFragment.updateCache("home_ban", data.toString());
                        JSONObject obj = (JSONObject)data;
                        List<Picture> pics = bannerJson2data(obj);
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE_HEADER, pics));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                protected void onError(int code, String msg, String debugInfo) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
                    // The server message is sent as the toast text. handleMessage skips it if it
                    // is null.
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                    req = null;
                }

                @Override
                protected void onException(ExceptionHttpResult result) {
                    if (result != null && result.getException() != null) {
                        ELog.e(result.getException());
                    }
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                            getString(R.string.err_obtain_data)));
                    req = null;
                }
            });
            App.THREAD.execute(req);
        }
    }

    /**
     * @param obj
     * @return List<Picture>
     */
    private List<Picture> bannerJson2data(JSONObject obj) throws JSONException {
        List<Picture> pics = new LinkedList<Picture>();
        // The "baokuan" object becomes the first Picture with 1, and each topicList entry follows
        // with 0. For example, three topics give four pictures. A missing key throws JSONException
        // to the caller.
        JSONObject jsonBaokuan = obj.getJSONObject("baokuan");

        pics.add(new Picture(jsonBaokuan, 1));

        JSONArray array = obj.getJSONArray("topicList");
        if (array.length() == 0) { // topicList为空列表
            return pics;
        }
        for (int i = 0; i < array.length(); i++) {
            pics.add(new Picture(array.getJSONObject(i), 0));
        }
        return pics;
    }

    /**
     * @param page
     * @param obtain
     *            OBTAIN_ADD or OBTAIN_CLEAR_AND_ADD
     */
    public void obtainData(final int page, final int obtain) {
        // Without a network no request is made. The footer state is set back to 0 so a footer load
        // can be triggered again.
        if (!App.PHONE.isNetworkAvailable()) {
            HSZToast.makeText(getActivity(), R.string.err_network, Toast.LENGTH_SHORT).show();
            footer.setState(0);
        } else {
            // The loading dialog is used only for page 1. Later pages rely on the footer's loading
            // state.
            if (page == 1) {
                if (dialogLoading != null && !dialogLoading.isShowing()) dialogLoading.show();
            }
            // The previous list request is closed before it is replaced, so only the newest page
            // request is kept in reqList.
            if (reqList != null) {
                reqList.close();
            }

            reqList = HTTP.obtainProductList(FLIGHT_FILTER_MSG, page, new JsonHttpResponse() {

                @Override
                protected void onComplete(Object data) {
                    ELog.i(data.toString());
                    try {
                        JSONObject json = (JSONObject)data;
                        // nextPage arrives as a string. A non-numeric value throws
                        // NumberFormatException, which the catch below turns into an error toast.
                        int nextPage = Integer.parseInt(json.getString("nextPage"));
                        ArrayList<SimpleJourney> tmp = json2data(json.getJSONArray("line"), obtain);
                        handler.sendMessage(handler.obtainMessage(HANDLER_UPDATE, new DataWrapper(
                                page, nextPage, obtain, tmp)));

                        // Only an unfiltered first page is cached, because updateData shows that
                        // cache only when no filter is set.
                        if (page == 1 && !hasCondition()) { // 无任何筛选条件时记录缓存
                            SimpleJourney.updateCache("home_list", json.getJSONArray("line").toString());
                        }

                        reqList = null;
                    } catch (Exception e) {
                        ELog.e(e);
                        e.printStackTrace();
                        handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                                getString(R.string.err_obtain_data)));
                        reqList = null;
                    }
                }

                @Override
                protected void onError(int code, String msg, String debugInfo) {
                    ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + debugInfo);
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                    reqList = null;
                }

                @Override
                protected void onException(ExceptionHttpResult result) {
                    if (result != null && result.getException() != null) {
                        ELog.e(result.getException());
                    }
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
                            getString(R.string.err_obtain_data)));
                    reqList = null;
                }
            });
            App.THREAD.execute(reqList);
        }
    }

    /**
     * @param jsonData
     * @param obtain
     *            OBTAIN_ADD or OBTAIN_CLEAR_AND_ADD
     * @return ArrayList<SimpleJourney>
     * @throws JSONException
     */
    private ArrayList<SimpleJourney> json2data(JSONArray jsonData, int obtain) throws JSONException {
        // A clearing load starts the blank-row and rank-1 tracking again. An appending load
        // continues from the previous page's flags.
        if (obtain == OBTAIN_CLEAR_AND_ADD) {
            hasRecommend = false;
            hasStrict = false;
        }
        int count = jsonData.length();
        ArrayList<SimpleJourney> tmp = new ArrayList<SimpleJourney>(count);

        for (int i = 0; i < count; i++) {
            JSONObject json = jsonData.getJSONObject(i);
            SimpleJourney item = new SimpleJourney(json);
            ELog.i("Item:" + item.getFromCity() + " - " + item.getToCity() + " Rank:" + item.getRank());
            // When a filter is set, one blank SimpleJourney is inserted before the first item
            // whose rank is not 1. For example, ranks [1,1,2,3] become [1,1,blank,2,3] and ranks
            // [2,3] become [blank,2,3]. Without a filter no blank row is added.
            if (hasCondition() && !hasRecommend && item.getRank() != 1) {
                hasRecommend = true;
                tmp.add(new SimpleJourney());
                ELog.i("Add Empty");
            }
            tmp.add(item);
            if (!hasStrict && item.getRank() == 1) {
                hasStrict = true;
            }
        }
        ELog.w("hasStrict:" + hasStrict + " hasRecommend:" + hasRecommend);
        return tmp;
    }

    /**
     * Carries one loaded page from a network callback or the cache to handleMessage. The obtain
     * field decides there between replacing and appending.
     */
    protected class DataWrapper {

        int page;

        int nextPage;

        int obtain;

        ArrayList<SimpleJourney> items;

        public DataWrapper(int page, int nextPage, int obtain, ArrayList<SimpleJourney> items) {
            this.page = page;
            this.nextPage = nextPage;
            this.obtain = obtain;
            this.items = items;
        }
    }

}
