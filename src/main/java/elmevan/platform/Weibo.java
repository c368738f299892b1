/*
 * Weibo login, profile lookup and sharing through the Sina Weibo SDK. authorize starts SSO through
 * an SsoHandler, and the result comes back through onActivityResult into sinaListener, which
 * stores the credentials. The profile task queries users/show with them. For sharing, shareInit
 * creates the share API and share sends a multi-message request. The client's reply must be passed
 * to handlerIntent, which routes it to onResponse and then to the PlatformListener.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import elmevan.http.HttpRequest;
import elmevan.system.ELog;
import elmevan.widget.HSZToast;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class Weibo extends PlatformAdapter implements IWeiboHandler.Response{

	private Activity activity;
	private IWeiboShareAPI mWeiboShareAPI;
	private SsoHandler sso;
	private final String SCOPE = "";
	
	public Weibo(PlatformListener listener) {
		super(listener);
	}

	public abstract String getRedirectUrl();
	
	@Override
	public void authorize(Activity activity) {
		this.action = ACTION_AUTHORIZE;
		this.activity = activity;
		WeiboAuth weiboAuth = new WeiboAuth(activity, getAppKey(), getRedirectUrl(), SCOPE);
    	sso = new SsoHandler(activity, weiboAuth);
    	sso.authorize(sinaListener);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ELog.i("");
		if (sso == null) {
			WeiboAuth weiboAuth = new WeiboAuth(activity, getAppKey(), getRedirectUrl(), SCOPE);
			sso = new SsoHandler(activity, weiboAuth);
		}
    	sso.authorizeCallBack(requestCode, resultCode, data);
	}
	
	@Override
	public void handlerIntent(Intent intent) {
		if (mWeiboShareAPI != null)
			mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	/**
	 * Every outcome but a retry clears sso, so the next authorize starts with a new handler.
	 */
	private final WeiboAuthListener sinaListener = new WeiboAuthListener() {

        @Override
        public void onWeiboException(WeiboException e) {
        	e.printStackTrace();
        	ELog.e("Exception:" + e.getMessage());
            listener.onFailed(e);
            sso = null;
        }

        @Override
        public void onComplete(Bundle data) {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(data);
            if (mAccessToken.isSessionValid()) {
                uid = mAccessToken.getUid();
                accessToken = mAccessToken.getToken();
                // The token's expiry time is treated as seconds; for example, 3600 gives now plus
                // 3,600,000 ms.
                expires = System.currentTimeMillis() + mAccessToken.getExpiresTime() * 1000;
                listener.onComplete();
            }else {
            	ELog.i("Retry authorize");
            	sso.authorize(sinaListener);
            	// The retry's handler is kept for the activity result that ends it.
            	return;
            }
            sso = null;
        }

        @Override
        public void onCancel() {
            listener.onCancel();
            sso = null;
        }
    };
    
    @Override
    public Runnable getUserProfileTask() {
    	this.action = ACTION_OBTAIN_USERINFO;
    	return new Runnable() {
			@Override
			public void run() {
				try {
					String url = "https://api.weibo.com/2/users/show.json?uid=" + uid + "&access_token=" + accessToken + "&source=" + getAppKey();
					HttpRequest request = new HttpRequest(url, null, HttpRequest.Method.GET, null);
					String jsonString = request.connect().getResult();
					ELog.i(jsonString);
					JSONObject json = new JSONObject(jsonString);
					// A missing error_code reads as 0 through optInt, so a normal profile body
					// takes the success branch.
					int ret = json.optInt("error_code");
					if (ret == 0) {
						nickname = json.getString("screen_name");
						// Prefers avatar_large and falls back to profile_image_url when it is
						// empty or absent.
						avatarUrl = json.optString("avatar_large");
						if (TextUtils.isEmpty(avatarUrl)) {
							avatarUrl = json.optString("profile_image_url");
						}
						gender = "f".equals(json.getString("gender")) ? 1 : 0;
						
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
		this.action = ACTION_SHARE;
		this.activity = activity;
		this.mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(activity, getAppKey());
    	if (mWeiboShareAPI.checkEnvironment(true)) {
    		mWeiboShareAPI.registerApp();	// 将应用注册到微博客户端
		}
	}
    
    @Override
	public void share(ShareData data) throws Exception {
    	// Blocks the calling thread for one second before building the request.
    	action = ACTION_SHARE;
    	try {
			TimeUnit.MILLISECONDS.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        
        // Text and image parts are added only when their source is non-empty, and each carries
        // data.url as its action URL.
        if (!TextUtils.isEmpty(data.content)) {
        	TextObject textObject = new TextObject();
            textObject.text = data.content;
            weiboMessage.textObject = textObject;
            textObject.actionUrl = data.url;
		}
        
        if (!TextUtils.isEmpty(data.imagePath)) {
        	ImageObject imageObject = new ImageObject();
            imageObject.imagePath = data.imagePath;
            weiboMessage.imageObject = imageObject;
            imageObject.actionUrl = data.url;
		}
        
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // The current time in milliseconds becomes the transaction id, which onResponse logs.
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;
        mWeiboShareAPI.sendRequest(request);
    }
    
    @Override
    public void onResponse(BaseResponse baseResp) {
    	ELog.w("Msg:" + baseResp.errMsg + "/" + baseResp.transaction);
    	if (baseResp.errCode == 0) {
    		listener.onComplete();
        } else if (baseResp.errCode == 1) {
        	listener.onCancel();
        } else if (baseResp.errCode == 2) {
        	listener.onFailed(baseResp.errMsg);
        }
    }
    
    public void sendMessage(boolean hasText, boolean hasImage, boolean hasWebpage, String title, String content, String linkUrl, String imageUrl) {
        // Only checks client support for the share API and shows a toast when it is missing.
        if (!mWeiboShareAPI.isWeiboAppSupportAPI()) {
            HSZToast.makeText(activity, "微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本。", Toast.LENGTH_SHORT).show();
        }
    }
    
}
