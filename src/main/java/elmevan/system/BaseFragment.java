/*
 * Fragment counterpart of BaseActivity, with the same message codes, loading dialog, single
 * pending HttpRequest slot and MobclickAgent page reporting, here tied to the host activity.
 * Destroying the fragment or cancelling a dialog closes the pending request and clears the field.
 * handleTokenInvalid acts only while the fragment is attached, because it needs getActivity() for
 * the toast and the intent. onBackPressed is an overridable hook that returns false in this base
 * class.
 */
package elmevan.system;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.account.LoginActivity;

import elmevan.http.HttpRequest;
import elmevan.system.db.Cache;
import elmevan.widget.HSZToast;
import elmevan.widget.dialog.LoadingDialog;

public class BaseFragment extends Fragment implements CommonParams, Handler.Callback, DialogInterface.OnCancelListener {
	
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
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		// The session is reported against the host activity, which getActivity() supplies.
		MobclickAgent.onResume(getActivity());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(getActivity());
	}
	
	@Override
	public void onDestroy() {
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
				// The finally block clears req even when close throws.
				req.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				req = null;
			}
		}
	}
	
	public void handleTokenInvalid() {
		// A detached fragment has no activity, so the whole reset is skipped rather than failing.
		if (null != getActivity()) {
			HSZToast.makeText(getActivity(), R.string.err_token_invalid, Toast.LENGTH_SHORT).show();
			Cache.delete("self", App.DB);
			App.SELF = null;
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
	}

	public boolean onBackPressed() {
		return false;
	}
}
