/*
 * Binds the shared QQ platform base class to this app by supplying the app key it asks for.
 */
package com.ixrivel.tehui.platform;

import elmevan.platform.PlatformListener;
import elmevan.platform.QQ;

/**
 * The app's QQ account; the app id is a placeholder for the real registration.
 */
public class QQImpl extends QQ {

	public QQImpl(PlatformListener listener) {
		super(listener);
	}

	@Override
	public String getAppKey() {
		return "YOUR_QQ_APP_ID";
	}
}
