/*
 * Lets the user edit one profile or app setting per launch: start city, travel preferences,
 * gender, nickname, signature, phone number or feedback, picked by the int "data" extra.
 * switchContentView builds that screen in container and, for text screens, adds a submit button to
 * the title bar. onClick then branches on flag and on which view was tapped. List choices return
 * at once through setResult with a "result" extra, while text edits run HTTP requests on
 * App.THREAD whose callbacks post codes to handler for handleMessage to act on. Changing the phone
 * number takes three chained requests: get a code, check the code, then update the user info.
 */
package com.ixrivel.tehui.account.center;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.data.User;
import com.ixrivel.tehui.home.condition.DataItem;
import com.ixrivel.tehui.home.condition.FilterDefaultView;
import com.ixrivel.tehui.home.condition.FilterLocationView;
import com.ixrivel.tehui.home.condition.FromCity;
import com.ixrivel.tehui.home.condition.MultiChooseDefaultView;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.widget.ClearEditText;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZEditText;
import elmevan.widget.HSZTextView;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

// 设置界面(性别选择 出发地选择 用户昵称设置 个人签名设置)
public class PropertySettingActivity extends BaseActivity implements
		View.OnClickListener {

	public static final String RESULT_START_TIME = "result_start_time";
	public static final String RESULT_END_TIME = "result_end_time";

	/**
	 * Screen keys sent as the "data" extra, numbered in a row: LOCATION 1, TRAVEL_FAVOR 2, GENDER
	 * 3, NICKNAME 4, SIGN 5, PHONE 6, FEEDBACK 7. Any other value, including the default -1,
	 * matches no case in switchContentView, so no screen and no submit button is built.
	 */
	public static final int KEY_FROM_LOCATION = 1;
	public static final int KEY_FROM_TRAVEL_FAVOR = KEY_FROM_LOCATION + 1;
	public static final int KEY_GENDER = KEY_FROM_TRAVEL_FAVOR + 1;
	public static final int KEY_NICKNAME = KEY_GENDER + 1;
	public static final int KEY_SIGN = KEY_NICKNAME + 1;
	public static final int KEY_PHONE = KEY_SIGN + 1;
	public static final int KEY_FEEDBACK = KEY_PHONE + 1;

	private TitleBar titleBar;
	private RelativeLayout container;
	/**
	 * Set only by addClearInputView, so it exists only on the nickname and phone screens.
	 */
	private ClearEditText edtInput;
	private EditText edtMultiLineInput;
	private EditText edtEmail;

	/**
	 * Created only by addTitleRightView, so on the location, favour and gender screens it stays
	 * null and the btnSubmit branch in onClick never matches.
	 */
	private TextView btnSubmit;

	private FilterLocationView locationView;
	private MultiChooseDefaultView favorView;
	private FilterDefaultView defaultView;

	/**
	 * Message codes for handleMessage. They share one switch with HANDLER_TOAST and
	 * HANDLER_UPDATE, so they must not equal those values, or the duplicate case labels will not
	 * compile.
	 */
	private final int HANDLER_PHONE_CODE = 10, HANDLER_SEND_PHONE_CODE = 11,
			HANDLER_FEEDBACK = 12;
	/**
	 * Used as the view id of btnSubmit.
	 */
	private final int ID_COUNT = 1;

	private int flag = -1;
	/**
	 * True while the phone screen asks for a number. HANDLER_PHONE_CODE sets it false, and from
	 * then on the same field takes the code. It is not saved, and switchContentView sets it back
	 * to true.
	 */
	private boolean FIRST_STEP = true;
	/**
	 * Holds the number that passed step one. In step two the field holds the code instead, so
	 * sendPhoneCode and the final update read this field, not the input.
	 */
	private String phone = null;
	/**
	 * Pixel paddings read in onCreate before switchContentView, which needs them for the input
	 * views.
	 */
	private int paddingSuper;
	private int paddingDefault;

	private int currentId = -1; // 选择时用于标志x个位置被选中
	/**
	 * Favourites chosen earlier, handed to MultiChooseDefaultView so they show as selected.
	 */
	private ArrayList<DataItem> favorSelectedList = new ArrayList<DataItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_custom_option);

		paddingSuper = getResources().getDimensionPixelSize(
				R.dimen.padding_super);
		paddingDefault = getResources().getDimensionPixelSize(
				R.dimen.padding_default);
		flag = getIntent().getIntExtra("data", -1);
		// The hasExtra check keeps currentId at -1 when the caller sends no selection.
		if (getIntent().hasExtra("data_selected_id"))
			currentId = getIntent().getIntExtra("data_selected_id", -1);
		if (getIntent().hasExtra("data_selected_favour_list")) {
			List<DataItem> temp = getIntent().getParcelableArrayListExtra(
					"data_selected_favour_list");
			// A null or empty list leaves the field as the empty list it started as, so the favour
			// view always gets a non-null list.
			if (temp != null && temp.size() > 0) {
				favorSelectedList.clear();
				favorSelectedList.addAll(temp);
			}
		}
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		container = (RelativeLayout) findViewById(R.id.container);

		// The back image ends the screen with RESULT_CANCELED through onClick.
		titleBar.getLeftImageView().setOnClickListener(this);

		// Saved state overrides the intent values. It runs before switchContentView, so a
		// recreated screen is built with the restored selection.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt("data");
			currentId = savedInstanceState.getInt("data_selected_id");
			favorSelectedList = savedInstanceState
					.getParcelableArrayList("data_selected_favour_list");
		}

		switchContentView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("data", flag);
		outState.putInt("data_selected_id", currentId);
		outState.putParcelableArrayList("data_selected_favour_list",
				favorSelectedList);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		// Android calls this after onCreate, so these fields change after the screen has been
		// built. The views were already set up from the same bundle in onCreate.
		if (savedInstanceState != null) {
			flag = savedInstanceState.getInt("data");
			currentId = savedInstanceState.getInt("data_selected_id");
			favorSelectedList = savedInstanceState
					.getParcelableArrayList("data_selected_favour_list");
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void switchContentView() {
		switch (flag) {
		case KEY_FROM_LOCATION:
			titleBar.getTitleView().setText(R.string.custom_start_city);

			locationView = new FilterLocationView(this);
			locationView.setItemOnclickListener(this);
			// currentId lets the list mark the entry chosen earlier.
			locationView.setCurrentId(currentId);
			locationView.update();
			container.removeAllViews();
			container.addView(locationView);
			break;

		case KEY_FROM_TRAVEL_FAVOR:
			titleBar.getTitleView().setText(R.string.travel_favor);

			favorView = new MultiChooseDefaultView(this);
			favorView.setItemOnclickListener(this);
			favorView.setSelectedList(favorSelectedList);
			favorView.update("cond_traveltype");

			container.removeAllViews();
			container.addView(favorView);
			break;
		case KEY_GENDER:
			titleBar.getTitleView().setText(R.string.user_setting_notify_gender);

			defaultView = new FilterDefaultView(this);
			defaultView.setItemOnclickListener(this);
			defaultView.setCurrentId(currentId);

			container.removeAllViews();
			container.addView(defaultView);

			// Gender options use ids 0, 1 and 2. Tapping one returns its DataItem, id included, as
			// the result.
			List<DataItem> data = new ArrayList<DataItem>();
			data.add(new DataItem(0, getString(R.string.male)));
			data.add(new DataItem(1, getString(R.string.female)));
			data.add(new DataItem(2, getString(R.string.unknown)));
			defaultView.update(data);
			break;
		case KEY_NICKNAME:
			titleBar.getTitleView().setText(
					R.string.user_setting_notify_nickname);

			addTitleRightView(R.string.submit);

			// The nickname screen uses the single-line clearable field, prefilled with the current
			// nickname.
			addClearInputView(App.SELF.getNickname());
			break;

		case KEY_SIGN:
			titleBar.getTitleView().setText(R.string.user_setting_notify_sign);

			addTitleRightView(R.string.submit);
			addInputView(App.SELF.getDescription());
			break;

		case KEY_PHONE:
			titleBar.getTitleView().setText(R.string.phone);
			// Every time the phone screen is built, it starts at the number step.
			FIRST_STEP = true;

			addTitleRightView(R.string.vertify);
			addClearInputView(App.SELF.getMobile());
			break;
		case KEY_FEEDBACK:
			titleBar.getTitleView().setText(R.string.suggestion);

			addTitleRightView(R.string.submit);
			View view = View.inflate(this, R.layout.user_setting_feedback_view,
					null);
			edtMultiLineInput = (EditText) view.findViewById(R.id.feedback_input);
			edtEmail = (EditText) view.findViewById(R.id.feedback_email);
			// The contact field starts with the user's stored email.
			edtEmail.setText(App.SELF.getEmail());

			container.removeAllViews();
			container.addView(view, new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The order of these checks matters. btnSubmit is also a TextView but has no tag, so if
		// the last branch reached it, the Integer cast of a null tag would throw on unboxing.
		if (v == titleBar.getLeftImageView()) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v == btnSubmit) {
			String input;
			if (flag == KEY_NICKNAME) {
				input = edtInput.getText().toString().trim();
				if (TextUtils.isEmpty(input)) {
					HSZToast.makeText(this, R.string.err_no_input,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!App.PHONE.isNetworkAvailable()) {
						HSZToast.makeText(this, R.string.err_network,
								Toast.LENGTH_SHORT).show();
					} else {
						// Only the second argument carries a value, the new nickname; every other
						// field is null. The shared response handles the result.
						req = HTTP.updateUserInfo(App.SELF.getToken(), input,
								null, null, null, null, null, null, response);
						App.THREAD.execute(req);
					}
				}
			} else if (flag == KEY_SIGN) {
				// For KEY_SIGN, edtMultiLineInput is the multi-line field from addInputView. For
				// KEY_FEEDBACK, the same field holds the feedback text instead.
				input = edtMultiLineInput.getText().toString().trim();
				if (TextUtils.isEmpty(input)) {
					HSZToast.makeText(this, R.string.err_no_input,
							Toast.LENGTH_SHORT).show();
				} else {
					if (!App.PHONE.isNetworkAvailable()) {
						HSZToast.makeText(this, R.string.err_network,
								Toast.LENGTH_SHORT).show();
					} else {
						// The signature goes in the third argument; the others are null.
						req = HTTP.updateUserInfo(App.SELF.getToken(), null,
								input, null, null, null, null, null, response);
						App.THREAD.execute(req);
					}
				}
			} else if (flag == KEY_PHONE) {
				input = edtInput.getText().toString().trim();
				// The same field and button serve both steps, and FIRST_STEP decides whether the
				// text is a number or a code.
				if (FIRST_STEP) {
					if (TextUtils.isEmpty(input)) {
						HSZToast.makeText(this, R.string.err_no_input,
								Toast.LENGTH_SHORT).show();
					} else if (!input.matches("^1[358][0-9]{9}$")) {
						HSZToast.makeText(this, R.string.phone_not_match,
								Toast.LENGTH_SHORT).show();
					} else {
						// The number is saved before the request, because step two clears the
						// field.
						phone = input;
						getPhoneCode(input);
					}
				} else {
					if (TextUtils.isEmpty(input)) {
						HSZToast.makeText(this, R.string.no_input_phone_code,
								Toast.LENGTH_SHORT).show();
					} else {
						// Pairs the code typed now with the number saved in step one.
						sendPhoneCode(phone, input);
					}
				}
			} else if (flag == KEY_FEEDBACK) {
				input = edtMultiLineInput.getText().toString().trim();
				if (TextUtils.isEmpty(input)) {
					HSZToast.makeText(this, R.string.no_input_feedback,
							Toast.LENGTH_SHORT).show();
				} else {
					String contactStr = edtEmail.getText().toString().trim();
					if (TextUtils.isEmpty(contactStr)) {
						HSZToast.makeText(this,
								R.string.no_input_feedback_email,
								Toast.LENGTH_SHORT).show();
					} else if (!contactStr
							.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
						HSZToast.makeText(this, R.string.err_email_rule,
								Toast.LENGTH_SHORT).show();
					} else {
						sendFeedBack(input, contactStr);
					}
				}

			}
		} else if (favorView != null && v == favorView.getBtnSubmit()) {
			// The favour view's own submit button returns the whole selection as a parcelable
			// list, and at least one item is required.
			ArrayList<DataItem> currentFavorList = favorView.getSelectedList();
			if (currentFavorList == null || currentFavorList.size() == 0) {
				HSZToast.makeText(this, R.string.choose_at_least_one,
						Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("result", currentFavorList);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		} else if (v instanceof TextView) {
			// Expects every other tapped TextView to carry its list position as an Integer tag.
			int position = (Integer) v.getTag();
			if (flag == KEY_FROM_LOCATION) {
				FromCity currentCity = locationView
						.getOnePositionMessage(position);
				// A null entry for that position does nothing, and the screen stays open.
				if (currentCity != null) {
					locationView.setSelection(position);
					Intent intent = new Intent();
					intent.putExtra("result", currentCity);
					setResult(Activity.RESULT_OK, intent);
					finish();

				}
			} else if (flag == KEY_GENDER) {
				DataItem currentGender = defaultView
						.getOnePositionMessage(position);
				if (currentGender != null) {
					defaultView.setSelection(position);
					Intent intent = new Intent();
					intent.putExtra("result", currentGender);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}
		}
	}

	/**
	 * Puts a text button, labelled with the given string resource, at the right of the title bar,
	 * centred vertically. Its clicks go to onClick's btnSubmit branch.
	 */
	private void addTitleRightView(int id) {
		RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.padding_medium);
		titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
		titleParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, ID_COUNT);

		// Replaces btnSubmit each time. switchContentView calls this at most once per screen, so
		// only one button is added.
		btnSubmit = new HSZTextView(this);
		btnSubmit.setId(ID_COUNT);
		btnSubmit.setGravity(Gravity.CENTER);
		btnSubmit.setText(id);
		btnSubmit.setBackgroundResource(R.drawable.icon_submit);
		btnSubmit.setTextColor(getResources().getColor(R.color.white));
		btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_pretty));
		btnSubmit.setOnClickListener(this);

		titleBar.addView(btnSubmit, titleParams);
	}

	/**
	 * text must not be null, because its length is read to place the cursor. The field is one
	 * title-bar height tall.
	 */
	private void addClearInputView(String text) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT,
				getResources().getDimensionPixelSize(R.dimen.title_height));
		params.topMargin = paddingSuper;
		params.addRule(RelativeLayout.BELOW, R.id.title_bar);

		edtInput = new ClearEditText(this);
		edtInput.setGravity(Gravity.CENTER_VERTICAL);
		edtInput.setBackgroundColor(Color.WHITE);
		edtInput.setPadding(paddingSuper, paddingDefault, paddingDefault,
				paddingDefault);

		edtInput.setText(text);
		edtInput.setSingleLine();
		edtInput.setTextColor(getResources().getColor(R.color.text_black));
		edtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_pretty));
		// Puts the cursor after the prefilled text so the user can add to it or delete it.
		edtInput.setSelection(text.length());

		// Clearing first leaves this field as the only child of container.
		container.removeAllViews();
		container.addView(edtInput, params);
	}

	/**
	 * Same rules as addClearInputView: text must not be null. The field is top-aligned, shows five
	 * lines by default and grows with its content.
	 */
	private void addInputView(String text) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = paddingSuper;
		params.addRule(RelativeLayout.BELOW, R.id.title_bar);

		edtMultiLineInput = new HSZEditText(this);
		edtMultiLineInput.setGravity(Gravity.TOP);
		edtMultiLineInput.setBackgroundColor(Color.WHITE);
		edtMultiLineInput.setPadding(paddingSuper, paddingDefault, paddingSuper,
				paddingDefault);

		edtMultiLineInput.setText(text);
		edtMultiLineInput.setTextColor(getResources().getColor(R.color.text_black));
		edtMultiLineInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimensionPixelSize(R.dimen.text_pretty));
		edtMultiLineInput.setSelection(text.length());
		edtMultiLineInput.setLines(5); // 设置默认显示为5行

		container.removeAllViews();
		container.addView(edtMultiLineInput, params);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// HANDLER_TOAST carries the message text in obj; HANDLER_UPDATE means the profile update
		// succeeded and ends with RESULT_OK.
		case HANDLER_TOAST:
			HSZToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
					.show();
			break;
		case HANDLER_UPDATE:
			HSZToast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT)
					.show();

			setResult(Activity.RESULT_OK);
			finish();
			break;
		// The phone field switches to code entry: hint changed, text cleared, button relabelled.
		// With FIRST_STEP false, the next submit goes to sendPhoneCode.
		case HANDLER_PHONE_CODE:
			edtInput.setHint("请输入验证码");
			edtInput.setText("");
			btnSubmit.setText(R.string.submit);
			FIRST_STEP = false;
			break;
		case HANDLER_SEND_PHONE_CODE:
			// The network is checked again because this update runs later than the original tap.
			if (!App.PHONE.isNetworkAvailable()) {
				HSZToast.makeText(this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			} else {
				// Final step of the phone flow: after the code is accepted, only the mobile
				// position is filled. The shared response then posts HANDLER_UPDATE on success.
				req = HTTP.updateUserInfo(App.SELF.getToken(), null, null,
						null, null, null, null, phone, response);
				App.THREAD.execute(req);
			}
			break;
		case HANDLER_FEEDBACK:
			HSZToast.makeText(this, R.string.feedback_submit_success,
					Toast.LENGTH_SHORT).show();
			// A successful feedback submission still finishes with RESULT_CANCELED, so the caller
			// gets no OK result from this screen.
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
		// Returns false for every message code.
		return false;
	}

	/**
	 * Shared callback for the nickname, signature and final phone updates. Success and failure
	 * both end in handler messages, so any change to the views happens in handleMessage.
	 */
	private final JsonHttpResponse response = new JsonHttpResponse() {

		@Override
		protected void onComplete(Object data) {
			ELog.i(data.toString());
			// 解析的是单独的用户信息

			JSONObject json = (JSONObject) data;
			try {
				App.SELF.update(new User(json));
				// Caches the raw response under "self" with a timestamp in whole seconds, so
				// 12,345 ms becomes 12. HANDLER_UPDATE is sent only after this write works.
				Cache cache = new Cache("self", data.toString(),
						System.currentTimeMillis() / 1000);
				Cache.insert(cache, App.DB);
				handler.sendEmptyMessage(HANDLER_UPDATE);
			} catch (Exception e) {
				ELog.e(e);
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
						getString(R.string.err_obtain_data)));
			}
		}

		@Override
		protected void onError(int code, String msg, String responseString) {
			ELog.e("Error:" + code + " Msg:" + msg + " Debug:" + responseString);

			// Code 10 posts HANDLER_TOKEN_INVALID, which has no case in handleMessage, so no toast is
			// shown for it.
			if (code == HTTP.RESP_CODE_TOKEN_INVAILD) {
				handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
			} else {
				handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
			}
			req = null;
		}

		@Override
		protected void onException(ExceptionHttpResult result) {
			handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
					getString(R.string.err_obtain_data)));
		}
	};

	/**
	 * On success it posts HANDLER_FEEDBACK, which shows a toast and closes the screen. Server
	 * errors show the server's message, and exceptions show the generic error.
	 */
	private void sendFeedBack(String input, String contact) {
		req = HTTP.feedback(input, contact, new JsonHttpResponse() {

			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());
				handler.sendEmptyMessage(HANDLER_FEEDBACK);
			}

			@Override
			protected void onError(int code, String msg, String responseString) {
				ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
						+ responseString);
				handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
			}

			@Override
			protected void onException(ExceptionHttpResult result) {
				if (result != null && result.getException() != null)
					ELog.e(result.getException());
				handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
						getString(R.string.err_obtain_data)));
			}
		});
		App.THREAD.execute(req);
	}

	/**
	 * Sends the number and the typed code. Only success posts HANDLER_SEND_PHONE_CODE, which
	 * starts the user-info update with the number. Failures show a toast, and the user stays on
	 * the code step.
	 */
	private void sendPhoneCode(String phone, String code) {
		if (!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			req = HTTP.sendPhoneCode(phone, code, new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					handler.sendEmptyMessage(HANDLER_SEND_PHONE_CODE);
				}

				@Override
				protected void onException(ExceptionHttpResult result) {
					if (result != null && result.getException() != null)
						ELog.e(result.getException());
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
							getString(R.string.err_obtain_data)));
					req = null;
				}

				@Override
				protected void onError(int code, String msg,
						String responseString) {
					ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
							+ responseString);
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					req = null;
				}
			});
			App.THREAD.execute(req);
		}
	}

	/**
	 * Asks for a code to be sent to the number. Success posts HANDLER_PHONE_CODE to switch the
	 * field to code entry. Failures leave FIRST_STEP true, so the user can try the number again.
	 */
	private void getPhoneCode(String phone) {
		if (!App.PHONE.isNetworkAvailable()) {
			HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT)
					.show();
		} else {
			req = HTTP.obtainPhoneCode(phone, new JsonHttpResponse() {

				@Override
				protected void onComplete(Object data) {
					ELog.i(data.toString());
					handler.sendMessage(handler
							.obtainMessage(HANDLER_PHONE_CODE));

				}

				@Override
				protected void onException(ExceptionHttpResult result) {
					if (result != null && result.getException() != null)
						ELog.e(result.getException());
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
							getString(R.string.err_obtain_data)));
					req = null;
				}

				@Override
				protected void onError(int code, String msg,
						String responseString) {
					ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
							+ responseString);
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
					req = null;
				}
			});
			App.THREAD.execute(req);
		}
	}
}
