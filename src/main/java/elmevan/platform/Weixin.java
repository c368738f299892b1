/*
 * Wraps the WeChat open SDK as a platform adapter for login and sharing. authorize creates and
 * registers the SDK handle and sends an auth request. The reply comes back through handlerIntent
 * to onResp, which on success stores the returned code in the code field. obtainAccessToken and
 * getUserProfileTask later exchange that code over HTTP for a token, an openid and profile fields.
 * share builds a media message from the ShareData flags and needs the handle created by shareInit
 * or authorize, as do handlerIntent and isSupportFriends.
 */
package elmevan.platform;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import elmevan.http.AbstractHttpResponse;
import elmevan.http.HttpRequest;
import elmevan.system.ELog;
import elmevan.util.ImageTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class Weixin extends PlatformAdapter implements IWXAPIEventHandler {
	
	/**
	 * 32 << 10 = 32768 bytes, the size cap handed to bmpToByteArray for share thumbnails.
	 */
	private final long IMAGE_MAX_BYTES = 32 << 10;
	public static final String RESPONSE_ACTION = "elmevan.platform.weixin.Response";
	public static final String STATE_AUTH = "auth";
	/**
	 * Share type values are distinct bits (1, 16, 256, 4096) so they can be OR'd into
	 * ShareData.type and tested with a mask.
	 */
	public static final int SHARE_TYPE_TARGET_FRIEND = 1;
	public static final int SHARE_TYPE_FRIENDS = 1 << 4;
	public static final int SHARE_TYPE_NORMAL = 1 << 8;
	public static final int SHARE_TYPE_WEB = 1 << 12;
	
	protected IWXAPI weixin;
	/**
	 * Authorization code from the last successful SendAuth reply; stays null until onResp receives
	 * one.
	 */
	protected String code;
	
	public Weixin(PlatformListener listener) {
		super(listener);
	}
	
	public abstract String getAppSecret();

	@Override
	public void authorize(Activity activity) {
		action = ACTION_AUTHORIZE;
		// Each call builds and registers a fresh SDK handle, replacing any earlier one.
		weixin = WXAPIFactory.createWXAPI(activity, getAppKey());
		weixin.registerApp(getAppKey());
		SendAuth.Req req = new SendAuth.Req();
		// The current time in milliseconds gives each request a distinct transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scope = "snsapi_userinfo";
		req.state = STATE_AUTH;
		weixin.sendReq(req);
	}
	
	public boolean isSupportFriends() {
		// True when the installed client reports an API level at or above this threshold; weixin
		// must already be set, or this throws.
		return weixin.getWXAppSupportAPI() >= 0x21020001;
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// A successful reply counts as completion only for auth; a successful share reply
			// falls through without notifying the listener.
			if (resp instanceof SendAuth.Resp) {
				SendAuth.Resp r = (SendAuth.Resp) resp;
				code = r.code;
				listener.onComplete();
			}
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			listener.onCancel();
			break;

		// Denied auth and every unlisted error code both go to onFailed with the raw response.
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			listener.onFailed(resp);
			break;

		default:
			listener.onFailed(resp);
			break;
		}
	}
	
	@Override
	public void onReq(BaseReq req) {
		ELog.i("");
	}
	
	@Override
	public void handlerIntent(Intent intent) {
		// The SDK decodes the intent and calls back onReq or onResp on this object.
		weixin.handleIntent(intent, this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	/**
	 * Builds, but does not send, the code-for-token GET request; it uses the stored code, so call
	 * it only after a successful auth reply.
	 */
	public HttpRequest obtainAccessToken(AbstractHttpResponse response) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("appid", getAppKey()));
		params.add(new BasicNameValuePair("secret", getAppSecret()));
		params.add(new BasicNameValuePair("code", code));
		params.add(new BasicNameValuePair("grant_type", "authorization_code"));
		return new HttpRequest("https://api.weixin.qq.com/sns/oauth2/access_token", params, HttpRequest.Method.GET, response);
	}
	
	@Override
	public Runnable getUserProfileTask() {
		// action is set when the task is created, not when it runs.
		action = ACTION_OBTAIN_USERINFO;
		return new Runnable() {
			
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("appid", getAppKey()));
					params.add(new BasicNameValuePair("secret", getAppSecret()));
					params.add(new BasicNameValuePair("code", code));
					params.add(new BasicNameValuePair("grant_type", "authorization_code"));
					HttpRequest req = new HttpRequest("https://api.weixin.qq.com/sns/oauth2/access_token", params, HttpRequest.Method.GET, null);
					String temp = req.connect().getResult();
					JSONObject json = new JSONObject(temp);
					uid = json.getString("openid");
					accessToken = json.getString("access_token");
					// expires is an absolute time: expires_in 7200 gives now plus 7,200,000 ms.
					expires = System.currentTimeMillis() + json.getLong("expires_in") * 1000;
					params.clear();
					params.add(new BasicNameValuePair("access_token", accessToken));
					params.add(new BasicNameValuePair("openid", uid));
					req = new HttpRequest("https://api.weixin.qq.com/sns/userinfo", params, HttpRequest.Method.GET, null);
					temp = req.connect().getResult();
					ELog.i(temp);
					json = new JSONObject(temp);
					nickname = json.getString("nickname");
					avatarUrl = json.getString("headimgurl");
					// A sex of 1 maps to gender 0; any other value maps to 1.
					gender = json.getInt("sex") == 1 ? 0 : 1;
					listener.onComplete();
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
		action = ACTION_SHARE;
		weixin = WXAPIFactory.createWXAPI(activity, getAppKey());
		weixin.registerApp(getAppKey());
	}
	
	@Override
	public void share(ShareData data) throws Exception {
		action = ACTION_SHARE;
		byte[] image = null;
		WXMediaMessage.IMediaObject media;
		// With the normal bit set, a local image path wins over an image URL, and plain text from
		// the title is used when neither is given.
		if ((data.type & SHARE_TYPE_NORMAL) == SHARE_TYPE_NORMAL) {
			if (!TextUtils.isEmpty(data.imagePath)) {
				WXImageObject img = new WXImageObject();
				img.imagePath = data.imagePath;
				media = img;
				// The thumbnail is decoded, scaled with a rate derived from 150, cropped square
				// and compressed under the byte cap; each earlier bitmap is recycled once the next
				// has been made from it.
				Bitmap bmp = ImageTools.decodeSourceFile(data.imagePath);
				float rate = ImageTools.rate(bmp.getWidth(), bmp.getHeight(), 150);
				Bitmap tmp = ImageTools.scale(bmp, rate);
				bmp.recycle();
				bmp = ImageTools.clip2square(tmp, true);
				tmp.recycle();
				image = ImageTools.bmpToByteArray(bmp, 100, IMAGE_MAX_BYTES);
				bmp.recycle();
			} else if (!TextUtils.isEmpty(data.imageUrl)) {
				WXImageObject img = new WXImageObject();
				img.imageUrl = data.imageUrl;
				media = img;
			} else {
				media = new WXTextObject(data.title);
			}
		} else {
			// Without the normal bit the share is a web page, and only a local path yields a
			// thumbnail; imageUrl is ignored here.
			media = new WXWebpageObject(data.url);
			if (!TextUtils.isEmpty(data.imagePath)) {
				Bitmap bmp = ImageTools.decodeSourceFile(data.imagePath);
				float rate = ImageTools.rate(bmp.getWidth(), bmp.getHeight(), 150);
				Bitmap tmp = ImageTools.scale(bmp, rate);
				bmp.recycle();
				bmp = ImageTools.clip2square(tmp, true);
				tmp.recycle();
				image = ImageTools.bmpToByteArray(bmp, 100, IMAGE_MAX_BYTES);
				bmp.recycle();
			}
		}
		WXMediaMessage msg = new WXMediaMessage();
		msg.title = data.title;
		msg.description = data.content;
		msg.messageExt = "extMessage";
		msg.mediaObject = media;
		msg.thumbData = image;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The "webpage" prefix is used whatever the media type.
		req.transaction = "webpage" + String.valueOf(data.timestamp);
		req.message = msg;
		// Example: type 257 (1 | 256) sends an image or text to a chat session; type 256 alone
		// posts it to the timeline.
		if ((data.type & SHARE_TYPE_TARGET_FRIEND) == SHARE_TYPE_TARGET_FRIEND) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		weixin.sendReq(req);
	}
}
