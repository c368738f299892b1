/*
 * A filter panel for the home screen, shown and hidden as a floating view through a
 * FloatViewHostController. Each filter row opens TravelTypeOptionActivity for a result, passing a
 * request code and the current choice read from the shared static HomeFragment.FLIGHT_FILTER_MSG.
 * onActivityResult writes the picked value back into that shared object and into the row's label
 * at the same time. Reset clears the shared filter and OK applies it; both then refresh the home
 * fragment and hide the panel. show() redraws every label from the shared filter through update().
 * Because a View gets no activity results by itself, onActivityResult only runs if the hosting
 * side forwards results to it.
 */
package com.ixrivel.tehui.home.condition;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.FloatViewController;
import com.ixrivel.tehui.FloatViewHostController;
import com.ixrivel.tehui.TravelTypeOptionActivity;
import com.ixrivel.tehui.home.HomeFragment;

import java.util.ArrayList;

public class FilterDetailView extends FrameLayout implements View.OnClickListener,
		FloatViewController {
	/**
	 * Request codes for startActivityForResult, one per filter row. onActivityResult switches on
	 * them to know which filter a returned result belongs to, so each value must stay distinct
	 * (100 to 109 here).
	 */
	private final int REQUEST_LOCATION = 100; // 出发点
	private final int REQUEST_DESTINATION = 101; // 目的地
	private final int REQUEST_BUDGET = 102; // 预算
	private final int REQUEST_TRAVLE_DAYS = 103; // 出行天数
	private final int REQUEST_TRAVEL_START_TIME = 104; // 出发时间
	private final int REQUEST_ORDER = 105; // 排序
	private final int REQUEST_HOTEL_STAR = 106; // 酒店星级
	private final int REQUEST_FLIGHT = 107; //班次
	private final int REQUEST_TRIP_TYPE = 108; //旅游玩法
	private final int REQUEST_MORE = 109; //更多
	
	
	/**
	 * Optional. The reset and OK branches skip every fragment call when this is null.
	 */
	private HomeFragment fragHome;
	
	/**
	 * Used to hide the panel after reset or OK. It is dereferenced without a null check, so
	 * setHost must be called before either button can be clicked.
	 */
	protected FloatViewHostController host;
	
	/**
	 * Flags reported through FloatViewController. show() sets both to true, hide() sets showing to
	 * false and leaves playing true, and setPlaying is the only other way playing changes.
	 */
	protected boolean showing, playing;
	
	/**
	 * Cast to Activity whenever an option screen is started, so this view must be built with an
	 * Activity context.
	 */
	protected Context context;
	/**
	 * inflate with a parent and attachToRoot true returns that parent, so root is this FrameLayout
	 * itself.
	 */
	protected View root;
	
	private ImageView imgLocation;
	private TextView txtLocation;
	
	private TextView btnReset;
	private TextView btnOk;
	
	private LinearLayout containerDestination;
	private LinearLayout containerPrice;
	private LinearLayout containerTravelDays;
	private LinearLayout containerStartTime;
	private LinearLayout containerOrder;
	
	private LinearLayout containerHotelStar;
	private LinearLayout containerTraffic;
	private LinearLayout containerTripType;
	private LinearLayout containerMore;
	
	private TextView txtDestination;
	private TextView txtPrice;
	private TextView txtTravelDays;
	private TextView txtStartTime;
	private TextView txtOrder;
	
	private TextView txtHotelStar;
	private TextView txtTraffic;
	private TextView txtTripType;
	private TextView txtMore;
	
	

	/**
	 * Inflates the layout, then looks up every label and container and registers this view as
	 * their click listener. Each id must exist in view_home_filter_all, or findViewById returns
	 * null and the setOnClickListener calls below throw. The listener is set on the containers
	 * rather than on the inner labels, and those container views are what onClick compares
	 * against.
	 */
	public FilterDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = inflater.inflate(
				R.layout.view_home_filter_all, this, true);
		
		imgLocation = (ImageView) findViewById(R.id.location_icon);
		txtLocation = (TextView) findViewById(R.id.filter_location);
		
		btnReset = (TextView) findViewById(R.id.filter_reset);
		btnOk = (TextView) findViewById(R.id.filter_ok);
		
		containerDestination = (LinearLayout) findViewById(R.id.container_filter_destination);
		containerPrice = (LinearLayout) findViewById(R.id.container_filter_price);
		containerTravelDays = (LinearLayout) findViewById(R.id.container_filter_travel_days);
		containerStartTime = (LinearLayout) findViewById(R.id.container_filter_start_time);
		containerOrder = (LinearLayout) findViewById(R.id.container_order);
		containerHotelStar = (LinearLayout) findViewById(R.id.container_filter_hotel_star);
		containerTraffic = (LinearLayout) findViewById(R.id.container_filter_traffic);
		containerTripType = (LinearLayout) findViewById(R.id.container_filter_journey_type);
		containerMore = (LinearLayout) findViewById(R.id.container_filter_more);
				
		txtDestination = (TextView) findViewById(R.id.filter_detail_destination);
		txtPrice = (TextView) findViewById(R.id.filter_detail_price);
		txtTravelDays = (TextView) findViewById(R.id.filter_travel_days);
		txtStartTime = (TextView) findViewById(R.id.filter_start_time);
		txtOrder = (TextView) findViewById(R.id.order);
		
		txtHotelStar = (TextView) findViewById(R.id.filter_hotel_star);
		txtTraffic = (TextView) findViewById(R.id.filter_traffic);
		txtTripType = (TextView) findViewById(R.id.filter_journey_type);
		txtMore = (TextView) findViewById(R.id.filter_more);
		
		imgLocation.setOnClickListener(this);
		txtLocation.setOnClickListener(this);
		
		btnReset.setOnClickListener(this);
		btnOk.setOnClickListener(this);
		
		containerDestination.setOnClickListener(this);
		containerPrice.setOnClickListener(this);
		containerTravelDays.setOnClickListener(this);
		containerStartTime.setOnClickListener(this);
		containerOrder.setOnClickListener(this);
		containerHotelStar.setOnClickListener(this);
		containerTraffic.setOnClickListener(this);
		containerTripType.setOnClickListener(this);
		containerMore.setOnClickListener(this);
	}

	/**
	 * Delegates with no attributes and a defStyle of 0.
	 */
	public FilterDetailView(Context context) {
		this(context, null, 0);
	}

	/**
	 * Delegates with a defStyle of 0.
	 */
	public FilterDetailView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Fragment told about reset and OK. Without it the panel still updates the shared filter but
	 * nothing reloads.
	 */
	public void setHostFragment(HomeFragment homeFragment) {
		this.fragHome = homeFragment;
	}
	
	/**
	 * Matches the clicked view by reference. Each filter branch passes the row's current value
	 * from the shared filter so the option screen can start on it, and the type of that value
	 * picks the openOptionActivity overload.
	 */
	@Override
	public void onClick(View v) {
		if (v==txtLocation||v == imgLocation) {
			//出发点
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_LOCATION, REQUEST_LOCATION, HomeFragment.FLIGHT_FILTER_MSG.getFromCityId());
		} else if (v == btnReset) {
			//重置
			HomeFragment.FLIGHT_FILTER_MSG.clearMsg();
			// clearMsg runs before these calls so the fragment reads the already cleared filter
			// when it rebuilds its title, banner and list.
			if(fragHome != null){
				fragHome.setTitleHaveData(false);
				fragHome.obtainBanner(); 
				fragHome.updateFilterMessage();
				// Called with 1 and OBTAIN_CLEAR_AND_ADD, exactly as the OK branch does.
				fragHome.obtainData(1, fragHome.OBTAIN_CLEAR_AND_ADD);
			}
			// Redraws all labels from the cleared filter. This must happen after clearMsg, or the
			// old selections would stay on screen.
			update();
			host.hideFloatView();
		} else if (v == btnOk) {
			//确定
			if(fragHome != null){
				// The title flag follows isModify(). The banner gets the destination id as-is,
				// plus the from-city id and destination id turned into strings with
				// String.valueOf.
				fragHome.setTitleHaveData(HomeFragment.FLIGHT_FILTER_MSG.isModify());
				fragHome.updateBanner(HomeFragment.FLIGHT_FILTER_MSG.getDestinationId(), 
						String.valueOf(HomeFragment.FLIGHT_FILTER_MSG.getFromCityId()),
						String.valueOf(HomeFragment.FLIGHT_FILTER_MSG.getDestinationId()));
				fragHome.updateFilterMessage();
				fragHome.obtainData(1, fragHome.OBTAIN_CLEAR_AND_ADD);
			}
			host.hideFloatView();
		} else if (v == containerDestination) {
			//目的地
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_DESTINATION, REQUEST_DESTINATION, HomeFragment.FLIGHT_FILTER_MSG.getDestinationId());
		} else if (v == containerPrice) {
			//预算
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_BUDGET_DETAIL, REQUEST_BUDGET, HomeFragment.FLIGHT_FILTER_MSG.getBudgetId());
		}else if (v == containerTravelDays) {
			//出行天数
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_TRAVLE_DAYS_DETAIL, REQUEST_TRAVLE_DAYS, HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysId());
		}else if (v == containerStartTime) {
			//出发时间
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_FESTIVAL_DETAIL, REQUEST_TRAVEL_START_TIME, HomeFragment.FLIGHT_FILTER_MSG.getFestivalid(),HomeFragment.FLIGHT_FILTER_MSG.getTravelStartTime(),
					HomeFragment.FLIGHT_FILTER_MSG.getTravelEndTime());
		}else if (v == containerOrder) {
			//排序
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_ORDER, REQUEST_ORDER, HomeFragment.FLIGHT_FILTER_MSG.getOrderId());
		} else if (v == containerHotelStar) {
			//酒店星级
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_HOTEL_STAR, REQUEST_HOTEL_STAR, HomeFragment.FLIGHT_FILTER_MSG.getHotelStarData());
		} else if (v == containerTraffic) {
			//交通
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_FLIGHT, REQUEST_FLIGHT, HomeFragment.FLIGHT_FILTER_MSG.getFlightData());
		} else if (v == containerTripType) {
			//旅游玩法
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_TRIP_TYPE, REQUEST_TRIP_TYPE, HomeFragment.FLIGHT_FILTER_MSG.getTripTypeData());
		} else if (v == containerMore) {
			//更多
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_MORE, REQUEST_MORE, HomeFragment.FLIGHT_FILTER_MSG.getMoreData());
		}
	}
	
	/**
	 * Only RESULT_OK results are handled, so cancelling an option screen leaves both the filter
	 * and the labels untouched. On RESULT_OK the data intent is read without a null check, so the
	 * option screen must always set a result intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_LOCATION://出发点Location
				// The "result" extra holds the chosen FromCity. A null extra leaves the starting
				// point unchanged.
				FromCity currentCity = data.getParcelableExtra("result");
				if(currentCity != null){
					HomeFragment.FLIGHT_FILTER_MSG.setFromCityId(currentCity.getId());
					HomeFragment.FLIGHT_FILTER_MSG.setFromCityAreaId(currentCity.getAreaId());
					HomeFragment.FLIGHT_FILTER_MSG.setFromCityName(currentCity.getCity());
					txtLocation.setText(currentCity.getCity());
				}
				break;
			case REQUEST_DESTINATION: //目的地
				DestinationItem currentDes = data.getParcelableExtra("result");
				if(currentDes != null){
					HomeFragment.FLIGHT_FILTER_MSG.setDestinationId(currentDes.getId());
					// "areaId-0" and "0" both mean no particular destination. The id is still
					// stored, but the name and label are set to empty, matching the same test in
					// update().
					if("areaId-0".equals(currentDes.getId()) || "0".equals(currentDes.getId())){
						HomeFragment.FLIGHT_FILTER_MSG.setDestinationName("");
						txtDestination.setText("");
					 }else{
						txtDestination.setText(currentDes.getChineseName());
						HomeFragment.FLIGHT_FILTER_MSG.setDestinationName(currentDes.getChineseName());
					 }
				}
				break;
			case REQUEST_BUDGET: //预算
				// An index of DATA_FROM_USER_INPUT means a custom range was entered. Any other index
				// means a preset item was picked and comes back in "result". Budget reads the same
				// range extra keys as travel days.
				int flag = data.getIntExtra("index", -1);
				// -1 marks a missing bound. For example, min 500 and max -1 store the string id
				// "500-" and show ">500", while min -1 and max 2000 store "-2000" and show
				// "<2000".
				if(flag == App.DATA_FROM_USER_INPUT){
					int min = data.getIntExtra("result_travel_min_days", -1);
					int max = data.getIntExtra("result_travel_max_days", -1);
					HomeFragment.FLIGHT_FILTER_MSG.setBudgetId(App.DATA_FROM_USER_INPUT);
					HomeFragment.FLIGHT_FILTER_MSG.setBudgetMin(min);
					HomeFragment.FLIGHT_FILTER_MSG.setBudgetMax(max);
					String value = (min == -1 ? "" : String.valueOf(min)) + "-" + (max == -1 ? "" : String.valueOf(max));
					HomeFragment.FLIGHT_FILTER_MSG.setBudgetStrId(value);
					if(min != -1 && max != -1){
						txtPrice.setText(value);
						HomeFragment.FLIGHT_FILTER_MSG.setBudgetName(value);
					}else{
						if(min == -1){
							txtPrice.setText("<"+max);
							HomeFragment.FLIGHT_FILTER_MSG.setBudgetName("<"+max);
						}else if(max == -1){
							txtPrice.setText(">"+min);
							HomeFragment.FLIGHT_FILTER_MSG.setBudgetName(">"+min);
						}
					}
				}else{
					// Preset budget: an id of 0 means no budget, so the name and label are cleared
					// instead of showing the item's value.
					DataItem currentBudget = data.getParcelableExtra("result");
					if(currentBudget != null){
						HomeFragment.FLIGHT_FILTER_MSG.setBudgetId(currentBudget.getId());
						if (currentBudget.getId() == 0){
							HomeFragment.FLIGHT_FILTER_MSG.setBudgetName("");
							txtPrice.setText("");
						}else{
							HomeFragment.FLIGHT_FILTER_MSG.setBudgetName(currentBudget.getValue());
							txtPrice.setText(currentBudget.getValue());
						}
					}
				}
				break;
			// Same shape as the budget case, but the labels carry resource suffixes. For example,
			// min 3 and max 3 show "3" plus R.string.tian, min 3 and max 5 show "3-5" plus tian,
			// and a single bound uses day_below or day_above.
			case REQUEST_TRAVLE_DAYS: //出行天数
				flag = data.getIntExtra("index", -1);
				if(flag == App.DATA_FROM_USER_INPUT){
					int min = data.getIntExtra("result_travel_min_days", -1);
					int max = data.getIntExtra("result_travel_max_days", -1);
					HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysId(App.DATA_FROM_USER_INPUT);
					HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysMin(min);
					HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysMax(max);
					String value = (min == -1 ? "" : String.valueOf(min)) + "-" + (max == -1 ? "" : String.valueOf(max));
					HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysStrId(value);
					if(min != -1 && max != -1 && (min == max)){
						txtTravelDays.setText(min+getResources().getString(R.string.tian));
						HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysName(min+getResources().getString(R.string.tian));
					}else if(min != -1 && max != -1){
						txtTravelDays.setText(value+getResources().getString(R.string.tian));
						HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysName(value+getResources().getString(R.string.tian));
					}else{
						if(min == -1){
							txtTravelDays.setText(max+getResources().getString(R.string.day_below));
							HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysName(max+getResources().getString(R.string.day_below));
						}else if(max == -1){
							txtTravelDays.setText(min+getResources().getString(R.string.day_above));
							HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysName(min+getResources().getString(R.string.day_above));
						}
					}
					
				}else{
					DataItem currentDays = data.getParcelableExtra("result");
					if(currentDays != null){
						HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysId(currentDays.getId());
						if (currentDays.getId() == 0){
							HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysName("");
							txtTravelDays.setText("");
						}else{
							HomeFragment.FLIGHT_FILTER_MSG.setTravelDaysName(currentDays.getValue());
							txtTravelDays.setText(currentDays.getValue());
						}
					}
				}
				break;
			case REQUEST_TRAVEL_START_TIME: //出发时间
				flag = data.getIntExtra("index", -1);
				if(flag == App.DATA_FROM_USER_INPUT){
					// An empty string or "0" counts as no date at both ends of the range.
					String startTime = data.getStringExtra("data_selected_start_time");
					String endTime = data.getStringExtra("data_selected_end_time");
					// The custom date range is marked by storing the festival id as the string of
					// DATA_FROM_USER_INPUT.
					HomeFragment.FLIGHT_FILTER_MSG.setFestivalid(String.valueOf(App.DATA_FROM_USER_INPUT));
					HomeFragment.FLIGHT_FILTER_MSG.setTravelStartTime(startTime);
					HomeFragment.FLIGHT_FILTER_MSG.setTravelEndTime(endTime);
					// Two dates use the text_micro size, and one-sided ranges use text_small.
					// update() applies the same rule when redrawing, so both places must change
					// together.
					if(!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime) && !"0".equals(startTime) && !"0".equals(endTime)){
						if(startTime.equals(endTime)){
							txtStartTime.setText(startTime);
							txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_micro));
							HomeFragment.FLIGHT_FILTER_MSG.setFestivalName(startTime);
						}else{
							txtStartTime.setText(startTime+"至"+endTime);
							txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_micro));
							HomeFragment.FLIGHT_FILTER_MSG.setFestivalName(startTime+"至"+endTime);
						}
					}else if(!TextUtils.isEmpty(startTime) && !"0".equals(startTime)){
						// The label shows a ">" prefix, but the stored festival name keeps only
						// the bare date. update() redraws from that name, so the prefix does not
						// survive a redraw. The "<" case below behaves the same way.
						txtStartTime.setText(">"+startTime);
						txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_small));
						HomeFragment.FLIGHT_FILTER_MSG.setFestivalName(startTime);
					}else if(!TextUtils.isEmpty(endTime) && !"0".equals(endTime)){
						txtStartTime.setText("<"+endTime);
						txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_small));
						HomeFragment.FLIGHT_FILTER_MSG.setFestivalName(endTime);
					}
				}else{
					
					// "result" holds the picked Festival.
					Festival currentFestival = data.getParcelableExtra("result");
					if(currentFestival != null){
						HomeFragment.FLIGHT_FILTER_MSG.setFestivalid(currentFestival.getId());
						// A festival replaces a custom date range: its dates and small label size go.
						HomeFragment.FLIGHT_FILTER_MSG.setTravelStartTime("0");
						HomeFragment.FLIGHT_FILTER_MSG.setTravelEndTime("0");
						txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_small));
						// The short value is preferred whenever it is non-empty, and the full
						// value is the fallback.
						if (!TextUtils.isEmpty(currentFestival.getShortVaule())) {
							txtStartTime.setText(currentFestival.getShortVaule());
							HomeFragment.FLIGHT_FILTER_MSG.setFestivalName(currentFestival.getShortVaule());
						} else{
							HomeFragment.FLIGHT_FILTER_MSG.setFestivalName(currentFestival.getValue());
							txtStartTime.setText(currentFestival.getValue());
						}
					}
				}
				
				break;
			case REQUEST_ORDER: //排序
				// Stores the id, display name, type and sort of the chosen order. The order id and
				// name are what update() later reads back.
				OrderData currentOrder = data.getParcelableExtra("result");
				if(currentOrder != null){
					HomeFragment.FLIGHT_FILTER_MSG.setOrderId(currentOrder.getId());
					HomeFragment.FLIGHT_FILTER_MSG.setOrderName(currentOrder.getValue());
					HomeFragment.FLIGHT_FILTER_MSG.setOrderType(currentOrder.getType());
					HomeFragment.FLIGHT_FILTER_MSG.setOrderSort(currentOrder.getOrder());
					txtOrder.setText(currentOrder.getValue());
				}
				break;
			case REQUEST_HOTEL_STAR: //酒店星级
				// A null list leaves the selection as it was. Otherwise the old list is cleared,
				// replaced by the returned one, and the label is rebuilt through
				// getHotelStarDataBuilder(). Traffic and trip type below follow the same steps.
				ArrayList<DataItem> currentHotelStarList = data.getParcelableArrayListExtra("result");
				if(currentHotelStarList != null){
					HomeFragment.FLIGHT_FILTER_MSG.getHotelStarData().clear();
					HomeFragment.FLIGHT_FILTER_MSG.setHotelStarData(currentHotelStarList);
					txtHotelStar.setText(HomeFragment.FLIGHT_FILTER_MSG.getHotelStarDataBuilder());
				}
				break;
			case REQUEST_FLIGHT: //班次
				ArrayList<DataItem> currentFlightList = data.getParcelableArrayListExtra("result");
				if(currentFlightList != null){
					HomeFragment.FLIGHT_FILTER_MSG.getFlightData().clear();
					HomeFragment.FLIGHT_FILTER_MSG.setFlightData(currentFlightList);
					txtTraffic.setText(HomeFragment.FLIGHT_FILTER_MSG.getFlightDataBuilder());
				}
				break;
			case REQUEST_TRIP_TYPE: //旅游玩法
				ArrayList<DataItem> currentTripTypeList = data.getParcelableArrayListExtra("result");
				if(currentTripTypeList != null){
					HomeFragment.FLIGHT_FILTER_MSG.getTripTypeData().clear();
					HomeFragment.FLIGHT_FILTER_MSG.setTripTypeData(currentTripTypeList);
					txtTripType.setText(HomeFragment.FLIGHT_FILTER_MSG.getTripTypeDataBuilder());
				}
				break;
			case REQUEST_MORE: //更多
				ArrayList<DataItem> currentMoreList = data.getParcelableArrayListExtra("result");
				// Unlike the other list filters, an empty or null result clears this selection and
				// its label, so returning nothing removes every "more" choice.
				if(currentMoreList != null && currentMoreList.size() > 0){
					HomeFragment.FLIGHT_FILTER_MSG.getMoreData().clear();
					HomeFragment.FLIGHT_FILTER_MSG.setMoreData(currentMoreList);
					txtMore.setText(HomeFragment.FLIGHT_FILTER_MSG.getMoreDataBuilder());
				}else{
					HomeFragment.FLIGHT_FILTER_MSG.getMoreData().clear();
					txtMore.setText("");
				}
				break;
			}
		}
	}
	
	/**
	 * Every overload starts TravelTypeOptionActivity for a result. The "data" extra carries which
	 * option screen to show, and the current choice goes under a key chosen by its type. This
	 * overload passes an int under "data_selected_id". The result goes to the Activity behind
	 * context, which must hand it back to onActivityResult along with the same request code.
	 */
	private void openOptionActivity(int activityFlag, int requestCode, int selectedId){
		Intent intent = new Intent(context, TravelTypeOptionActivity.class);
		intent.putExtra("data", activityFlag);
		intent.putExtra("data_selected_id", selectedId);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Passes a string selection under "data_selected_str".
	 */
	private void openOptionActivity(int activityFlag, int requestCode, String selectedId){
		Intent intent = new Intent(context, TravelTypeOptionActivity.class);
		intent.putExtra("data", activityFlag);
		intent.putExtra("data_selected_str", selectedId);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Used for the travel start time. It passes the festival id plus the current custom start and
	 * end dates, so the option screen can show either kind of selection.
	 */
	private void openOptionActivity(int activityFlag, int requestCode, String selectedId, String startTime, String endTime){
		Intent intent = new Intent(context, TravelTypeOptionActivity.class);
		intent.putExtra("data", activityFlag);
		intent.putExtra("data_selected_str", selectedId);
		intent.putExtra("data_selected_start_time", startTime);
		intent.putExtra("data_selected_end_time", endTime);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Multi-select rows pass their current list under "data_selected_favour_list".
	 */
	private void openOptionActivity(int activityFlag, int requestCode, ArrayList<DataItem> selectedData){
		Intent intent = new Intent(context, TravelTypeOptionActivity.class);
		intent.putExtra("data", activityFlag);
		intent.putParcelableArrayListExtra("data_selected_favour_list", selectedData);
		((Activity)context).startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Refreshes only the starting-point label from the shared filter. update() calls it first.
	 */
	public void updateLocation(){
		txtLocation.setText(HomeFragment.FLIGHT_FILTER_MSG.getFromCityName());
	}
	
	/**
	 * Redraws every label from the shared filter using its "nothing chosen" markers: destination
	 * "areaId-0" or "0", travel days and budget id 0, festival id "0", order id "0", and empty
	 * lists. The whole body is skipped when the shared filter is null.
	 */
	public void update(){
		if(HomeFragment.FLIGHT_FILTER_MSG != null){
			updateLocation();
			//目的地
			if("areaId-0".equals(HomeFragment.FLIGHT_FILTER_MSG.getDestinationId()) || "0".equals(HomeFragment.FLIGHT_FILTER_MSG.getDestinationId())){
				txtDestination.setText("");
			}else{
				txtDestination.setText(HomeFragment.FLIGHT_FILTER_MSG.getDestinationName());
			}
			
			//出行天数
			if(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysId() == 0){
				txtTravelDays.setText("");
			}else{
				txtTravelDays.setText(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysName());
			}
			
			//出发日期
			if(!TextUtils.isEmpty(HomeFragment.FLIGHT_FILTER_MSG.getTravelStartTime()) && !TextUtils.isEmpty(HomeFragment.FLIGHT_FILTER_MSG.getTravelEndTime()) && !"0".equals(HomeFragment.FLIGHT_FILTER_MSG.getTravelStartTime()) && !"0".equals(HomeFragment.FLIGHT_FILTER_MSG.getTravelEndTime())){
				txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_micro));
			}else{
				txtStartTime.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimensionPixelSize(R.dimen.text_small));
			}
			// A festival id of "0" means no start time is chosen. Any other id, including the
			// custom-range marker, shows the stored festival name.
			if("0".equals(HomeFragment.FLIGHT_FILTER_MSG.getFestivalid())){
				txtStartTime.setText("");
			}else{
				txtStartTime.setText(HomeFragment.FLIGHT_FILTER_MSG.getFestivalName());
			}
		
			//预算
			if(HomeFragment.FLIGHT_FILTER_MSG.getBudgetId() == 0){
				txtPrice.setText("");
			}else{
				txtPrice.setText(HomeFragment.FLIGHT_FILTER_MSG.getBudgetName());
			}
			
			//排序
			if("0".equals(HomeFragment.FLIGHT_FILTER_MSG.getOrderId())){
				txtOrder.setText("");
			}else{
				txtOrder.setText(HomeFragment.FLIGHT_FILTER_MSG.getOrderName());
			}
			
			// The hotel star, traffic and trip type lists are each checked for null and emptiness
			// before their builder text is used.
			if(HomeFragment.FLIGHT_FILTER_MSG.getHotelStarData() != null && HomeFragment.FLIGHT_FILTER_MSG.getHotelStarData().size() > 0){
				txtHotelStar.setText(HomeFragment.FLIGHT_FILTER_MSG.getHotelStarDataBuilder());
			}else{
				txtHotelStar.setText("");
			}
			if(HomeFragment.FLIGHT_FILTER_MSG.getFlightData() != null && HomeFragment.FLIGHT_FILTER_MSG.getFlightData().size() > 0){
				txtTraffic.setText(HomeFragment.FLIGHT_FILTER_MSG.getFlightDataBuilder());
			}else{
				txtTraffic.setText("");
			}
			if(HomeFragment.FLIGHT_FILTER_MSG.getTripTypeData() != null && HomeFragment.FLIGHT_FILTER_MSG.getTripTypeData().size() > 0){
				txtTripType.setText(HomeFragment.FLIGHT_FILTER_MSG.getTripTypeDataBuilder());
			}else{
				txtTripType.setText("");
			}
			// getMoreData() is used here without a null check, so it must return a list, even an
			// empty one, whenever the shared filter exists.
			if(HomeFragment.FLIGHT_FILTER_MSG.getMoreData().size() == 0){
				txtMore.setText("");
			}else{
				txtMore.setText(HomeFragment.FLIGHT_FILTER_MSG.getMoreDataBuilder());
			}	
			
			
		}
	}

	@Override
	public boolean isShowing() {
		return this.showing;
	}

	@Override
	public boolean isPlaying() {
		return this.playing;
	}

	@Override
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	@Override
	public View getRoot() {
		return this.root; 
	}

	/**
	 * Marks the panel as showing and playing, and redraws all labels before handing root to the
	 * host, so the panel always opens on the current shared filter.
	 */
	@Override
	public View show() {
		showing = true;
		playing = true;
		update();
		return root;
	}

	/**
	 * Clears only showing and leaves playing true. The labels are not touched, because show()
	 * redraws them on the next open.
	 */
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
	 * Must be called before reset or OK is clicked, since both call hideFloatView on this host.
	 */
	public void setHost(FloatViewHostController host) {
		this.host = host;
	}
}
