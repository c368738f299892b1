/*
 * Registers a new account by email, nickname and password, then signs the user in and opens the
 * home screen. onCreate wires the views, and a tap on the register button runs doAction, which
 * checks the inputs and, if they pass, shows the loading dialog and queues an HTTP request on
 * App.THREAD. The request reports to the shared response object, which never touches views itself:
 * it sends a message to handler, and handleMessage dismisses the dialog and shows the toast. Each
 * callback clears req when it ends.
 */
package com.ixrivel.tehui.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.Config;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.data.User;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseActivity;
import elmevan.system.ELog;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener, DialogInterface.OnCancelListener {
    
    protected TitleBar barTitle;
    protected EditText edtAccount;
    protected EditText edtPassword;
    protected EditText edtNick;
    protected Button btnRegister;
    protected TextView btnAgreement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        
        barTitle = (TitleBar) findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        
        btnRegister = (Button) findViewById(R.id.register);
        btnRegister.setOnClickListener(this);
        
        edtAccount = (EditText) findViewById(R.id.account);
        
        edtNick = (EditText) findViewById(R.id.nick);
        
        edtPassword = (EditText) findViewById(R.id.pwd);
        
        btnAgreement = (TextView) findViewById(R.id.agreement);
        // The span starts at character index 7 and runs to the end of the text, so only that tail
        // is drawn as a link; clearSpans drops any styling the text carried from the layout.
        SpannableStringBuilder content = new SpannableStringBuilder(btnAgreement.getText());
        content.clearSpans();
        content.setSpan(new ClickableSpan() {
            
            @Override
            public void onClick(View widget) {
            }
            
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in the app's link colour without an underline.
                ds.setUnderlineText(false);
                ds.setColor(getResources().getColor(R.color.text_link));
            }
        }, 7, content.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        btnAgreement.setText(content);
        btnAgreement.setOnClickListener(this);
        
        // 隐藏服务协议按钮
        btnAgreement.setVisibility(View.GONE);
        
        // Passing this as the listener lets the activity react if the user cancels the dialog
        // while the request is running.
        dialogLoading = new LoadingDialog(this, true, this);
    }
    
    @Override
    public void onClick(View v) {
        if (v == btnRegister) {
            doAction();
        } else if (v == btnAgreement) {
            // the agreement link has no action
        } else if (v == barTitle.getLeftImageView()) {
            finish();
        }
    }
    
    /**
     * Runs the checks in order and shows only the first failure, so the request is sent only when
     * every check passes and the network is up.
     */
    private void doAction() {
        String account = edtAccount.getText().toString().trim();
        // The nickname and password are not trimmed, so spaces count toward their lengths, while
        // the account is trimmed before it is checked.
        String nick = edtNick.getText().toString();
        String pwd = edtPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            HSZToast.makeText(this, R.string.err_email_empty, Toast.LENGTH_SHORT).show();
        } else if (!account.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*")) {
            HSZToast.makeText(this, R.string.err_email_rule, Toast.LENGTH_SHORT).show();
        } else if (nick.length() < 1 || nick.length() > 16) {
            HSZToast.makeText(this, R.string.err_nick_rule, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(pwd)) {
            HSZToast.makeText(this, R.string.err_password_empty, Toast.LENGTH_SHORT).show();
        } else if (pwd.length() < 4 || pwd.length() > 14) {
            HSZToast.makeText(this, R.string.err_password_length, Toast.LENGTH_SHORT).show();
        } else if (!App.PHONE.isNetworkAvailable()) {
            HSZToast.makeText(this, R.string.err_network, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // 进行注册操作
            dialogLoading.show();
            // The request is kept in req and executed on App.THREAD, and the response callbacks
            // set req back to null once it finishes.
            req = HTTP.register(account, pwd, nick, response);
            App.THREAD.execute(req);
        }
    }
    
    /**
     * Shared by every register attempt, with one callback for each outcome: success, a server
     * error, a request exception, or a forced close.
     */
    private final JsonHttpResponse response = new JsonHttpResponse() {
        
        @Override
        protected void onComplete(Object data) {
            // The payload is assumed to be a JSONObject, and the User built from it becomes
            // App.SELF.
            JSONObject obj = (JSONObject) data;
            try {
                App.SELF = new User(obj);
                // Caches the raw profile JSON under the key "self" with a timestamp in seconds,
                // then records that the login was made by email.
                Cache cache = new Cache("self", obj.toString(), System.currentTimeMillis() / 1000l);
                Cache.insert(cache, App.DB);
                Config.setLoginPlatform(DefaultParams.LOGIN_WITH_EMAIL);
                
                Intent i = new Intent(getApplicationContext(), HomeActivity.class);
                // CLEAR_TOP removes any activities above an existing HomeActivity, so the home
                // screen comes back to the top of the stack.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                handler.sendEmptyMessage(1);
            } catch (JSONException e) {
                ELog.e(e);
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_register)));
            }
            req = null;
        }
        
        @Override
        protected void onError(int srvStatus, String msg, String debugInfo) {
            ELog.e("Error:" + srvStatus + " Msg:" + msg + " Debug:" + debugInfo);
            // The server's message text is shown to the user exactly as it arrives.
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
            req = null;
        }
        
        @Override
        protected void onException(ExceptionHttpResult result) {
            handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
            req = null;
        }
        
        @Override
        protected void onForceClose(ExceptionHttpResult httpResult) {
            // A forced close only clears req, so no message is sent and no toast appears.
            req = null;
        }
    };
    
    /**
     * HANDLER_TOAST carries the error text in obj. Both branches dismiss the loading dialog first.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 1) {
            dialogLoading.dismiss();
            HSZToast.makeText(this, R.string.reg_success, Toast.LENGTH_SHORT).show();
        } else if (msg.what == HANDLER_TOAST) {
            dialogLoading.dismiss();
            HSZToast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        }
        // Returning false means the message is not reported as consumed.
        return false;
    }
}
