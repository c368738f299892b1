/*
 * Defines the callbacks that HttpRequest.run fires once per request. Only onSuccess must be
 * written; failures and forced closes are ignored by default.
 */
package elmevan.http;

/**
 * Callbacks of an HttpRequest, fired on the thread that runs it. Holds no per-request state, so
 * one instance may serve many requests.
 */
public abstract class AbstractHttpResponse {

	protected abstract void onSuccess(HttpResult httpResult);

	protected void onException(ExceptionHttpResult httpResult) {
	}

	protected void onForceClose(ExceptionHttpResult httpResult) {
	}
}
