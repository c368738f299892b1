// Stand-in for the Weibo SDK: sign-in through the Weibo app, answered as when the user agrees: a new
// uid and access token, with expires_in in seconds, delivered to the listener on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

	/** Token lifetime in seconds (30 days). */
	private static final long EXPIRES_IN = 30L * 24 * 3600;
	private static final Random RANDOM = new Random();

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Both arguments are ignored, unlike the Weibo SDK, which uses them to start the sign-in.
	 */
	public SsoHandler(Activity activity, WeiboAuth auth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", String.valueOf(1000000000L + (RANDOM.nextLong() & Long.MAX_VALUE) % 9000000000L));
		values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The answer goes straight to the listener, so no activity result is left to read. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
