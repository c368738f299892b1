// Stand-in for the Xiaomi push SDK: the push client. It keeps what it was given (app id and key,
// alias, topics) where tests can read it; no push server is reached.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MiPushClient {

	private static String appId;
	private static String appKey;
	private static String alias;
	private static final Set<String> TOPICS = new LinkedHashSet<String>();

	private MiPushClient() {
	}

	/**
	 * Only stores the pair, unlike the Xiaomi SDK, which registers with its push server and
	 * reports the result through a receiver.
	 */
	public static synchronized void registerPush(Context context, String id, String key) {
		appId = id;
		appKey = key;
		Logger.log("registerPush " + id);
	}

	public static synchronized void setAlias(Context context, String newAlias, String category) {
		alias = newAlias;
		Logger.log("setAlias " + newAlias);
	}

	/** Clears the alias when it is the current one. */
	public static synchronized void unsetAlias(Context context, String oldAlias, String category) {
		if (oldAlias != null && oldAlias.equals(alias))
			alias = null;
		Logger.log("unsetAlias " + oldAlias);
	}

	public static synchronized void subscribe(Context context, String topic, String category) {
		TOPICS.add(topic);
		Logger.log("subscribe " + topic);
	}

	public static synchronized String getAppId() {
		return appId;
	}

	public static synchronized String getAppKey() {
		return appKey;
	}

	/** The current alias, or null when none is set. */
	public static synchronized String getAlias() {
		return alias;
	}

	/** The topics subscribed, in order. */
	public static synchronized List<String> getTopics() {
		return new ArrayList<String>(TOPICS);
	}
}
