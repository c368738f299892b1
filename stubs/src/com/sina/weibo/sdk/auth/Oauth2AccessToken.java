// Stand-in for the Weibo SDK: the token of a sign-in, read from the answer's "uid",
// "access_token" and "expires_in" (seconds).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid;
	private String token;
	/**
	 * Raw seconds, never checked against the clock; Weibo's SDK stores the expiry moment in
	 * milliseconds.
	 */
	private long expiresTime;

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.uid = values.getString("uid");
			t.token = values.getString("access_token");
			try {
				t.expiresTime = Long.parseLong(values.getString("expires_in"));
			} catch (NumberFormatException e) {
				t.expiresTime = 0;
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && !TextUtils.isEmpty(uid) && expiresTime > 0;
	}

	public String getUid() {
		return uid;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
