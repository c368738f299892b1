/*
 * Turns a JSON response body into either a success callback or an error callback. A non-success
 * "code" and any exception raised during handling, including one thrown inside onComplete, are
 * both reported through onError.
 */
package com.ixrivel.tehui.http;

import elmevan.http.AbstractHttpResponse;
import elmevan.http.HttpResult;
import elmevan.system.ELog;

import org.json.JSONObject;

public abstract class JsonHttpResponse extends AbstractHttpResponse {

	protected abstract void onComplete(Object data);

	protected abstract void onError(int error, String msg, String debugInfo);

	@Override
	protected void onSuccess(HttpResult httpResult) {

		try {
			JSONObject json = new JSONObject(httpResult.getResult());
			int code = json.getInt("code");

			if (code == HTTP.RESP_CODE_SUCCESS)
				onComplete(json.get("data"));
			else
				onError(code, json.optString("msg"), json.optString("debugInfo"));
		} catch (Exception e) {
			ELog.e(e);
			e.printStackTrace();
			// On the exception path debugInfo is null, whereas the server-error path passes
			// optString values, which are empty strings when the key is absent.
			onError(HTTP.RESP_CODE_EXCEPTION, "出错了", null);
		}

	}

}
