/*
 * Wraps a failure as an HttpResult built with null in place of response text, so the failure
 * callbacks carry the exception that ended the request.
 */
package elmevan.http;

public class ExceptionHttpResult extends HttpResult {

	private final Exception exception;

	public ExceptionHttpResult(Exception exception) {
		super(null);
		this.exception = exception;
	}

	/**
	 * The cause of the failure, or null when a closed request never started.
	 */
	public Exception getException() {
		return exception;
	}
}
