/*
 * Common base for social login and sharing adapters. create picks a concrete class by reflection
 * from the class path stored on a Type constant. Subclasses fill uid, accessToken, expires and
 * profile fields from their callbacks and report results to the shared PlatformListener. action
 * records which flow (authorize, profile, share) was last started, so callers can tell what a
 * callback refers to.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Constructor;

public abstract class PlatformAdapter implements Platform {
	
	/**
	 * Values stored in action; each subclass sets one when it starts that flow.
	 */
	public static final int ACTION_AUTHORIZE = 0;
	public static final int ACTION_OBTAIN_USERINFO = 1;
	public static final int ACTION_SHARE = 2;

	protected PlatformListener listener;
	protected String uid, accessToken;
	/**
	 * The subclasses shown store an absolute time in epoch milliseconds here: the current time
	 * plus the lifetime in seconds times 1000.
	 */
	protected long expires;
	protected String nickname, avatarUrl;
	/**
	 * gender is 1 only when the platform's profile value matches the one compared in the subclass,
	 * otherwise 0.
	 */
	protected int gender, action;
	protected Type type;
	
	public PlatformAdapter(PlatformListener listener) {
		this.listener = listener;
	}
	
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getAccessToken() {
		return accessToken;
	}
	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}
	public long getExpires() {
		return expires;
	}
	public void setExpires(long expires) {
		this.expires = expires;
	}
	public String getNickname() {
		return nickname;
	}
	
	public int getGender() {
		return gender;
	}
	
	public String getAvatarUrl() {
		return avatarUrl;
	}
	
	public Type getType() {
		return type;
	}
	
	public int getAction() {
		return action;
	}
	
	public void handlerIntent(Intent intent) {};
	
	/**
	 * Needs a class whose public constructor takes a PlatformListener. Any failure is caught and
	 * printed, and the method then returns null. This includes an unset class path, a missing
	 * class or a class that is not a PlatformAdapter. type is assigned only on success.
	 */
	public static PlatformAdapter create(PlatformListener listener, Type type) {
		PlatformAdapter pa = null;
		try {
			Class<?> cls = Class.forName(type.getClassPath());
			Constructor<?> constructor = cls.getConstructor(PlatformListener.class);
			pa = (PlatformAdapter) constructor.newInstance(listener);
			pa.type = type;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pa;
	}
	
	public abstract void authorize(Activity activity);
	public abstract Runnable getUserProfileTask();
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
	public abstract void share(ShareData data) throws Exception;
	public abstract void shareInit(Activity activity);
	
	/**
	 * Each constant keeps its own classPath, which setClassPath must set before create. Because
	 * enum constants are single instances, the value is shared across the whole process. value()
	 * returns 1, 2 or 3.
	 */
	public enum Type {
		WEIBO {
			private String classPath;
			
			@Override
			public void setClassPath(String classPath) {
				this.classPath = classPath;
			}

			@Override
			protected String getClassPath() {
				return this.classPath;
			}

			@Override
			public int value() {
				return 1;
			}
		},
		QQ {
			private String classPath;
			
			@Override
			public void setClassPath(String classPath) {
				this.classPath = classPath;
			}

			@Override
			protected String getClassPath() {
				return this.classPath;
			}

			@Override
			public int value() {
				return 2;
			}
		},
		WEIXIN {
			private String classPath;
			
			@Override
			public void setClassPath(String classPath) {
				this.classPath = classPath;
			}

			@Override
			protected String getClassPath() {
				return this.classPath;
			}

			@Override
			public int value() {
				return 3;
			}
		};

		public abstract void setClassPath(String classPath);
		protected abstract String getClassPath();
		public abstract int value();
	}
	
	public static enum MessageType {
		TEXT, IMAGE_ONLY, TEXT_IMAGE, VIDEO
	}
}
