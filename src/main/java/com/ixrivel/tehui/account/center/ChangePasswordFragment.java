/*
 * Changes the signed-in user's password. The form checks the old, new and confirm fields on
 * submit, and save sends the request together with the account and token from App.SELF. The
 * response callbacks report only through handler, and handleMessage either shows an error toast,
 * closes the screen on success, or passes an invalid token to handleTokenInvalid. The three field
 * values are saved in the instance state and restored when the view is rebuilt.
 */
package com.ixrivel.tehui.account.center;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;

import elmevan.http.ExceptionHttpResult;
import elmevan.system.BaseFragment;
import elmevan.system.ELog;
import elmevan.widget.HSZToast;
import elmevan.widget.TitleBar;
import elmevan.widget.dialog.LoadingDialog;

/**
 * 修改密码
 * 
 */
public class ChangePasswordFragment extends BaseFragment implements View.OnClickListener {
    
    private TitleBar barTitle;

    private EditText edtSrc;
    private EditText edtNew;
    private EditText edtConfirm;
    
    private Button btnSubmit;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.change_password, null);
        
        // The fragment itself is passed as the dialog's listener, as the activity does in the
        // register flow.
        dialogLoading = new LoadingDialog(getActivity(), true, this);
        
        barTitle = (TitleBar) root.findViewById(R.id.title_bar);
        barTitle.getLeftImageView().setOnClickListener(this);
        
        edtSrc = (EditText) root.findViewById(R.id.pwd);
        edtNew = (EditText) root.findViewById(R.id.input);
        edtConfirm = (EditText) root.findViewById(R.id.confirm);
        
        btnSubmit = (Button) root.findViewById(R.id.save);
        btnSubmit.setOnClickListener(this);
        
        // Reads the values written by onSaveInstanceState in the order old, new, confirm, so that
        // order must stay the same in both methods.
        if (savedInstanceState != null) {
            String[] data = savedInstanceState.getStringArray("data");
            edtSrc.setText(data[0]);
            edtNew.setText(data[1]);
            edtConfirm.setText(data[2]);
        }
        return root;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the field text so that the typed passwords survive the fragment being recreated.
        outState.putStringArray("data", new String[] {
                edtSrc.getText().toString(), 
                edtNew.getText().toString(), 
                edtConfirm.getText().toString(),
        });
        super.onSaveInstanceState(outState);
    }
    
    /**
     * HANDLER_TOAST carries error text in obj. Message 1 means success and closes the activity.
     * HANDLER_TOKEN_INVALID means the token is invalid.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == HANDLER_TOAST) {
            dismissLoadingDialog();
            HSZToast.makeText(getActivity(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
        } else if (msg.what == 1) {
            dismissLoadingDialog();
            HSZToast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_SHORT).show();
            // A successful change closes the host activity after the toast is shown.
            getActivity().finish();
        } else if (msg.what == HANDLER_TOKEN_INVALID) {
            handleTokenInvalid();
        }
        return false;
    }
    
    @Override
    public void onClick(View v) {
        if (v == barTitle.getLeftImageView()) {
            getActivity().finish();
        } else if (v == btnSubmit) {
            // save
            String pwdSrc = edtSrc.getText().toString();
            String pwdNew = edtNew.getText().toString();
            String pwdConfirm = edtConfirm.getText().toString();
            // Checks run in order: matching confirm, a non-empty old password, then lengths. Empty
            // new and confirm fields match each other, so they fail the length check instead (0 is
            // less than 4).
            if (!pwdNew.equals(pwdConfirm)) {
                HSZToast.makeText(getActivity(), R.string.err_password_confirm, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(pwdSrc)) {
                HSZToast.makeText(getActivity(), R.string.err_password_empty, Toast.LENGTH_SHORT).show();
            } else if (pwdSrc.length() < 4 || pwdSrc.length() > 14 || pwdNew.length() < 4 || pwdNew.length() > 14) {
                HSZToast.makeText(getActivity(), R.string.err_password_length, Toast.LENGTH_SHORT).show();
            } else {
                save(pwdSrc, pwdNew);
            }
        }
    }
    
    private void save(String oldPwd, String newPwd) {
        dialogLoading.show();
        // The request carries the account and token of App.SELF together with both passwords.
        req = HTTP.changePassword(oldPwd, newPwd, App.SELF.getAccount(), App.SELF.getToken(), new JsonHttpResponse() {
            
            @Override
            protected void onException(ExceptionHttpResult httpResult) {
                // The exception is logged only when one is present, but the generic error toast is
                // sent in every case.
                if (httpResult != null && httpResult.getException() != null) {
                    ELog.e(httpResult.getException());
                }
                handler.sendMessage(handler
                        .obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                req = null;
            }
            
            @Override
            protected void onError(int srvStatus, String msg, String debugInfo) {
                ELog.e("Error:" + srvStatus + " Msg:" + msg + " Debug:" + debugInfo);
                // An invalid token is reported with its own message so handleTokenInvalid can deal
                // with it, while any other server error shows its message text.
                if (srvStatus == HTTP.RESP_CODE_TOKEN_INVAILD) {
                    handler.sendEmptyMessage(HANDLER_TOKEN_INVALID);
                } else {
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, msg));
                }
                req = null;
            }
            
            @Override
            protected void onComplete(Object json) {
                ELog.i(json.toString());
                try {
                    // Success needs nothing from the payload beyond logging it, so message 1 is
                    // sent straight away.
                    handler.sendEmptyMessage(1);
                    req = null;
                } catch (Exception e) {
                    ELog.e(e);
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(HANDLER_TOAST, getString(R.string.err_obtain_data)));
                    req = null;
                }
            }
        });
        // The request runs on App.THREAD, and its callbacks clear req when they finish.
        App.THREAD.execute(req);
    }
}
