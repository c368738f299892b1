/*
 * Collects an email address and passes it through three checks: not empty, matching the pattern,
 * and network available. Only then does it send a password-reset request on App.THREAD behind a
 * loading dialog. The request callbacks post HANDLER_TOAST messages to the handler, and
 * handleMessage then dismisses the dialog and shows the text.
 */
package com.ixrivel.tehui.account;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

public class ForgotPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	protected TitleBar barTitle;

	protected EditText edtEmail;

	protected Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		
		barTitle = (TitleBar) findViewById(R.id.title_bar);
		barTitle.getLeftImageView().setOnClickListener(this);

		btnSubmit = (Button) findViewById(R.id.submit);
		btnSubmit.setOnClickListener(this);

		edtEmail = (EditText) findViewById(R.id.email);

		// Kept in the inherited dialogLoading field; doAction shows it and handleMessage dismisses
		// it through dismissLoadingDialog.
		dialogLoading = new LoadingDialog(this, true, this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnSubmit) {
			doAction();
		} else if (v == barTitle.getLeftImageView()) {
			finish();
		}
	}

	/**
	 * Each failed check only shows a toast, so the loading dialog is shown only on the branch that
	 * actually starts a request.
	 */
	private void doAction() {
		String email = edtEmail.getText().toString().trim();

		if (TextUtils.isEmpty(email)) {

			HSZToast.makeText(this, R.string.err_email_empty,
					Toast.LENGTH_SHORT).show();

		} else {
			final String regex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			if (!email.matches(regex)) {
				HSZToast.makeText(this, R.string.err_email_rule,
						Toast.LENGTH_SHORT).show();
			} else {
				if (!App.PHONE.isNetworkAvailable()) {
					HSZToast.makeText(this, R.string.err_network,
							Toast.LENGTH_SHORT).show();
				} else {
					dialogLoading.show();

					req = HTTP.forgotPassword(email, new JsonHttpResponse() {
						@Override
						protected void onComplete(Object data) {
							ELog.i(data.toString());
							// Sent as HANDLER_TOAST so handleMessage dismisses the loading dialog and
							// shows this text. finish() only schedules closing, so the lines after
							// it still run.
							handler.sendMessage(handler.obtainMessage(HANDLER_TOAST,
									getString(R.string.forgot_pwd_success)));
							finish();
							req = null;
						}

						@Override
						protected void onError(int code, String msg,
								String debugInfo) {
							ELog.e("Error:" + code + " Msg:" + msg + " Debug:"
									+ debugInfo);
							// The server's message is shown as is; the screen stays open so the
							// address can be corrected and sent again.
							handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
							req = null;
						}
					});
					App.THREAD.execute(req);
				}
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Message 1 shows the fixed success text rather than msg.obj; the request callbacks in
		// this class send only HANDLER_TOAST.
		if (msg.what == 1) {
			dismissLoadingDialog();
			HSZToast.makeText(this, R.string.forgot_pwd_success,
					Toast.LENGTH_SHORT).show();
		} else if (msg.what == HANDLER_TOAST) {
			dismissLoadingDialog();
			HSZToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT)
					.show();
		}
		return false;
	}

}
