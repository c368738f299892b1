// Stand-in for the Weibo SDK: creates the share link to the Weibo app, which accepts every share
// of a registered app, keeps it in lastShare and answers errCode 0 as the Weibo app does: by
// starting the sharing activity again (single top, so it arrives in onNewIntent) with the answer
// in its extras, which handleWeiboResponse reads and hands to the handler.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class WeiboShareSDK {

	/** The last share request accepted. */
	public static volatile SendMultiMessageToWeiboRequest lastShare;

	private static final String KEY_ERR = "weibostub.errCode";
	private static final String KEY_MSG = "weibostub.errMsg";
	private static final String KEY_TRANSACTION = "weibostub.transaction";

	private WeiboShareSDK() {
	}

	/**
	 * The app key is ignored in this stub, while the SDK identifies the app to Weibo by it.
	 */
	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new Api(context);
	}

	private static class Api implements IWeiboShareAPI {

		private final Context context;
		private boolean registered;

		Api(Context context) {
			this.context = context;
		}

		/**
		 * This and isWeiboAppSupportAPI always return true here, and showDialog is ignored, while
		 * the SDK checks the installed Weibo app and can prompt to install it.
		 */
		@Override
		public boolean checkEnvironment(boolean showDialog) {
			return true;
		}

		@Override
		public boolean registerApp() {
			registered = true;
			return true;
		}

		@Override
		public boolean isWeiboAppSupportAPI() {
			return true;
		}

		@Override
		public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
			if (!registered)
				return false;
			lastShare = request;
			Intent back = new Intent(context, context.getClass());
			back.addFlags(context instanceof Activity ? Intent.FLAG_ACTIVITY_SINGLE_TOP : Intent.FLAG_ACTIVITY_NEW_TASK);
			back.putExtra(KEY_ERR, 0);
			back.putExtra(KEY_MSG, "");
			back.putExtra(KEY_TRANSACTION, request.transaction);
			context.startActivity(back);
			return true;
		}

		@Override
		public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
			if (intent == null || !intent.hasExtra(KEY_ERR))
				return false;
			BaseResponse resp = new BaseResponse();
			resp.errCode = intent.getIntExtra(KEY_ERR, 0);
			resp.errMsg = intent.getStringExtra(KEY_MSG);
			resp.transaction = intent.getStringExtra(KEY_TRANSACTION);
			handler.onResponse(resp);
			return true;
		}
	}
}
