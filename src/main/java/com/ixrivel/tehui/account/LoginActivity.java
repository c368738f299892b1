/*
 * Signs a user in either by account and password in two server steps, or through QQ, Weibo or
 * Weixin authorization followed by a third-party login request. In the password flow, loginStep1
 * fetches a secret and its callback calls loginStep2 with account, password and secret. In the
 * third-party flow, a PlatformAdapter authorizes and loads a profile, then register posts it, and
 * error code 2 opens a nickname dialog whose answer re-runs register. Each success sets App.SELF,
 * caches the response under "self" and finishes with RESULT_OK. Failures go through handler
 * messages, which re-enable the buttons and close the loading dialog.
 */
package com.ixrivel.tehui.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.Config;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.data.User;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.http.ExceptionHttpResult;
import elmevan.platform.PlatformAdapter;
import elmevan.platform.PlatformListener;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZButton;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.InputDialog;
import elmevan.widget.dialog.LoadingDialog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 登录。
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	protected TitleBar barTitle;

	protected Button btnRegister;

	protected Button btnLogin;

	protected EditText edtAccount;

	protected EditText edtPassword;

	protected View btnForgetPwd;

	protected View btnQQ;

	protected View btnWeixin;

	protected View btnWeibo;

	protected InputDialog dialog;

	private InputMethodManager inputManager;

	/**
	 * onActivityResult checks this code; results with any other request code are forwarded to the
	 * platform adapter.
	 */
	private final int REQUEST_CODE_THIRDPART_BIND = 1;

	/**
	 * Server error code for a third-party account without a nickname; register's onError turns it
	 * into HANDLER_NICKNAME.
	 */
	private final int RESULT_THIRD_NO_NICKNAME = 2;

	/**
	 * handleMessage answers this message by opening the nickname input dialog.
	 */
	private final int HANDLER_NICKNAME = 10;

	/**
	 * Adapter for the third-party login in progress: a new one is created on each social tap, and
	 * the listener, receiver, register and onActivityResult all read it.
	 */
	private PlatformAdapter platform;

	/**
	 * Nickname last sent by register; openDialog puts it in front of the prompt text, and it stays
	 * null until register runs.
	 */
	private String nickStr = null;

	/**
	 * Third-party login runs in two rounds. ACTION_AUTHORIZE means authorization finished and
	 * ACTION_OBTAIN_USERINFO means the profile was loaded. Cancel or failure drops the adapter, so
	 * a later tap starts with a fresh one.
	 */
	private final PlatformListener platformListener = new PlatformListener() {

		@Override
		public void onCancel() {
			ELog.i("Type:" + platform.getType() + " Action:"
					+ platform.getAction());
			dialogLoading.dismiss();
			platform = null;
		}

		@Override
		public void onComplete() {
			ELog.i("Type:" + platform.getType() + " Action:"
					+ platform.getAction() + " Uid:" + platform.getUid());

			// A Weixin tap, for example, reaches here twice: first with ACTION_AUTHORIZE, then
			// with ACTION_OBTAIN_USERINFO once the profile task completes.
			switch (platform.getAction()) {
			case PlatformAdapter.ACTION_AUTHORIZE: {
				// authorized, fetch the user profile next
				dialogLoading.show();
				// The profile task reports back to this listener with ACTION_OBTAIN_USERINFO.
				App.THREAD.execute(platform.getUserProfileTask());
			}
				break;
			case PlatformAdapter.ACTION_OBTAIN_USERINFO: {
				// user profile loaded
				ELog.i("Nickname:" + platform.getNickname());
				// Passing null makes register use the nickname from the platform profile.
				register(platform, null);
			}
				break;
			default:
				break;
			}
		}

		@Override
		public void onFailed(Object obj) {
			ELog.e("Object:" + obj);
			// Message 1 makes handleMessage re-enable the buttons, dismiss the loading dialog and
			// toast this text.
			handler.sendMessage(handler.obtainMessage(1, getString(R.string.err_thirdpart_login)));
			platform = null;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// padding_super pads the Register button left and right and padding_medium top and bottom,
		// through setPadding below.
		int leftMargin = getResources().getDimensionPixelSize(
				R.dimen.padding_super);
		int topMargin = getResources().getDimensionPixelSize(
				R.dimen.padding_medium);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Pins the button to the right edge of the title bar, centred vertically.
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		btnRegister = new HSZButton(this);
		btnRegister.setBackgroundResource(R.drawable.round_border_defalut_bg);
		btnRegister.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				getResources().getDimensionPixelSize(R.dimen.text_small));
		btnRegister.setTextColor(Color.WHITE);
		btnRegister.setText(R.string.register);
		btnRegister.setPadding(leftMargin, topMargin, leftMargin, topMargin);
		btnRegister.setOnClickListener(this);

		barTitle = (TitleBar) findViewById(R.id.title_bar);
		// The right image view is removed so the Register button takes its place.
		barTitle.removeView(barTitle.getRightImageView());
		barTitle.addView(btnRegister, params);
		barTitle.getLeftImageView().setOnClickListener(this);

		btnLogin = (Button) findViewById(R.id.login);
		btnLogin.setOnClickListener(this);

		edtAccount = (EditText) findViewById(R.id.account);
		edtPassword = (EditText) findViewById(R.id.pwd);

		btnForgetPwd = findViewById(R.id.forgot);
		btnForgetPwd.setOnClickListener(this);

		btnQQ = findViewById(R.id.qq);
		btnQQ.setOnClickListener(this);

		btnWeixin = findViewById(R.id.weixin);
		btnWeixin.setOnClickListener(this);

		btnWeibo = findViewById(R.id.weibo);
		btnWeibo.setOnClickListener(this);

		dialogLoading = new LoadingDialog(this, true, this);

		// Broadcasts with this action reach the receiver, which hands them to the current adapter;
		// onDestroy unregisters it, so it lives exactly as long as the activity.
		registerReceiver(receiver, new IntentFilter(
				"elmevan.platform.weixin.Response"));

		inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Buttons disabled during an attempt are turned back on whenever the activity starts
		// again, for example after another activity covered it.
		updateButtonEnable(true);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Hides the keyboard before whichever click action follows.
		if (inputManager.isActive()) {
			inputManager.hideSoftInputFromWindow(edtAccount.getWindowToken(), 0);
		}
		if (v == btnLogin) {
			dialogLoading.show();
			// The four login buttons are disabled so repeated taps cannot start a second request;
			// each failure path re-enables them, either in loginStep1 itself or through
			// handleMessage.
			updateButtonEnable(false);
			loginStep1();
		} else if (v == btnRegister) {
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
		} else if (v == btnForgetPwd) {
			Intent intent = new Intent(this, ForgotPasswordActivity.class);
			startActivity(intent);
		} else if (v == btnQQ) {
			// Each social button creates a fresh adapter of its type and starts authorization;
			// outcomes arrive through platformListener.
			if (App.PHONE.isNetworkAvailable()) {
				updateButtonEnable(false);
				platform = PlatformAdapter.create(platformListener,
						PlatformAdapter.Type.QQ);
				platform.authorize(this);
			} else {
				HSZToast.makeText(this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == btnWeibo) {
			if (App.PHONE.isNetworkAvailable()) {
				updateButtonEnable(false);
				platform = PlatformAdapter.create(platformListener,
						PlatformAdapter.Type.WEIBO);
				platform.authorize(this);
			} else {
				HSZToast.makeText(this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == btnWeixin) {
			if (App.PHONE.isNetworkAvailable()) {
				updateButtonEnable(false);
				platform = PlatformAdapter.create(platformListener,
						PlatformAdapter.Type.WEIXIN);
				platform.authorize(this);
			} else {
				HSZToast.makeText(this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
			}
		} else if (v == barTitle.getLeftImageView()) {
			// The back arrow sets RESULT_CANCELED explicitly before closing.
			setResult(RESULT_CANCELED);
			finish();
		} else if (dialog != null && v == dialog.getOk()) {
			// register nickname with three parts account
			String nick = dialog.getContent().getText().toString().trim();
			// An empty nickname keeps the dialog open and shows the error tip under the field.
			if (TextUtils.isEmpty(nick)) {
				dialog.getTipView().setVisibility(TextView.VISIBLE);
				dialog.getTipView().setText(R.string.err_no_input);
			} else {
				dissmissNickDialog();
				dialogLoading.show();
				// register runs its request with req.run() on the calling thread, so it is wrapped
				// in an App.THREAD task; platform is read when the task runs, not when it is
				// queued.
				App.THREAD.execute(new Runnable() {
					
					@Override
					public void run() {
						register(platform, nick);
					}
				});
			}
		} else if (dialog != null && v == dialog.getCancel()) {
			dissmissNickDialog();
		}
	}

	/**
	 * open Dialog
	 */
	private void openDialog() {
		dialog = new InputDialog(this);
		dialog.getTitle().setVisibility(TextView.VISIBLE);
		dialog.getTitle().setText(R.string.ixrivel_tip);
		dialog.getDetail().setVisibility(TextView.VISIBLE);
		// If the last nickname was "abc", the prompt reads "abc" followed by the
		// err_reinput_nickname text; before any register call it shows only that text.
		if (nickStr == null) {
			dialog.getDetail().setText(
					getResources().getString(R.string.err_reinput_nickname));
		} else {
			dialog.getDetail().setText(
					nickStr
							+ getResources().getString(
									R.string.err_reinput_nickname));
		}
		dialog.getContent().setHint(R.string.nick);
		dialog.getTipView().setVisibility(TextView.GONE);
		dialog.getOk().setOnClickListener(this);
		dialog.getCancel().setOnClickListener(this);
		dialog.show();
	}

	/**
	 * dissmiss dialog
	 */
	private void dissmissNickDialog() {
		// Setting the field to null makes the dialog comparisons in onClick fail until openDialog
		// builds a new dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message, whatever its what value, first re-enables the buttons and closes the
		// loading dialog; only after that is the message kind chosen.
		updateButtonEnable(true);
		dismissLoadingDialog();
		// Message 1 carries the third-party failure text in obj.
		if (msg.what == 1) {
			if (msg.obj != null) {
				HSZToast.makeText(this, (String) msg.obj, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (msg.what == HANDLER_TOAST && msg.obj != null) {
			HSZToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
					.show();
		} else if (msg.what == HANDLER_NICKNAME) {
			openDialog();
		}
		return false;
	}

	/**
	 * Register and forgot-password stay enabled; only the four actions that start a network login
	 * are toggled.
	 */
	private void updateButtonEnable(boolean enable) {
		btnQQ.setEnabled(enable);
		btnWeibo.setEnabled(enable);
		btnWeixin.setEnabled(enable);
		btnLogin.setEnabled(enable);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For this request only a cancelled result does something: it dismisses the loading
		// dialog.
		if (requestCode == REQUEST_CODE_THIRDPART_BIND) {
			if (resultCode == RESULT_CANCELED) {
				dialogLoading.dismiss();
			}
		} else {
			ELog.w("Platform:" + (platform != null) + " Requese:" + " Result:"
					+ resultCode + " Data:" + data);
			// Other request codes go to the current adapter if one exists; with none they are only
			// logged.
			if (platform != null) {
				platform.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	private void loginStep1() {
		// Account and password are sent as typed, without trimming.
		final String account = edtAccount.getText().toString();
		final String pwd = edtPassword.getText().toString();

		// No request starts on these two branches, so each one undoes onClick's setup itself by
		// re-enabling the buttons and dismissing the dialog.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
			HSZToast.makeText(this, R.string.err_login_input_empty,
					Toast.LENGTH_SHORT).show();
			updateButtonEnable(true);
			dismissLoadingDialog();
		} else {
			if (!App.PHONE.isNetworkAvailable()) {
				HSZToast.makeText(this, R.string.err_network,
						Toast.LENGTH_SHORT).show();
				updateButtonEnable(true);
				dismissLoadingDialog();
			} else {
				req = HTTP.getLoginSecret(account, new JsonHttpResponse() {

					@Override
					protected void onError(int code, String msg, String debugInfo) {
						ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
								+ debugInfo);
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

					@Override
					protected void onComplete(Object data) {
						ELog.i(data.toString());
						JSONArray array = (JSONArray) data;
						try {
							// The secret is the first element of the returned array; an empty
							// array throws here and the catch reports err_login.
							String secret = array.getString(0);
							// loginStep2 replaces req with the second request while still inside
							// this callback.
							loginStep2(account, pwd, secret);
						} catch (Exception e) {
							ELog.e(e);
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
									getString(R.string.err_login)));
							req = null;
						}
					}
				});
				App.THREAD.execute(req);
			}
		}
	}

	private void loginStep2(final String account, final String pwd,
			String secret) {
		req = HTTP.login(account, pwd, secret, new JsonHttpResponse() {

			@Override
			protected void onComplete(Object data) {
				ELog.i(data.toString());

				JSONObject json = (JSONObject) data;
				try {
					// The User built from the response becomes the app-wide signed-in user; if the
					// constructor throws, the catch reports err_login and App.SELF keeps its old
					// value.
					App.SELF = new User(json);

					req = null;
					// Uses the user id as the MiPush alias for this device.
					MiPushClient.setAlias(LoginActivity.this,
							String.valueOf(App.SELF.getId()), null);
					
					// LOGIN_WITH_EMAIL is stored for this account-and-password path. The
					// third-party path in register stores LOGIN_WITH_THIRD.
					Config.setLoginPlatform(DefaultParams.LOGIN_WITH_EMAIL);
					
					setResult(RESULT_OK);
					// finish() only schedules closing, so the cache write below still runs.
					finish();

					// Stores the raw response under key "self", stamped with the current Unix time
					// in whole seconds.
					Cache cache = new Cache("self",
							data.toString(), System.currentTimeMillis() / 1000);
					Cache.insert(cache, App.DB);
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
							getString(R.string.err_login)));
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

	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Hands the broadcast intent to the adapter created by the last social tap.
			platform.handlerIntent(intent);
		}
	};

	/**
	 * register with Thirdpart account
	 * 
	 * @param platform
	 * @param nickname
	 */
	private void register(PlatformAdapter platform, String nickname) {
		if (platform != null) {
			String type = null;
			// Maps the adapter type to the type string the server expects; any other type leaves
			// type null.
			switch (platform.getType()) {
			case WEIBO:
				type = "sina";
				break;
			case QQ:
				type = "youpuappqq";
				break;
			case WEIXIN:
				type = "weixin";
				break;
			default:
				break;
			}
			// On the first attempt nickname is null and the platform's own nickname is used; a
			// typed answer from the dialog replaces it, and nickStr keeps whichever was sent for
			// openDialog's prompt.
			if (nickname == null) {
				nickStr = platform.getNickname();
			} else {
				nickStr = nickname;
			}
			req = HTTP.loginFromThirdpart(platform.getUid(), type, nickStr,
					platform.getGender(), platform.getAvatarUrl(),
					new JsonHttpResponse() {

						@Override
						protected void onComplete(Object data) {
							ELog.i(data.toString());

							JSONObject json = (JSONObject) data;
							try {
								App.SELF = new User(json);

								Config.setLoginPlatform(DefaultParams.LOGIN_WITH_THIRD);

								Cache cache = new Cache("self",
										data.toString(),
										System.currentTimeMillis() / 1000);
								Cache.insert(cache, App.DB);

								// Unlike loginStep2, this path writes the cache before finish()
								// and sets no push alias.
								setResult(RESULT_OK);
								finish();
							} catch (Exception e) {
								ELog.e(e);
								e.printStackTrace();
								// Message 1 reaches handleMessage's first branch, which toasts
								// this string.
								handler.sendMessage(handler.obtainMessage(1,
										getString(R.string.err_thirdpart_login)));
							}
							req = null;
						}

						@Override
						protected void onError(int code, String msg,
								String debugInfo) {
							ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
									+ debugInfo);
							if (code == RESULT_THIRD_NO_NICKNAME) {// this third account has no nickname
								// The dialog's OK button calls register again with the typed
								// nickname, so another code 2 reply opens the dialog once more.
								handler.sendEmptyMessage(HANDLER_NICKNAME);
								req = null;
							} else {
								handler.sendMessage(handler
										.obtainMessage(HANDLER_TOAST, msg));
								req = null;
							}
						}

						@Override
						protected void onException(ExceptionHttpResult result) {
							if (result != null
									&& result.getException() != null) {
								ELog.e(result.getException());
							}
							handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
									getString(R.string.err_obtain_data)));
							req = null;
						}
					});
			// The request runs synchronously on the calling thread rather than being queued;
			// onClick wraps its own register call in an App.THREAD task.
			req.run();
		}
	}
}
