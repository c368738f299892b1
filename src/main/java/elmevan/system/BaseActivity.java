/*
 * Base activity that gives subclasses a message Handler, a loading dialog and one pending
 * HttpRequest slot, and reports page start and end to MobclickAgent under the concrete class's
 * simple name. Destroying the activity or cancelling a dialog closes the pending request and
 * clears the field. handleTokenInvalid shows a toast, deletes the cached "self" record, clears
 * App.SELF and opens LoginActivity.
 */
package elmevan.system;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.account.LoginActivity;

import elmevan.http.HttpRequest;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.dialog.LoadingDialog;

public class BaseActivity extends Activity implements CommonParams, Handler.Callback, DialogInterface.OnCancelListener {
	
	/**
	 * Message codes for subclasses to use with handler and their own handleMessage.
	 */
	protected final int HANDLER_TOKEN_INVALID = -1;
	protected final int HANDLER_TOAST = 0;
	protected final int HANDLER_UPDATE = 1;
	protected final Handler handler = new Handler(this);
	protected LoadingDialog dialogLoading;
	protected HttpRequest req;
	
	public void dismissLoadingDialog() {
		if (null != dialogLoading && dialogLoading.isShowing()) {
			dialogLoading.dismiss();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The base version handles nothing and returns false.
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// The dialog is dismissed and the request closed before super.onDestroy, while the
		// activity is still alive.
		dismissLoadingDialog();
		if (null != req) {
			req.close();
			req = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		if (null != req) {
			try {
				// close may throw; the finally block clears the field either way, so a second
				// cancel does nothing.
				req.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				req = null;
			}
		}
	}
	
	public void handleTokenInvalid() {
		HSZToast.makeText(this, R.string.err_token_invalid, Toast.LENGTH_SHORT).show();
		Cache.delete("self", App.DB);
		App.SELF = null;
		startActivity(new Intent(this, LoginActivity.class));
	}
}
