// Stand-in for the QQ (Tencent) SDK: login and share as the QQ app answers them when the user
// agrees. login gives a new openid and access token; a share is accepted and kept in lastShare.
// Answers arrive on the main thread, as when the user comes back from the QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** Token lifetime in seconds (90 days). */
	private static final long EXPIRES_IN = 90L * 24 * 3600;

	/** The last share request (its Bundle), with "method" = "shareToQQ" or "shareToQzone" added. */
	public static volatile Bundle lastShare;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile String openId;
	private volatile String accessToken;
	private volatile long expiresIn;

	private Tencent() {
	}

	/**
	 * appId and context are ignored, unlike the QQ SDK, which keeps the app id for login and
	 * share.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	/**
	 * Nothing is launched and activity and scope are ignored, unlike the QQ SDK, which opens the
	 * QQ app or a web login.
	 */
	public int login(Activity activity, String scope, final IUiListener listener) {
		openId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		expiresIn = EXPIRES_IN;
		final JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
			answer.put("openid", openId);
			answer.put("access_token", accessToken);
			answer.put("expires_in", expiresIn);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		reply(listener, answer);
		return 0;
	}

	public String getOpenId() {
		return openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getExpiresIn() {
		return expiresIn;
	}

	/** Answers are delivered directly to the listener, so no activity result is left to read. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQQ", params, listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share("shareToQzone", params, listener);
	}

	private void share(String method, Bundle params, IUiListener listener) {
		Bundle copy = new Bundle(params);
		copy.putString("method", method);
		lastShare = copy;
		JSONObject answer = new JSONObject();
		try {
			answer.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		reply(listener, answer);
	}

	private void reply(final IUiListener listener, final JSONObject answer) {
		if (listener == null)
			return;
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(answer);
			}
		});
	}
}
