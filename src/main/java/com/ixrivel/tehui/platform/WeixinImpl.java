/*
 * Supplies the Weixin platform base class with this app's id and secret. The constructor only
 * hands the listener to the base class.
 */
package com.ixrivel.tehui.platform;

import elmevan.platform.PlatformListener;
import elmevan.platform.Weixin;

/**
 * The app's Weixin account; the app id and secret are placeholders for the real registration.
 */
public class WeixinImpl extends Weixin {

	public WeixinImpl(PlatformListener listener) {
		super(listener);
	}

	@Override
	public String getAppKey() {
		return "YOUR_WEIXIN_APP_ID";
	}

	@Override
	public String getAppSecret() {
		return "YOUR_WEIXIN_APP_SECRET";
	}
}
