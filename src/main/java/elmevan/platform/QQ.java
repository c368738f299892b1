/*
 * QQ login, profile lookup and sharing through the Tencent SDK. authorize or shareInit creates the
 * Tencent instance. Its login result arrives in qqListener, which stores the credentials. The
 * profile task then uses those credentials to query the user info endpoint. share calls the SDK's
 * share methods through reflection and reports failures through ShareListenerImpl.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import elmevan.http.HttpRequest;
import elmevan.system.ELog;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class QQ extends PlatformAdapter {

	
	/**
	 * Created in authorize or shareInit; onActivityResult, qqListener's fallback branch and share
	 * all use it.
	 */
	private Tencent tencent;
	private Activity activity;
	protected IUiListener shareListener;
	
	public static final String KEY_METHOD = "method";
	public static final int SHARE_TYPE_QQ = 0x00;
	public static final int SHARE_TYPE_QZONE = 0x01;
	
	public QQ(PlatformListener listener) {
		super(listener);
	}
	
	@Override
	public void authorize(Activity activity) {
		this.activity = activity;
		this.action = ACTION_AUTHORIZE;
		ELog.i(getAppKey() + "," + activity.getApplicationContext().toString());
		tencent = Tencent.createInstance(getAppKey(), activity.getApplicationContext());
		tencent.login(activity, "all", qqListener); 
	}

	private final IUiListener qqListener = new IUiListener() {

		@Override
		public void onError(UiError e) {
			ELog.e(e.errorMessage + ":" + e.errorDetail);
			listener.onFailed(e);
		}

		@Override
		public void onCancel() {
			ELog.i("");
			listener.onCancel();
		}

		@Override
		public void onComplete(Object response) {
			// the response carries the access token, so it is not logged
			ELog.i("Response received");
			JSONObject obj = (JSONObject) response;
			try {
				// A ret other than 0 is reported as a failure with a fixed message, and no
				// credentials are stored.
				int ret = obj.getInt("ret");
				if (ret == 0) {
					if (obj.has("openid")) {	// credentials are in the response
						uid = obj.getString("openid");
						accessToken = obj.getString("access_token");
						expires = obj.getLong("expires_in");
						// expires_in is in seconds. For example, 7776000 becomes now plus
						// 7,776,000,000 ms.
						expires = System.currentTimeMillis() + expires * 1000;
						listener.onComplete();
					}else {	// otherwise read them from the Tencent instance
						uid = tencent.getOpenId();
						accessToken = tencent.getAccessToken();
						expires = tencent.getExpiresIn();
						expires = System.currentTimeMillis() + expires * 1000;
						listener.onComplete();
					}
				}else {
					listener.onFailed("验证失败");
				}
			} catch (JSONException e) {
				ELog.e("Exception:" + e.getMessage());
				listener.onFailed(e);
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before authorize or shareInit there is no Tencent instance, so results are dropped.
		if (tencent != null)
			tencent.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public Runnable getUserProfileTask() {
		this.action = ACTION_OBTAIN_USERINFO;
		return new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://graph.qq.com/user/get_user_info?openid=" + uid + "&access_token=" + accessToken + "&oauth_consumer_key=" + getAppKey();
					HttpRequest request = new HttpRequest(url, null, HttpRequest.Method.GET, null);
					String jsonString = request.connect().getResult();
					ELog.i(jsonString);
					JSONObject json = new JSONObject(jsonString);
					int ret = json.getInt("ret");
					if (ret == 0) {
						nickname = json.getString("nickname");
						// Prefers the figureurl_qq_2 image and falls back to figureurl_qq_1 when
						// it is empty or absent.
						avatarUrl = json.optString("figureurl_qq_2");
						if (TextUtils.isEmpty(avatarUrl)) {
							avatarUrl = json.optString("figureurl_qq_1");
						}
						gender = "女".equals(json.getString("gender")) ? 1 : 0;
						
						listener.onComplete();
					}else {
						listener.onFailed(null);
					}
				} catch (Exception e) {
					ELog.e(e);
					e.printStackTrace();
					listener.onFailed(e);
				}
			}
		};
	}
	
	@Override
	public void shareInit(Activity activity) {
		// Must run before share, which uses tencent, activity and shareListener set here.
		this.activity = activity;
		this.shareListener = new ShareListenerImpl();
		this.action = ACTION_SHARE;
		tencent = Tencent.createInstance(getAppKey(), activity.getApplicationContext());
	}
	
	@Override
	public void share(ShareData data) throws Exception {
		action = ACTION_SHARE;
		Bundle bundle = new Bundle();
		Method method;
		if (data.type == SHARE_TYPE_QZONE) {
			bundle.putInt("req_type", 0);
			bundle.putString("title", data.title);
			bundle.putString("targetUrl", data.url);
			bundle.putString("summary", data.content);
			if (!data.imagePaths.isEmpty()) 
				bundle.putStringArrayList("imageUrl", data.imagePaths);
			method = tencent.getClass().getMethod("shareToQzone", new Class[] { Activity.class, Bundle.class, IUiListener.class });
		}else {
			bundle.putInt("req_type", 1);
			bundle.putString("title", data.title);
			bundle.putString("targetUrl", data.url);
			if (!TextUtils.isEmpty(data.content)) 
				bundle.putString("summary", data.content);
			if (!TextUtils.isEmpty(data.imagePath)) 
				bundle.putString("imageLocalUrl", data.imagePath);
			method = tencent.getClass().getMethod("shareToQQ", new Class[] { Activity.class, Bundle.class, IUiListener.class });
		}
		method.invoke(tencent, activity, bundle, shareListener);
	}
	
	/**
	 * Only errors reach the PlatformListener; completion and cancel are just logged.
	 */
	private class ShareListenerImpl implements IUiListener {

		@Override
		public void onCancel() {
			ELog.i("");
		}

		@Override
		public void onComplete(Object response) {
			ELog.i("Response:" + response.toString());
		}

		@Override
		public void onError(UiError e) {
			ELog.e(e.errorMessage + ":" + e.errorDetail);
			listener.onFailed(e);
		}
		
	}
	
}
