// Stand-in for the WeChat SDK: creates the link to the WeChat app, which answers as when the user
// agrees. sendReq(SendAuth.Req) is answered with a SendAuth.Resp holding a new code; a share
// (SendMessageToWX.Req) is accepted, kept in lastShare and answered with ERR_OK. The answer comes
// back as WeChat sends it: by starting the app's <package>.wxapi.WXEntryActivity with the answer
// in its extras, which handleIntent reads and hands to the event handler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public final class WXAPIFactory {

	/** Level of the installed WeChat app's API: it supports sharing to the timeline. */
	public static final int SUPPORT_API = 0x21020001;

	/** The last share request accepted. */
	public static volatile SendMessageToWX.Req lastShare;

	private static final String KEY_TYPE = "wxstub.type";
	private static final String KEY_ERR = "wxstub.errCode";
	private static final String KEY_CODE = "wxstub.code";
	private static final int TYPE_AUTH = 1;
	private static final int TYPE_SEND = 2;

	private WXAPIFactory() {
	}

	/**
	 * appId is ignored here, unlike the WeChat SDK, which keeps it from creation.
	 */
	public static IWXAPI createWXAPI(Context context, String appId) {
		return new Api(context);
	}

	private static class Api implements IWXAPI {

		private final Context context;
		private String appId;

		Api(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			this.appId = appId;
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			if (appId == null)
				return false;
			Bundle answer = new Bundle();
			answer.putInt(KEY_ERR, BaseResp.ErrCode.ERR_OK);
			// Requests go out without their fields checked, unlike the WeChat SDK, whose checkArgs
			// rejects an incomplete one.
			if (req instanceof SendAuth.Req) {
				answer.putInt(KEY_TYPE, TYPE_AUTH);
				answer.putString(KEY_CODE, UUID.randomUUID().toString().replace("-", ""));
			} else if (req instanceof SendMessageToWX.Req) {
				lastShare = (SendMessageToWX.Req) req;
				answer.putInt(KEY_TYPE, TYPE_SEND);
			} else {
				return false;
			}
			String pkg = context.getPackageName();
			Intent entry = new Intent();
			entry.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
			entry.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			entry.putExtras(answer);
			context.startActivity(entry);
			return true;
		}

		@Override
		public int getWXAppSupportAPI() {
			// Always this fixed level, even with no WeChat app installed, where the WeChat SDK
			// gives 0.
			return SUPPORT_API;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			if (intent == null || !intent.hasExtra(KEY_TYPE))
				return false;
			BaseResp resp;
			if (intent.getIntExtra(KEY_TYPE, 0) == TYPE_AUTH) {
				SendAuth.Resp auth = new SendAuth.Resp();
				auth.code = intent.getStringExtra(KEY_CODE);
				resp = auth;
			} else {
				resp = new BaseResp();
			}
			resp.errCode = intent.getIntExtra(KEY_ERR, BaseResp.ErrCode.ERR_OK);
			handler.onResp(resp);
			return true;
		}
	}
}
