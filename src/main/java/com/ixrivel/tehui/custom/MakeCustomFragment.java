/*
 * Builds the screen where the user fills in a custom travel request and submits it to the server.
 * Each form row opens a shared option-picking activity; the row's request code routes the returned
 * choice into the one `Custom` object held in `option`, and the row's label is then redrawn. On
 * view creation the title and button text are set, the user's custom count is fetched, and all
 * rows are drawn. Network callbacks never touch views; they post messages that `handleMessage`
 * applies. A broadcast receiver, registered with the view and unregistered in `onDestroyView`,
 * refreshes the start city when location finishes.
 */
package com.ixrivel.tehui.custom;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.TravelTypeOptionActivity;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.data.make.CustomItem;
import com.ixrivel.tehui.home.condition.DataItem;
import com.ixrivel.tehui.home.condition.DestinationItem;
import com.ixrivel.tehui.home.condition.FromCity;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Also serves as the click listener for every tappable view, so `onClick` tells sources apart by
 * comparing the view reference.
 */
public class MakeCustomFragment extends BaseFragment implements
		View.OnClickListener {
	private TitleBar titleBar;
	private TextView btnRight;

	private LinearLayout containerStartCity, containerDestination,
			containerStartDate, containerTravelDays, containerBudget,
			containerTravelNumber, containerTravelWith, containerTravelFavor;
	private TextView txtStartCity, txtDestination, txtStartDate,
			txtTravelDays, txtBudget, txtTravelNumber, txtTravelWith,
			txtTravelFavor;
	/**
	 * The form state that every row reads and writes, and that is sent whole on submit. An id of 0
	 * (or a null destination id) means the row is unset.
	 */
	private Custom option;
	private Button btnCustom;

	/**
	 * Message code for the count reply from `obtainCustomCount`. It must not collide with the
	 * literal 1 used for submit success or with the inherited toast and token codes.
	 */
	private final int HANDLER_UPDATE_COUNT = 2;
	private final String SAVE_OPTION = "save_option";
	private final String SAVE_COUNT = "save_count";
	/**
	 * Used both as the badge view's id and as the anchor value of its right-align rule.
	 */
	private final int ID_COUNT = 1;
	public static final String KEY_CUSTOM_FLAG = "key_custom_flag";
	/**
	 * Selects create or edit mode; `onViewCreated` and the success toast branch on it. It is read
	 * from arguments only when the key is present, so it otherwise stays in create mode.
	 */
	private int mark = 1;
	public static final int KEY_CREATE_CUSTOM = 1;
	public static final int KEY_NOTIFY_CUSTOM = 2;

	/**
	 * These request codes go out through `openOptionActivity` and come back in `onActivityResult`,
	 * where each code picks which fields of `option` to fill.
	 */
	public static final int REQUEST_LOCATION = 31;
	public static final int REQUEST_DESTINATION = 32;
	public static final int REQUEST_START_TIME = 33;
	public static final int REQUEST_TRAVLE_DAYS = 34;
	public static final int REQUEST_BUDGET = 35;
	public static final int REQUEST_TRAVEL_TYPE = 36;
	public static final int REQUEST_TRAVEL_WITH = 37;
	public static final int REQUEST_TRAVEL_FAVOR = 38;

	/**
	 * Starts true so that the first token-invalid message is acted on; `handleMessage` clears it
	 * afterwards.
	 */
	private boolean invalidFlag = true;
	/**
	 * Last count text received from the server, kept so `onSaveInstanceState` can store it.
	 */
	private String count = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ELog.i("");
		// State comes from one of three sources, in this order: fragment arguments, then saved
		// state, then a fresh empty `Custom`. Saved state is read only when there are no
		// arguments. With arguments but no "data" entry, `option` stays null, which is why
		// `update` and `onClick` guard against a null option.
		Bundle bundle = getArguments();
		if (bundle != null) {
			option = (Custom) getArguments().getParcelable("data");
			if (getArguments().containsKey(KEY_CUSTOM_FLAG)) {
				mark = getArguments().getInt(KEY_CUSTOM_FLAG, KEY_CREATE_CUSTOM);
			}
		} else if (savedInstanceState != null) {
			option = (Custom) savedInstanceState.getParcelable(SAVE_OPTION);
			ELog.i(option.toString());
			count = savedInstanceState.getString(SAVE_COUNT);
		} else {
			option = new Custom();
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_custom, container,
				false);
		// Registered here and unregistered in `onDestroyView`, so the receiver lives exactly as
		// long as the view. That lets `updateLocation` rely on the text views existing.
		getActivity().registerReceiver(receiver, receiverFilter);
		ELog.i("");
		titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		titleBar.getLeftImageView().setVisibility(View.GONE);
		int iconSize = getResources().getDimensionPixelSize(
				R.dimen.title_icon_size);
		// The badge is a square of the title icon size, vertically centred and pinned to the title
		// bar's right edge with a medium right margin.
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(iconSize,
				iconSize);
		titleParams.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.padding_medium);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				ID_COUNT);
		btnRight = new HSZTextView(getActivity());
		btnRight.setId(ID_COUNT);
		btnRight.setGravity(Gravity.CENTER);
		int padding = getResources().getDimensionPixelSize(
				R.dimen.padding_medium);
		btnRight.setPadding(0, padding, padding, 0);
		btnRight.setBackgroundResource(R.drawable.icon_custom_number);
		btnRight.setTextColor(getResources().getColor(R.color.white));
		btnRight.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		btnRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_micro));
		titleBar.addView(btnRight, titleParams);

		containerStartCity = (LinearLayout) view
				.findViewById(R.id.container_start_city);
		containerDestination = (LinearLayout) view
				.findViewById(R.id.container_destination);
		containerStartDate = (LinearLayout) view
				.findViewById(R.id.container_start_date);
		containerTravelDays = (LinearLayout) view
				.findViewById(R.id.container_travel_days);
		containerBudget = (LinearLayout) view
				.findViewById(R.id.container_budget);
		containerTravelNumber = (LinearLayout) view
				.findViewById(R.id.container_travel_number);
		containerTravelWith = (LinearLayout) view
				.findViewById(R.id.container_travel_with);
		containerTravelFavor = (LinearLayout) view
				.findViewById(R.id.container_travel_favor);

		txtStartCity = (TextView) view.findViewById(R.id.start_city);
		txtDestination = (TextView) view.findViewById(R.id.destination);
		txtStartDate = (TextView) view.findViewById(R.id.start_date);
		txtTravelDays = (TextView) view.findViewById(R.id.travel_days);
		txtBudget = (TextView) view.findViewById(R.id.budget);
		txtTravelNumber = (TextView) view.findViewById(R.id.travel_number);
		txtTravelWith = (TextView) view.findViewById(R.id.travel_with);
		txtTravelFavor = (TextView) view.findViewById(R.id.travel_favor);

		btnCustom = (Button) view.findViewById(R.id.custom);

		// The left image was hidden above, so this listener only matters if it is made visible
		// again; its branch in `onClick` would then finish the activity.
		titleBar.getLeftImageView().setOnClickListener(this);
		btnRight.setOnClickListener(this);
		containerStartCity.setOnClickListener(this);
		containerDestination.setOnClickListener(this);
		containerStartDate.setOnClickListener(this);
		containerTravelDays.setOnClickListener(this);
		containerBudget.setOnClickListener(this);
		containerTravelNumber.setOnClickListener(this);
		containerTravelWith.setOnClickListener(this);
		containerTravelFavor.setOnClickListener(this);
		btnCustom.setOnClickListener(this);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// `mark` was fixed in `onCreate`, so the text can be chosen once here. Edit mode shows the
		// notify wording on both the title and the button; otherwise the create title and finish
		// wording are used.
		if (mark == KEY_NOTIFY_CUSTOM) {
			titleBar.getTitleView().setText(R.string.user_custom_notify);
			btnCustom.setText(R.string.user_custom_notify);
		} else {
			titleBar.getTitleView().setText(R.string.user_custom_title);
			btnCustom.setText(R.string.user_finish_custom);
		}
		// Starts the async count request first, then draws the current `option` at once without
		// waiting for it.
		obtainCustomCount();
		update();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keeps both the form and the badge count. `onCreate` reads them back only when the
		// fragment has no arguments.
		outState.putParcelable(SAVE_OPTION, option);
		outState.putString(SAVE_COUNT, count);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		try {
			// Wrapped because unregistering a receiver that is not registered throws, and that
			// failure must not stop the view teardown below.
			getActivity().unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		ELog.i("");
		super.onPause();
	}

	@Override
	public void onResume() {
		ELog.i("");
		super.onResume();
	}

	@Override
	public void onStart() {
		ELog.i("");
		super.onStart();
	}

	@Override
	public void onDestroy() {
		ELog.i("");
		super.onDestroy();
	}

	/**
	 * 刷新所有选项的显示
	 */
	private void update() {
		// Redraws every row from `option`. It does nothing while `option` is null, since each
		// per-row method dereferences it.
		if (option != null) {
			updateStartCity();
			updateDestination();
			updateStartTime();
			updateTravleDays();
			updateBudget();
			updateTravleType();
			updateTravelWith();
			updateTravelFavor();
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Messages that arrive after the fragment has been detached are dropped, because every
		// branch needs the activity or its views. Returning true marks each message as handled
		// either way.
		if (getActivity() != null) {
			switch (msg.what) {
			case HANDLER_TOAST: // 错误提示
				if (msg.obj != null && msg.obj instanceof String) {
					HSZToast.makeText(titleBar.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
				}
				break;
			case HANDLER_TOKEN_INVALID: // 登录失效
				// The flag starts set and is cleared after handling, so repeated -1 messages run
				// handleTokenInvalid only once.
				if (invalidFlag) {
					handleTokenInvalid();
					invalidFlag = false;
				}
				break;
			case 1: // 定制提交成功
				if (mark == KEY_NOTIFY_CUSTOM) {
					HSZToast.makeText(titleBar.getContext(), R.string.custom_notify_success,
							Toast.LENGTH_SHORT).show();
				} else {
					HSZToast.makeText(titleBar.getContext(), R.string.custom_add_success,
							Toast.LENGTH_SHORT).show();
				}
				// Stores the submitted form globally, with the server id set in `AddCustom`. The
				// host then switches to its custom-list screen; a non-home host stays on this
				// screen after the toast.
				App.LAST_CUSTOM = option;
				Activity activity = getActivity();
				if (activity != null && activity instanceof HomeActivity) {
					HomeActivity host = (HomeActivity) activity;
					host.currentFragmentId = HomeActivity.FLAG_FRAGMENT_MY_CUSTOM;
					host.switchFragment(HomeActivity.CREATE_USER_CUSTOM);
				}
				break;
			case HANDLER_UPDATE_COUNT:
				// The cast expects the first element of the count reply to be a String. It is kept
				// in `count` so it survives a save and restore.
				count = (String) msg.obj;
				btnRight.setText(count);
				break;
			}
		}
		return true;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only type 1 (location finished) is handled; any other type, or a missing extra read
			// as 0, is ignored.
			int type = intent.getIntExtra("type", 0);
			// 定位完成
			if (type == 1) {
				ELog.i("");
				updateLocation();
			}
		}
	};
	private final IntentFilter receiverFilter = new IntentFilter("com.ixrivel.AppContrller.Response");

	/**
	 * Runs only for RESULT_OK, so a cancelled picker leaves `option` untouched. Each branch copies
	 * the chosen item's id and display text into the matching pair of fields and then redraws just
	 * that row. The pickers are started through the activity's `startActivityForResult`, so the
	 * host activity must forward results to this method for any of this to run.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_LOCATION) {
				FromCity currentCity = data.getParcelableExtra("result");
				if (currentCity != null) {
					option.setFromCityId(currentCity.getId());
					option.setFromCityName(currentCity.getCity());
					updateStartCity();
				}
			} else if (requestCode == REQUEST_DESTINATION) {
				DestinationItem currentDes = data.getParcelableExtra("result");
				if (currentDes != null) {
					option.setDestinationId(currentDes.getId());
					option.setDestinationName(currentDes.getChineseName());
					updateDestination();
				}
			} else if (requestCode == REQUEST_START_TIME) {
				String startTime = data.getStringExtra("result_start_time");
				String endTime = data.getStringExtra("result_end_time");
				// Dates are applied only as a pair; a result carrying just one of them is ignored.
				if (!TextUtils.isEmpty(startTime) && !TextUtils.isEmpty(endTime)) {

					option.setTravelStartTime(startTime);
					option.setTravelEndTime(endTime);
					updateStartTime();
				}
			} else if (requestCode == REQUEST_TRAVLE_DAYS) {
				DataItem currentDays = data.getParcelableExtra("result");
				if (currentDays != null) {
					option.setTravelDaysId(currentDays.getId());
					option.setTravelDaysName(currentDays.getValue());
					updateTravleDays();
				}
			} else if (requestCode == REQUEST_BUDGET) {
				DataItem currentBudget = data.getParcelableExtra("result");
				if (currentBudget != null) {
					option.setBudgetId(currentBudget.getId());
					option.setBudgetName(currentBudget.getValue());
					updateBudget();
				}
			} else if (requestCode == REQUEST_TRAVEL_TYPE) {
				DataItem currentTravelType = data.getParcelableExtra("result");
				if (currentTravelType != null) {
					option.setTravelTimeId(currentTravelType.getId());
					option.setTravelTimeName(currentTravelType.getValue());
					updateTravleType();
				}
			} else if (requestCode == REQUEST_TRAVEL_WITH) {
				DataItem currentTravelWith = data.getParcelableExtra("result");
				if (currentTravelWith != null) {
					option.setTogetherWithId(currentTravelWith.getId());
					option.setTogetherWithName(currentTravelWith.getValue());
					updateTravelWith();
				}
			} else if (requestCode == REQUEST_TRAVEL_FAVOR) {
				List<DataItem> currentFavorList = data
						.getParcelableArrayListExtra("result");
				// The favour list is replaced, not merged: each returned item is copied into a new
				// `CustomItem`. A null list clears every favour, so picking none empties the row.
				if (currentFavorList != null) {
					option.getFavorData().clear();
					CustomItem item;
					for (int i = 0; i < currentFavorList.size(); i++) {
						item = new CustomItem();
						item.setId(currentFavorList.get(i).getId());
						item.setValue(currentFavorList.get(i).getValue());
						option.getFavorData().add(item);
					}
					updateTravelFavor();
				}else{
					option.getFavorData().clear();
					updateTravelFavor();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 打开选项页面
	 */

	private void openOptionActivity(int activityFlag, int reqestCode,
			int selectedId) {
		Intent i = new Intent(getActivity(), TravelTypeOptionActivity.class);
		i.putExtra("data", activityFlag);
		i.putExtra("data_selected_id", selectedId);
		getActivity().startActivityForResult(i, reqestCode);
	}

	private void openOptionActivity(int activityFlag, int reqestCode,
			String selectedId) {
		Intent i = new Intent(getActivity(), TravelTypeOptionActivity.class);
		i.putExtra("data", activityFlag);
		i.putExtra("data_selected_str", selectedId);
		getActivity().startActivityForResult(i, reqestCode);
	}

	private void openOptionActivity(int activityFlag, int requestCode,
			ArrayList<DataItem> selectedFavors) {
		Intent i = new Intent(getActivity(), TravelTypeOptionActivity.class);
		i.putExtra("data", activityFlag);
		i.putParcelableArrayListExtra("data_selected_favour_list", selectedFavors);
		getActivity().startActivityForResult(i, requestCode);
	}

	private void openOptionActivity(int activityFlag, int requestCode,
			String start, String end) {
		Intent i = new Intent(getActivity(), TravelTypeOptionActivity.class);
		i.putExtra("data", activityFlag);
		i.putExtra("data_selected_start_time", start);
		i.putExtra("data_selected_end_time", end);
		getActivity().startActivityForResult(i, requestCode);
	}

	@Override
	public void onClick(View v) {
		if (v == titleBar.getLeftImageView()) {
			getActivity().finish();
		} else if (v == btnRight) {
			// The badge opens the user screen only inside the home host; in any other activity the
			// tap does nothing.
			if (getActivity() instanceof HomeActivity) {
				HomeActivity host = (HomeActivity) getActivity();
				host.currentFragmentId = HomeActivity.FLAG_FRAGMENT_USER;
				host.switchFragment();
			}
		} else if (v == containerStartCity) {
			// When `option` is null, -1 is sent as the current selection, which differs from the 0
			// used for an unset id.
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_LOCATION,
					REQUEST_LOCATION, option != null ? option.getFromCityId()
							: -1);
		} else if (v == containerDestination) {
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_DESTINATION,
					REQUEST_DESTINATION,
					option != null ? option.getDestinationId() : "0");
		} else if (v == containerStartDate) {
			// A stored "0" date counts as unset, so it is sent to the picker as null. For example,
			// start "0" with end null sends null and null, the same as having no dates.
			String start = option != null ? option.getTravelStartTime() : null;
			String end = option != null ? option.getTravelEndTime() : null;
			if (start != null
					&& TextUtils.equals(start, String.valueOf(0))) {
				start = null;
			}
			if (end != null && TextUtils.equals(end, String.valueOf(0))) {
				end = null;
			}
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_START_TIME,
					REQUEST_START_TIME, start, end);
		} else if (v == containerTravelDays) {
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_TRAVLE_DAYS,
					REQUEST_TRAVLE_DAYS,
					option != null ? option.getTravelDaysId() : -1);
		} else if (v == containerBudget) {
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_BUDGET,
					REQUEST_BUDGET, option != null ? option.getBudgetId() : -1);
		} else if (v == containerTravelNumber) {
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_TRAVEL_TYPE,
					REQUEST_TRAVEL_TYPE,
					option != null ? option.getTravelTimeId() : -1);
		} else if (v == containerTravelWith) {
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_TRAVEL_WITH,
					REQUEST_TRAVEL_WITH,
					option != null ? option.getTogetherWithId() : -1);
		} else if (v == containerTravelFavor) {
			// Copies the stored favour items back into `DataItem` objects so the picker can
			// preselect them. It is the reverse of the conversion done in `onActivityResult`.
			ArrayList<DataItem> selectedFavors = new ArrayList<DataItem>();

			if (option != null) {
				selectedFavors.clear();
				for (int i = 0; i < option.getFavorData().size(); i++) {
					DataItem item = new DataItem();
					item.setId(option.getFavorData().get(i).getId());
					item.setValue(option.getFavorData().get(i).getValue());
					selectedFavors.add(item);
				}
			}
			openOptionActivity(TravelTypeOptionActivity.KEY_FROM_TRAVEL_FAVOR,
					REQUEST_TRAVEL_FAVOR, selectedFavors);
		} else if (v == btnCustom) {
			// 出发城市必选，目的地与预算至少选一项
			if (option == null || option.getFromCityId() == 0) {
				HSZToast.makeText(getActivity(), R.string.custom_none_start_city_tip,
						Toast.LENGTH_SHORT).show();
				return;
			} else if (option == null || ((option.getDestinationId() == null &&
												option.getBudgetId() == 0))) {
				HSZToast.makeText(getActivity(), R.string.custom_none_option_tip,
						Toast.LENGTH_SHORT).show();
				return;
			} else {
				AddCustom();
			}
		}
	}

	/**
	 * Submits `option` with the current token on `App.THREAD` when the network is available.
	 * Otherwise it only shows a toast. Every outcome is reported back as a handler message.
	 */
	private void AddCustom() {

		if (!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(getActivity(), R.string.err_network,
					Toast.LENGTH_SHORT).show();
		} else {
			req = HTTP.makeCustom(App.SELF.getToken(), option,
					new JsonHttpResponse() {

						@Override
						protected void onComplete(Object data) {
							try {

								ELog.i("data =" + data.toString());
								// Any unexpected reply shape, such as a non-array or an empty
								// array, throws here. The catch below turns that into the generic
								// error toast, and success is never posted.
								JSONArray array = (JSONArray) data;
								// The response is an array whose first int is the new custom id.
								// It is stored before success is posted, so LAST_CUSTOM carries it.
								option.setId(array.getInt(0));
								handler.sendEmptyMessage(1);
							} catch (Exception e) {
								e.printStackTrace();
								ELog.e(e);
								handler.sendMessage(handler.obtainMessage(
										HANDLER_TOAST,
										getString(R.string.err_obtain_data)));
								req = null;
							}
						}

						@Override
						protected void onException(ExceptionHttpResult result) {
							if (result != null && result.getException() != null) {
								ELog.e(result.getException());
							}
							handler.sendMessage(handler.obtainMessage(
									HANDLER_TOAST,
									getString(R.string.err_obtain_data)));
							req = null;
						}

						@Override
						protected void onError(int code, String msg,
								String debugInfo) {
							ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
									+ debugInfo);
							// 10：登录失效
							if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {
								handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
							} else {
								handler.sendMessage(handler.obtainMessage(
										HANDLER_TOAST, msg));
							}
							req = null;
						}
					});
			App.THREAD.execute(req);
		}
	}

	/**
	 * Fetches the user's custom count for the title badge. Unlike `AddCustom`, network exceptions
	 * here are only logged, and non-token errors show no toast.
	 */
	private void obtainCustomCount() {
		if (!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(getActivity(), R.string.err_network,
					Toast.LENGTH_SHORT).show();
		} else {
			req = HTTP.obtainCustomCount(App.SELF.getToken(),
					new JsonHttpResponse() {

						@Override
						protected void onComplete(Object data) {
							try {
								ELog.i("data =" + data.toString());
								JSONArray array = (JSONArray) data;
								// An empty array leaves the badge as it is; otherwise the first
								// element becomes the badge text.
								if (array.length() > 0) {
									handler.sendMessage(handler.obtainMessage(
											HANDLER_UPDATE_COUNT,
											array.get(0)));
								}
							} catch (Exception e) {
								e.printStackTrace();
								ELog.e(e);
								e.printStackTrace();
								handler.sendMessage(handler.obtainMessage(
										HANDLER_TOAST,
										getString(R.string.err_obtain_data)));
								req = null;
							}
						}

						@Override
						protected void onException(ExceptionHttpResult result) {
							if (result != null && result.getException() != null) {
								ELog.e(result.getException());
							}
							req = null;
						}

						@Override
						protected void onError(int code, String msg,
								String debugInfo) {
							ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
									+ debugInfo);
							// 10：登录失效
							if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {
								handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
							}
							req = null;
						}
					});
			App.THREAD.execute(req);
		}
	}

	/**
	 * 更新 UI
	 */
	private void updateStartCity() {
		// An unset city does not blank the label; it falls back to the location result, which may
		// also fill the city fields of `option`.
		if (option.getFromCityId() == 0) {
			updateLocation();
		} else {
			txtStartCity.setText(option.getFromCityName());

		}
	}

	private void updateDestination() {
		if (option.getDestinationId() == null) {
			txtDestination.setText("");
		} else {
			txtDestination.setText(option.getDestinationName());
		}
	}

	private void updateStartTime() {
		// The range is shown only when both ends are non-empty and neither is "0"; the two are
		// joined with the literal separator.
		if (TextUtils.isEmpty(option.getTravelStartTime())
				|| TextUtils.isEmpty(option.getTravelEndTime())
				|| "0".equals(option.getTravelStartTime())
				|| "0".equals(option.getTravelEndTime())) {
			txtStartDate.setText("");
		} else {
			txtStartDate.setText(option.getTravelStartTime() + " 至 "
					+ option.getTravelEndTime());
		}
	}

	private void updateBudget() {
		if (option.getBudgetId() == 0) {
			txtBudget.setText("");
		} else {
			txtBudget.setText(option.getBudgetName());
		}
	}

	private void updateTravleDays() {
		if (option.getTravelDaysId() == 0) {
			txtTravelDays.setText("");
		} else {
			txtTravelDays.setText(option.getTravelDaysName());
		}
	}

	private void updateTravleType() {
		if (option.getTravelTimeId() == 0) {
			txtTravelNumber.setText("");
		} else {
			txtTravelNumber.setText(option.getTravelTimeName());
		}
	}

	private void updateTravelWith() {
		if (option.getTogetherWithId() == 0) {
			txtTravelWith.setText("");
		} else {
			txtTravelWith.setText(option.getTogetherWithName());
		}
	}

	private void updateTravelFavor() {
		// With at least one favour, the label shows the text that `Custom` builds from the favour
		// list.
		if (option.getFavorData().size() == 0) {
			txtTravelFavor.setText("");
		} else {
			txtTravelFavor.setText(option.getFavorBuilder());
		}
	}

	/**
	 * Applies only while no start city is chosen, so a picked city is never replaced by the
	 * located one. With no location the default name is shown, but the id stays 0, so submit still
	 * asks for a start city. With a located city, both the label and `option` take it. This also
	 * runs from the receiver when location finishes.
	 */
	private void updateLocation() {
		if (option.getFromCityId() == 0) {
			if (App.LOCATION == null) {
				String defaultCity = getResources().getString(
						R.string.default_location_city_name);
				txtStartCity.setText(defaultCity);
			} else if (App.CURRENT_CITY != null) {
				FromCity locationCity = App.CURRENT_CITY;
				txtStartCity.setText(locationCity.getCity());
				option.setFromCityId(locationCity.getId());
				option.setFromCityName(locationCity.getCity());
			} else {
				String defaultCity = getResources().getString(
						R.string.default_location_city_name);
				txtStartCity.setText(defaultCity);
			}
		}
	}

}
