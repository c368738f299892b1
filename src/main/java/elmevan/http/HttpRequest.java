/*
 * Builds and sends one HTTP request and reports the outcome through an AbstractHttpResponse.
 * connect() puts the params in the URL for GET or in the body for POST, or writes a multipart body
 * when a file is given, then reads the response as text. The closed flag and the current
 * connection are volatile, so close() on another thread can stop a request before it starts or
 * disconnect one in progress.
 */
package elmevan.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

/**
 * One HTTP request over HttpURLConnection (the JVM proxy settings apply). run() fires exactly one
 * callback on its own thread; close() may come from any thread at any time.
 */
public class HttpRequest implements Runnable {

	public enum Method {
		GET, POST
	}

	private static final int TIMEOUT = 15000;
	private static final String CHARSET = "UTF-8";

	private final String url;
	private final List<NameValuePair> params;
	private final NameValuePair file;
	private final String fileType;
	private final Method method;
	private final AbstractHttpResponse response;

	private volatile boolean closed = false;
	private volatile HttpURLConnection connection;

	public HttpRequest(String url, List<NameValuePair> params, Method method, AbstractHttpResponse response) {
		this(url, params, null, null, method, response);
	}

	/**
	 * Multipart POST: the params as text fields, then file (name, local path) as a file part.
	 * fileType is the part's content type; null guesses it from the file name.
	 */
	public HttpRequest(String url, List<NameValuePair> params, NameValuePair file, String fileType, Method method,
			AbstractHttpResponse response) {
		this.url = url;
		this.params = params;
		this.file = file;
		this.fileType = fileType;
		this.method = method == null ? Method.GET : method;
		this.response = response;
	}

	@Override
	public void run() {
		HttpResult result = null;
		Exception error = null;
		if (!closed) {
			try {
				result = connect();
			} catch (Exception e) {
				error = e;
			}
		}
		// Without a response object the outcome is dropped, though the request still ran.
		if (null == response) {
			return;
		}
		// closed is checked after the work, so a close during connect gives onForceClose even if
		// the request had succeeded or failed meanwhile.
		if (closed) {
			response.onForceClose(new ExceptionHttpResult(error));
		} else if (null != error) {
			response.onException(new ExceptionHttpResult(error));
		} else {
			response.onSuccess(result);
		}
	}

	/**
	 * Sends the request and returns the body of whatever response comes back.
	 */
	public HttpResult connect() throws Exception {
		if (closed) {
			throw new IOException("Request closed");
		}
		String target = url;
		String query = encode(params);
		boolean multipart = null != file;
		// Multipart requests never append the query. For a GET with params a=1 and b="x y", the
		// URL gains ?a=1&b=x+y, or &a=1&b=x+y when it already has a query.
		if (Method.GET == method && !multipart && query.length() > 0) {
			target += (target.indexOf('?') < 0 ? "?" : "&") + query;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
		// The connection is published before the second closed check. close() then either finds
		// this connection and disconnects it, or has already set closed, so the check below
		// throws.
		connection = conn;
		try {
			if (closed) {
				throw new IOException("Request closed");
			}
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			// A file forces POST, whatever method was given.
			if (multipart) {
				String boundary = "----HSZ" + Long.toHexString(System.nanoTime());
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				try {
					writeMultipart(out, boundary);
				} finally {
					out.close();
				}
			} else if (Method.POST == method) {
				byte[] body = query.getBytes(CHARSET);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
				// Fixed-length streaming sends Content-Length up front; the length counts UTF-8
				// bytes, not characters.
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Codes 400 and above are read from the error stream, so an error body still reaches
			// onSuccess as a normal HttpResult.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (null == in) {
				// getErrorStream can be null when there is no body, which gives a result with null
				// text.
				return new HttpResult(null);
			}
			try {
				return new HttpResult(new String(readAll(in), charsetOf(conn.getContentType())));
			} finally {
				in.close();
			}
		} finally {
			// Disconnecting and clearing connection happen on every path, so a later close() has
			// nothing left to disconnect.
			conn.disconnect();
			connection = null;
		}
	}

	/**
	 * Aborts the request. Safe before start, after finish and when repeated.
	 */
	public void close() {
		closed = true;
		// The volatile field is read once, so it cannot turn null between the check and the call.
		HttpURLConnection conn = connection;
		if (null != conn) {
			conn.disconnect();
		}
	}

	private void writeMultipart(OutputStream out, String boundary) throws IOException {
		if (null != params) {
			for (NameValuePair pair : params) {
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
						+ "\"\r\nContent-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
				out.write(String.valueOf(pair.getValue()).getBytes(CHARSET));
				out.write("\r\n".getBytes(CHARSET));
			}
		}
		// The pair's value is a local path; only its last name segment goes into the filename
		// header.
		File f = new File(file.getValue());
		String type = fileType;
		if (null == type) {
			type = URLConnection.guessContentTypeFromName(f.getName());
		}
		if (null == type) {
			type = "application/octet-stream";
		}
		out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getName() + "\"; filename=\""
				+ f.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n").getBytes(CHARSET));
		InputStream in = new FileInputStream(f);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(CHARSET));
	}

	private static String encode(List<NameValuePair> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (null != params) {
			for (NameValuePair pair : params) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
				// A null value gives "name=" with nothing after it.
				if (null != pair.getValue()) {
					sb.append(URLEncoder.encode(pair.getValue(), CHARSET));
				}
			}
		}
		return sb.toString();
	}

	private static String charsetOf(String contentType) {
		if (null != contentType) {
			// For example, text/html; charset="GBK" gives GBK; without a charset parameter the
			// body is read as UTF-8.
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase(Locale.US).startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return CHARSET;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
