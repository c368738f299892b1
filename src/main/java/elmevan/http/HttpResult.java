/*
 * Wraps one response body string as an immutable value that is fixed at construction.
 */
package elmevan.http;

public class HttpResult {

	private final String result;

	public HttpResult(String result) {
		this.result = result;
	}

	/**
	 * The response body, or null when none was read.
	 */
	public String getResult() {
		return result;
	}
}
