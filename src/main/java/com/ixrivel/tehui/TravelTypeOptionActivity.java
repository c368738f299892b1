/*
 * Full-screen picker for one search condition. The caller passes a KEY_FROM_ code as the "data"
 * extra, along with any earlier choice, and gets back either the picked item or a typed range
 * through setResult. switchContentView builds the matching filter view in the container, seeds it
 * with the cached selection, and registers this activity as its click listener. onClick then
 * routes each tap: list rows carry their position as an Integer tag and end in back(), while the
 * three *_DETAIL modes add a confirm button to the title bar that validates the typed range. The
 * selection fields go through the instance-state bundle under the same keys the caller uses for
 * intent extras.
 */
package com.ixrivel.tehui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.home.HomeFragment;
import com.ixrivel.tehui.home.condition.ChooseTimeView;
import com.ixrivel.tehui.home.condition.DataItem;
import com.ixrivel.tehui.home.condition.Destination;
import com.ixrivel.tehui.home.condition.DestinationItem;
import com.ixrivel.tehui.home.condition.Festival;
import com.ixrivel.tehui.home.condition.FilterDefaultView;
import com.ixrivel.tehui.home.condition.FilterDestiationView;
import com.ixrivel.tehui.home.condition.FilterFestivalView;
import com.ixrivel.tehui.home.condition.FilterLocationView;
import com.ixrivel.tehui.home.condition.FilterTimeView;
import com.ixrivel.tehui.home.condition.FromCity;
import com.ixrivel.tehui.home.condition.MultiChooseDefaultView;
import com.ixrivel.tehui.home.condition.OrderData;
import com.ixrivel.tehui.home.condition.OrderView;
import com.ixrivel.tehui.widget.ChooseMessageView;

import elmevan.system.BaseActivity;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * This activity is the single OnClickListener for the title bar, the confirm button and the filter
 * views it creates, so onClick tells taps apart by view identity first and by flag second.
 */
