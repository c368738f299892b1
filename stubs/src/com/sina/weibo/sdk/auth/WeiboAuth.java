// Stand-in for the Weibo SDK: the app's sign-in settings (app key, redirect URL, scope).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	/**
	 * Arguments are ignored, unlike the Weibo SDK, which keeps them for sign-in.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
