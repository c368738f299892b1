// Stand-in for the Xiaomi push SDK: keeps the logger set by the app; MiPushClient logs to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {

	private static volatile LoggerInterface logger;

	private Logger() {
	}

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
	}

	static void log(String content) {
		LoggerInterface l = logger;
		if (l != null)
			l.log(content);
	}
}