public class TravelTypeOptionActivity extends BaseActivity implements
		View.OnClickListener {
	/**起始地定位idKEY*/
	public static final int KEY_FROM_LOCATION = 1;
	/**
	 * Each KEY_FROM_ value arrives as the "data" extra and selects one case in switchContentView.
	 * The three *_DETAIL values put typed min/max inputs above a list and add a confirm button to
	 * the title bar.
	 */
	public static final int KEY_FROM_DESTINATION = 2;
	public static final int KEY_FROM_START_TIME = 3;
	public static final int KEY_FROM_TRAVLE_DAYS = 4;
	public static final int KEY_FROM_BUDGET = 5;
	public static final int KEY_FROM_TRAVEL_TYPE = 6;
	public static final int KEY_FROM_TRAVEL_WITH = 7;
	public static final int KEY_FROM_TRAVEL_FAVOR = 8;
	public static final int KEY_FROM_FESTIVAL = 9;// 节日
	public static final int KEY_FROM_HOTEL_STAR = 10;
	public static final int KEY_FROM_FLIGHT =11;
	public static final int KEY_FROM_TRIP_TYPE = 12;
	public static final int KEY_FROM_MORE = 13;
	public static final int KEY_FROM_ORDER = 14;
	public static final int KEY_FROM_BUDGET_DETAIL=15;
	public static final int KEY_FROM_TRAVLE_DAYS_DETAIL=16;
	public static final int KEY_FROM_FESTIVAL_DETAIL=17;

	/**
	 * The MIN/MAX keys carry the results of both the travel-days and the budget detail screens.
	 * START/END carry the result of the ChooseTimeView screen.
	 */
	public static final String RESULT_TRAVEL_DAYS_MIN = "result_travel_min_days";
	public static final String RESULT_TRAVEL_DAYS_MAX = "result_travel_max_days";
	public static final String RESULT_START_TIME = "result_start_time";
	public static final String RESULT_END_TIME = "result_end_time";

	/**
	 * -1 when the extra is missing; it matches no case, so switchContentView adds no view to the
	 * container.
	 */
	private int flag = -1;// 接收参数，来确定用户点击了哪个
	// 用于有缓存数据的情况
	private int selectedId = -1;
	/**
	 * String form of the cached choice, used by the destination, festival and order views; the
	 * festival detail screen compares it against DATA_FROM_USER_INPUT.
	 */
	private String selectedStr = null;
	/**
	 * Passed to MultiChooseDefaultView as its preselected items; a saved-state bundle replaces
	 * this list object outright.
	 */
	private ArrayList<DataItem> MultiSelectedList = new ArrayList<DataItem>();

	/**
	 * Prefills ChooseTimeView or FilterTimeView; onClick declares locals with the same names,
	 * which hide these fields there.
	 */
	private String startTime;
	private String endTime;

	private TitleBar titleBar;
	private RelativeLayout container;

	private FilterLocationView locationView;
	private OrderView filterOrderView;
	private FilterDestiationView destiationView;
	private ChooseTimeView timeView;
	private FilterFestivalView festivalView;
	// 普通选择控件
	private FilterDefaultView defaultView;
	// 多选视图
	private MultiChooseDefaultView multiChooseView;
	private ChooseMessageView chooseDefaultView;
	
	/**
	 * Fixed view ids: ID_COUNT anchors the list below the input row, and ID_TITLE_COUNT is set on
	 * the confirm button.
	 */
	private final int ID_COUNT=1;
	private final int ID_TITLE_COUNT=2;
	private TextView btnSubmit;
	private FilterTimeView filterTimeView;
	/**
	 * Whether the left or right input currently holds text; the confirm button is shown while
	 * either one is true.
	 */
	private boolean leftHasContentFlag=false;
	private boolean rightHasContentFlag=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_option);

		// The intent extras are read first; a saved-state bundle further down overrides them.
		flag = getIntent().getIntExtra("data", -1);

		if (getIntent().hasExtra("data_selected_id")) {
			selectedId = getIntent().getIntExtra("data_selected_id", -1);
		}
		if (getIntent().hasExtra("data_selected_str")) {
			selectedStr = getIntent().getStringExtra("data_selected_str");
		}
		if (getIntent().hasExtra("data_selected_favour_list")) {
			List<DataItem> temp = getIntent().getParcelableArrayListExtra(
					"data_selected_favour_list");
			// Only a non-empty list replaces the contents, so an empty or missing extra leaves the
			// initial empty list in place.
			if (temp != null && temp.size() > 0) {
				MultiSelectedList.clear();
				MultiSelectedList.addAll(temp);
			}
		}
		if (getIntent().hasExtra("data_selected_start_time")) {
			startTime = getIntent().getStringExtra("data_selected_start_time");
		}
		if (getIntent().hasExtra("data_selected_end_time")) {
			endTime = getIntent().getStringExtra("data_selected_end_time");
		}

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		container = (RelativeLayout) findViewById(R.id.container);

		titleBar.getLeftImageView().setOnClickListener(this);

		// Read after the intent, so on recreation the saved values win. A key missing from the
		// bundle yields 0 or null here, not -1.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt("data");
			selectedId = savedInstanceState.getInt("data_selected_id");
			selectedStr = savedInstanceState.getString("data_selected_str");
			startTime = savedInstanceState.getString("data_selected_start_time");
			endTime = savedInstanceState.getString("data_selected_end_time");
			MultiSelectedList = savedInstanceState
					.getParcelableArrayList("data_selected_favour_list");
		}
		
		// Must run after titleBar and container are looked up, because every case writes to both.
		switchContentView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The bundle keys mirror the intent extra names, so onCreate and onRestoreInstanceState
		// read both sources the same way.
		outState.putInt("data", flag);
		outState.putInt("data_selected_id", selectedId);
		outState.putString("data_selected_str", selectedStr);
		outState.putString("data_selected_start_time", startTime);
		outState.putString("data_selected_end_time", endTime);
		outState.putParcelableArrayList("data_selected_favour_list",
				MultiSelectedList);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Runs after onCreate has already built the views, and it only reassigns fields.
		// switchContentView is not called again, so the displayed views keep the state onCreate
		// gave them.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt("data");
			selectedId = savedInstanceState.getInt("data_selected_id");
			selectedStr = savedInstanceState.getString("data_selected_str");
			startTime = savedInstanceState.getString("data_selected_start_time");
			endTime = savedInstanceState.getString("data_selected_end_time");
			MultiSelectedList = savedInstanceState
					.getParcelableArrayList("data_selected_favour_list");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void switchContentView() {
		// There is no default case, so an unknown flag leaves the title and container untouched.
		switch (flag) {
		case KEY_FROM_LOCATION:
			titleBar.getTitleView().setText(R.string.custom_start_city);
			locationView = new FilterLocationView(this);
			locationView.setItemOnclickListener(this);
			locationView.setCurrentId(selectedId);
			locationView.update();
			// Clearing before adding keeps exactly the views of the current mode in the container.
			container.removeAllViews();
			container.addView(locationView);
			break;
		case KEY_FROM_DESTINATION:
			titleBar.getTitleView().setText(R.string.custom_destination);
			destiationView = new FilterDestiationView(this);
			destiationView.setItemOnclickListener(this);
			destiationView.setCurrentId(selectedStr);
			destiationView.update();
			container.removeAllViews();
			container.addView(destiationView);
			break;
		case KEY_FROM_START_TIME:
			titleBar.getTitleView().setText(R.string.starttime);
			timeView = new ChooseTimeView(this);
			timeView.setButtonOnClickListener(this);
			timeView.setTimes(startTime, endTime);
			container.removeAllViews();
			// Unlike the list views, the time chooser is given full width and wrapped height
			// explicitly.
			container.addView(timeView,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			break;
		case KEY_FROM_TRAVLE_DAYS:
			titleBar.getTitleView().setText(R.string.custom_travel_days);
			createDefaultView("cond_days");
			break;
		case KEY_FROM_BUDGET:
			titleBar.getTitleView().setText(R.string.custom_budget);
			createDefaultView("cond_price");
			break;
		case KEY_FROM_TRAVEL_TYPE:
			titleBar.getTitleView().setText(R.string.custom_travel_number);
			createDefaultView("cond_times");
			break;
		case KEY_FROM_TRAVEL_WITH:
			titleBar.getTitleView().setText(R.string.custom_travel_with);
			createDefaultView("cond_together");
			break;
		case KEY_FROM_TRAVEL_FAVOR:
			titleBar.getTitleView().setText(R.string.travel_favor);
			createMultiChooseView("cond_traveltype");
			break;
		case KEY_FROM_FESTIVAL:
			titleBar.getTitleView().setText(R.string.starttime);
			festivalView = new FilterFestivalView(this);
			festivalView.setItemOnclickListener(this);
			festivalView.setCurrentId(selectedStr);
			festivalView.update();
			container.removeAllViews();
			container.addView(festivalView);
			break;
		case KEY_FROM_HOTEL_STAR:
			titleBar.getTitleView().setText(R.string.hotel_star);
			createMultiChooseView("cond_hotel_star");
			// The default selection is applied after createMultiChooseView has run update, so the
			// list it indexes into is already loaded.
			multiChooseView.setDefaultSelection(0);
			break;
		case KEY_FROM_FLIGHT:
			titleBar.getTitleView().setText(R.string.traffic);
			createMultiChooseView("cond_flight_type");
			multiChooseView.setDefaultSelection(0);
			break;
		case KEY_FROM_TRIP_TYPE:
			titleBar.getTitleView().setText(R.string.journey_type);
			createMultiChooseView("cond_trip_type");
			multiChooseView.setDefaultSelection(0);
			break;
		case KEY_FROM_MORE:
			titleBar.getTitleView().setText(R.string.more);
			createMultiChooseView("cond_bright_spot");
			break;
		case KEY_FROM_ORDER:
			titleBar.getTitleView().setText(R.string.sort_order);
			filterOrderView = new OrderView(this);
			filterOrderView.setItemOnclickListener(this);
			filterOrderView.setCurrentStrId(selectedStr);
			filterOrderView.update();
			container.removeAllViews();
			container.addView(filterOrderView);
			break;				
		case KEY_FROM_BUDGET_DETAIL:
			titleBar.getTitleView().setText(R.string.custom_budget);
			// The button has to exist before the prefill setText calls below, because their text
			// watchers call showOrHideTitleRightView, which uses btnSubmit.
			addTitleRightView();
			chooseDefaultView=new ChooseMessageView(this);
			// This id is the anchor for the RelativeLayout.BELOW rule that places the list under
			// the input row.
			chooseDefaultView.setId(ID_COUNT);
			// Six characters allow at most 999999, so Integer.valueOf in onClick cannot overflow;
			// anything above 100000 is still rejected there.
			chooseDefaultView.getLeftInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			chooseDefaultView.getRightInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
			chooseDefaultView.setTagMessage(getResources().getString(R.string.currency_unit_rmb));
			chooseDefaultView.addLeftTextChangedListener(leftTextWatcher);
			chooseDefaultView.addRightTextChangedListener(rightTextWatcher);
			
			defaultView = new FilterDefaultView(this);
			defaultView.setItemOnclickListener(this);
			defaultView.setCurrentId(selectedId);
			defaultView.update("cond_price");
			container.removeAllViews();
			container.addView(chooseDefaultView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// BELOW uses ID_COUNT, so the preset price list starts under the min/max input row
			// instead of overlapping it.
			params.addRule(RelativeLayout.BELOW,ID_COUNT);
			container.addView(defaultView,params);
			// DATA_FROM_USER_INPUT means the last choice was a typed range, so the inputs are refilled
			// from the stored filter. Its -1 "not set" values become empty fields and cleared flags.
			if(selectedId==App.DATA_FROM_USER_INPUT){
				chooseDefaultView.getLeftInput().setText(HomeFragment.FLIGHT_FILTER_MSG.getBudgetMin()==-1?null:String.valueOf(HomeFragment.FLIGHT_FILTER_MSG.getBudgetMin()));
				chooseDefaultView.getRightInput().setText(HomeFragment.FLIGHT_FILTER_MSG.getBudgetMax()==-1?null:String.valueOf(HomeFragment.FLIGHT_FILTER_MSG.getBudgetMax()));
				// The setText calls above already ran the watchers, and the results match: null
				// text gives length 0 and false. These branches restate the flags from the stored
				// values.
				if(HomeFragment.FLIGHT_FILTER_MSG.getBudgetMin()==-1){
					leftHasContentFlag=false;
				}else{
					leftHasContentFlag=true;
				}
				if(HomeFragment.FLIGHT_FILTER_MSG.getBudgetMax()==-1){
					rightHasContentFlag= false;
				}else{
					rightHasContentFlag=true;
				}
			}
			showOrHideTitleRightView();
			break;
		case KEY_FROM_TRAVLE_DAYS_DETAIL:
			titleBar.getTitleView().setText(R.string.custom_travel_days);
			addTitleRightView();
			chooseDefaultView=new ChooseMessageView(this);
			chooseDefaultView.setId(ID_COUNT);
			// Two characters cap the typed day count at 99.
			chooseDefaultView.getLeftInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
			chooseDefaultView.getRightInput().setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
			chooseDefaultView.setTagMessage(getResources().getString(R.string.tian));
			chooseDefaultView.addLeftTextChangedListener(leftTextWatcher);
			chooseDefaultView.addRightTextChangedListener(rightTextWatcher);
			
			defaultView = new FilterDefaultView(this);
			defaultView.setItemOnclickListener(this);
			defaultView.setCurrentId(selectedId);
			defaultView.update("cond_days");
			container.removeAllViews();
			container.addView(chooseDefaultView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.BELOW,ID_COUNT);
			container.addView(defaultView,params1);
			// The travel-days branch uses the same prefill rule as budget, driven by the stored
			// min/max days.
			if(selectedId==App.DATA_FROM_USER_INPUT){
				chooseDefaultView.getLeftInput().setText(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysMin()==-1?null:String.valueOf(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysMin()));
				chooseDefaultView.getRightInput().setText(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysMax()==-1?null:String.valueOf(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysMax()));
				if(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysMin()==-1){
					leftHasContentFlag=false;
				}else{
					leftHasContentFlag=true;
				}
				if(HomeFragment.FLIGHT_FILTER_MSG.getTravelDaysMax()==-1){
					rightHasContentFlag=false;
				}else{
					rightHasContentFlag=true;
				}
			}
			showOrHideTitleRightView();
			break;
		case KEY_FROM_FESTIVAL_DETAIL:
			titleBar.getTitleView().setText(R.string.starttime);
			addTitleRightView();
			// Shares ID_COUNT with the other detail modes; only one of these views is ever in the
			// container at a time.
			filterTimeView=new FilterTimeView(this);
			filterTimeView.setId(ID_COUNT);
			filterTimeView.addLeftTextChangedListener(leftTextWatcher);
			filterTimeView.addRightTextChangedListener(rightTextWatcher);
			festivalView = new FilterFestivalView(this);
			festivalView.setItemOnclickListener(this);
			festivalView.setCurrentId(selectedStr);
			festivalView.update();
			container.removeAllViews();
			container.addView(filterTimeView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.addRule(RelativeLayout.BELOW,ID_COUNT);
			container.addView(festivalView,params2);
			
			// The festival variant stores its custom marker in selectedStr, so DATA_FROM_USER_INPUT is
			// compared as a string.
			if (String.valueOf(App.DATA_FROM_USER_INPUT).equals(
					selectedStr)) {
				filterTimeView.setTimes(startTime, endTime);
				// This runs after setTimes, so it overrides anything a watcher set during that
				// call. An empty time or "0" counts as no content.
				if(TextUtils.isEmpty(startTime)||"0".equals(startTime)){
					leftHasContentFlag=false;
				}else{
					leftHasContentFlag=true;
				}
				
				if(TextUtils.isEmpty(endTime)||"0".equals(endTime)){
					rightHasContentFlag=false;
				}else{
					rightHasContentFlag=true;
				}
			}
			showOrHideTitleRightView();
			break;		
			
		}
		
	}

	// 判断是否显示右角控件
	private void showOrHideTitleRightView() {
		// For example, clearing the min field while max still reads 10 keeps the button visible.
		// Clearing both hides it.
		if (leftHasContentFlag||rightHasContentFlag) {
			btnSubmit.setVisibility(View.VISIBLE);
		} else {
			btnSubmit.setVisibility(View.GONE);
		}
	}

	/**
	 * cacheTag chooses which condition list update loads, and selectedId marks the row to
	 * highlight.
	 */
	private void createDefaultView(String cacheTag) {
		defaultView = new FilterDefaultView(this);
		defaultView.setItemOnclickListener(this);
		defaultView.setCurrentId(selectedId);
		defaultView.update(cacheTag);
		container.removeAllViews();
		container.addView(defaultView);
	}

	/** 创建多选视图 */
	private void createMultiChooseView(String cacheTag) {
		multiChooseView = new MultiChooseDefaultView(this);
		multiChooseView.setItemOnclickListener(this);
		// The selection is handed over before update, so the view can mark the preselected items
		// while it builds its rows.
		multiChooseView.setSelectedList(MultiSelectedList);
		multiChooseView.update(cacheTag);
		container.removeAllViews();
		container.addView(multiChooseView);
	}

	/**
	 * Each call creates a new button and adds it to titleBar; switchContentView calls this once
	 * per detail screen.
	 */
	private void addTitleRightView() {
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleParams.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.padding_medium);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// ALIGN_PARENT_RIGHT is a boolean rule, and RelativeLayout treats any non-zero subject as
		// true, so ID_TITLE_COUNT here just switches alignment on.
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ID_TITLE_COUNT);

		btnSubmit = new HSZTextView(this);
		btnSubmit.setId(ID_TITLE_COUNT);
		btnSubmit.setGravity(Gravity.CENTER);
		btnSubmit.setText(R.string.ok);
		btnSubmit.setBackgroundResource(R.drawable.icon_submit);
		btnSubmit.setTextColor(getResources().getColor(R.color.white));
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.text_pretty));
		// onClick recognises this button by reference (v == btnSubmit), not by its id.
		btnSubmit.setOnClickListener(this);
		titleBar.addView(btnSubmit, titleParams);
	}
	
	// 编辑框改变监听
	private TextWatcher leftTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Only afterTextChanged acts, so the flag always reflects the final text, including
			// deletions down to empty.
			if(s.length()>0){
				leftHasContentFlag=true;
			}else{
				leftHasContentFlag=false;
			}			
			showOrHideTitleRightView();
		}
	};
	// 编辑框改变监听
	private TextWatcher rightTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// This mirrors the left watcher for the max field; both funnel into
			// showOrHideTitleRightView.
			if(s.length()>0){
				rightHasContentFlag=true;
			}else{
				rightHasContentFlag=false;
			}			
			showOrHideTitleRightView();
		}
	};

	@Override
	public void onClick(View v) {
		// Specific controls are checked before the generic TextView branch, because the confirm
		// button is itself a TextView subclass.
		if (v == titleBar.getLeftImageView()) {
			setResult(RESULT_CANCELED);
			finish();
		} else if (v==btnSubmit) {
			// For travel days, leaving both fields blank is refused; otherwise each side parses
			// independently.
			if (flag == KEY_FROM_TRAVLE_DAYS_DETAIL) {
				String leftStr = chooseDefaultView.getLeftInput().getText()
						.toString().trim();
				String rightStr = chooseDefaultView.getRightInput().getText()
						.toString().trim();
				if (TextUtils.isEmpty(leftStr) && TextUtils.isEmpty(rightStr)) {
					HSZToast.makeText(this, R.string.err_choose_travel,
							Toast.LENGTH_SHORT).show();
				} else {
					int left = -1;
					int right = -1;

					// Blank or non-digit text stays -1, which the caller receives as "no bound".
					// Two characters at most means no overflow.
					if (!TextUtils.isEmpty(leftStr)
							&& leftStr.matches("^[0-9]+$")) {
						left = Integer.valueOf(leftStr);
					}
					if (!TextUtils.isEmpty(rightStr)
							&& rightStr.matches("^[0-9]+$")) {
						right = Integer.valueOf(rightStr);
					}					
					// A pair is rejected only when both bounds are positive and the max is below
					// the min. For example, 5 and 3 is refused, 3 and 3 passes, and a blank max
					// (-1) always passes.
					if (left > 0 && right > 0 && right < left) {
						// 最大值小于最小值
						HSZToast.makeText(this, R.string.err_choose_travle1,
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						// DATA_FROM_USER_INPUT marks a typed custom range, as opposed to -1 for a
						// picked list item (see back). It mirrors the selectedId == DATA_FROM_USER_INPUT
						// check used to prefill the inputs on the next visit.
						intent.putExtra("index",
								App.DATA_FROM_USER_INPUT);
						intent.putExtra(RESULT_TRAVEL_DAYS_MIN, left);
						intent.putExtra(RESULT_TRAVEL_DAYS_MAX, right);
						setResult(RESULT_OK, intent);
						finish();
					}

				}

			} else if (flag == KEY_FROM_BUDGET_DETAIL) {
				String leftStr = chooseDefaultView.getLeftInput().getText()
						.toString().trim();
				String rightStr = chooseDefaultView.getRightInput().getText()
						.toString().trim();
				if (TextUtils.isEmpty(leftStr) && TextUtils.isEmpty(rightStr)) {
					HSZToast.makeText(this, R.string.err_choose_budget,
							Toast.LENGTH_SHORT).show();
				} else {
					int left = -1;
					int right = -1;

					// As with days, blank or non-digit text leaves -1; the six-character filter
					// keeps Integer.valueOf in range.
					if (!TextUtils.isEmpty(leftStr)
							&& leftStr.matches("^[0-9]+$")) {
						left = Integer.valueOf(leftStr);
					}
					if (!TextUtils.isEmpty(rightStr)
							&& rightStr.matches("^[0-9]+$")) {
						right = Integer.valueOf(rightStr);
					}					
					// For example, 150000 in either field is refused before the ordering check
					// runs.
					if(left >100000||right>100000){
						HSZToast.makeText(this, R.string.err_choose_budget_max_tip,
								Toast.LENGTH_SHORT).show();
					}else{
						// Here equal values are refused too, and 0 counts as a real bound. So
						// 500/500 and 0/0 fail, while a blank min (-1) with 300 passes.
						if (left >= 0 && right >= 0 && right <= left) {
							// 最大值不大于最小值
							HSZToast.makeText(this, R.string.err_choose_budget1,
									Toast.LENGTH_SHORT).show();
						} else {
							Intent intent = new Intent();
							intent.putExtra("index",
									App.DATA_FROM_USER_INPUT);
							// Budget results travel under the RESULT_TRAVEL_DAYS_* keys, so the
							// caller reads them with those same constants.
							intent.putExtra(RESULT_TRAVEL_DAYS_MIN, left);
							intent.putExtra(RESULT_TRAVEL_DAYS_MAX, right);
							setResult(RESULT_OK, intent);
							finish();
						}
					}
					
				}

			} else if (flag == KEY_FROM_FESTIVAL_DETAIL) {
				String startTime = filterTimeView.getStartTime();
				String endTime = filterTimeView.getEndTime();
				// Only both empty is refused, so a range with just a start or just an end is
				// returned as is.
				if (TextUtils.isEmpty(startTime)
						&& TextUtils.isEmpty(endTime)) {
					HSZToast.makeText(this, R.string.err_choose_filter_time,
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.putExtra("index", App.DATA_FROM_USER_INPUT);
					intent.putExtra("data_selected_start_time", startTime);
					intent.putExtra("data_selected_end_time", endTime);
					setResult(RESULT_OK, intent);
					finish();
				}
			}

		} else if (timeView != null && v == timeView.getBtnLeft()) {
			setResult(RESULT_CANCELED);
			finish();

		} else if (multiChooseView != null
				&& v == multiChooseView.getBtnSubmit()) {
			// The multi-choice result goes out under "result" with no "index" extra, unlike the
			// single-choice back().
			ArrayList<DataItem> currentFavorList = multiChooseView
					.getSelectedList();
			Intent intent = new Intent();
			intent.putParcelableArrayListExtra("result", currentFavorList);
			setResult(RESULT_OK, intent);
			finish();
		} else if (timeView != null && v == timeView.getBtnRight()) {

			String startTime = timeView.getStartTime();
			String endTime = timeView.getEndTime();

			// Both times are required. When both are missing, only the start-time message is
			// shown.
			if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {
				Intent intent = new Intent();
				intent.putExtra(RESULT_START_TIME, startTime);
				intent.putExtra(RESULT_END_TIME, endTime);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				if (TextUtils.isEmpty(startTime)) {
					HSZToast.makeText(this, R.string.custom_choose_time_start_tip,
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(endTime)) {
					HSZToast.makeText(this, R.string.custom_choose_time_end_tip,
							Toast.LENGTH_SHORT).show();
				}

			}
		} else if (v instanceof TextView) {
			// Rows from the filter views carry their position as an Integer tag; the cast assumes
			// every other TextView reaching this branch has one.
			int position = (Integer) v.getTag();
			if (flag == KEY_FROM_LOCATION) {
				FromCity currentCity = locationView
						.getOnePositionMessage(position);
				if (currentCity != null) {
					locationView.setSelection(position);
					back(currentCity);
				}
			} else if (flag == KEY_FROM_DESTINATION) {
				DestinationItem currentDes = destiationView
						.getOnePositionMessage(position);
				if (currentDes != null) {
					// The destination is returned with its area id only when the view reports a
					// current area; otherwise the plain back() is used.
					Destination currentArea = destiationView
							.getCurrentDestination();
					destiationView.setSelection(position);
					if (currentArea != null) {
						back(currentDes, currentArea.getMainId());
					} else {
						back(currentDes);
					}

				}
			} else if (flag == KEY_FROM_FESTIVAL||flag==KEY_FROM_FESTIVAL_DETAIL) {
				Festival currentFestival = festivalView
						.getOnePositionMessage(position);
				if (currentFestival != null) {
					festivalView.setSelection(position);
					back(currentFestival);
				}
			} else if (flag == KEY_FROM_ORDER) {
				OrderData currentOrder = filterOrderView
						.getOnePositionMessage(position);
				if (currentOrder != null) {
					filterOrderView.setSelection(position);
					back(currentOrder);
				}
			} else {
				// This branch handles the single-choice list flags, including the budget and days
				// detail screens, which also build defaultView.
				DataItem currentItem = defaultView.getOnePositionMessage(
						position);
				if (currentItem != null) {
					defaultView.setSelection(position);
					back(currentItem);
				}
			}

		}
	}

	/**
	 * "index" -1 tells the caller a list item was picked rather than a custom range
	 * (DATA_FROM_USER_INPUT).
	 */
	private void back(Parcelable obj) {
		Intent intent = new Intent();
		intent.putExtra("result", obj);
		intent.putExtra("index",-1);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Only the destination picker uses this overload. It sends the area id and no "index" extra.
	 */
	private void back(Parcelable obj, String areaId) {

		Intent intent = new Intent();
		intent.putExtra("result", obj);
		intent.putExtra("data_selected_area_id", areaId);
		setResult(RESULT_OK, intent);
		finish();
	}
}
