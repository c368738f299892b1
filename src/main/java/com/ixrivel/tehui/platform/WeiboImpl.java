/*
 * Supplies the Weibo platform base class with this app's key and OAuth redirect URL. The
 * constructor only hands the listener up.
 */
package com.ixrivel.tehui.platform;

import elmevan.platform.PlatformListener;
import elmevan.platform.Weibo;

/**
 * The app's Weibo account; the key and redirect url are placeholders for the real registration.
 */
public class WeiboImpl extends Weibo {

	public WeiboImpl(PlatformListener listener) {
		super(listener);
	}

	@Override
	public String getAppKey() {
		return "YOUR_WEIBO_APP_KEY";
	}

	@Override
	public String getRedirectUrl() {
		return "YOUR_WEIBO_REDIRECT_URL";
	}
}
