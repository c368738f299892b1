package com.ixrivel.tehui.http;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elmevan.http.HttpRequest;
import elmevan.http.HttpRequest.Method;

/** The request and envelope rules that every job rests on, against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
	private HttpServer server;
	/**
	 * Fixed reply for the next requests; while it is null the handler echoes the request instead.
	 * The test thread writes it and the server's handler thread reads it.
	 */
	private String body;
	/**
	 * Root URL with the port the OS chose, ending in a slash so tests can append paths such as x
	 * or slow.
	 */
	private String base;

	/** What a JsonHttpResponse passed on: "complete:<data>" or "error:<code>:<msg>". */
	private final List<String> calls = new ArrayList<String>();
	private final JsonHttpResponse response = new JsonHttpResponse() {
		@Override
		protected void onComplete(Object data) {
			calls.add("complete:" + data);
		}

		@Override
		protected void onError(int error, String msg, String debugInfo) {
			calls.add("error:" + error + ":" + msg);
		}
	};

	@Before
	public void startServer() throws Exception {
		// Port 0 asks the OS for any free port, so repeated runs do not collide; backlog 0 takes
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				InputStream in = ex.getRequestBody();
				ByteArrayOutputStream req = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				// Drains the whole request body before replying; read returns -1 at end of stream,
				// and the > 0 test also stops on a zero-length read.
				for (int n; (n = in.read(buf)) > 0;) {
					req.write(buf, 0, n);
				}
				// For a GET the body is empty, which leaves a trailing space. For a POST there is
				// no query, so getRawQuery yields null, which prints as null.
				String echo = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + req.toString("UTF-8");
				if (ex.getRequestURI().getPath().equals("/slow")) {
					try {
						// Holds the reply long enough for closeStopsTheCallback to close the
						// request at 300 ms while it is still waiting.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
				}
				byte[] out = (body != null ? body : echo).getBytes("UTF-8");
				// Declares the exact length, so the client reads a fixed-length body rather than
				// chunked data.
				ex.sendResponseHeaders(200, out.length);
				OutputStream os = ex.getResponseBody();
				os.write(out);
				os.close();
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		// Delay 0 stops at once, so the next test's server starts from nothing.
		server.stop(0);
	}

	private static List<NameValuePair> params() {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("city", "上海"));
		p.add(new BasicNameValuePair("page", "2"));
		return p;
	}

	@Test
	public void getSendsQueryAndPostSendsForm() throws Exception {
		// GET puts the params in the query, percent-encoded as UTF-8, and sends no body. POST
		// sends the same encoded pairs as the body and has no query.
		assertEquals("GET city=%E4%B8%8A%E6%B5%B7&page=2 ", new HttpRequest(base + "x", params(), Method.GET, null).connect().getResult());
		assertEquals("POST null city=%E4%B8%8A%E6%B5%B7&page=2", new HttpRequest(base + "x", params(), Method.POST, null).connect().getResult());
	}

	@Test
	public void envelopeGoesToCompleteOrError() {
		body = "{\"code\":0,\"data\":{\"a\":1},\"msg\":\"\"}";
		new HttpRequest(base, null, Method.GET, response).run();
		body = "{\"code\":3,\"msg\":\"签名错误\"}";
		new HttpRequest(base, null, Method.GET, response).run();
		body = "<html>not json</html>";
		new HttpRequest(base, null, Method.GET, response).run();
		// Code 0 passes only data to onComplete, and a nonzero code passes code and msg to
		// onError. A body that is not JSON becomes onError with -99999.
		assertEquals("[complete:{\"a\":1}, error:3:签名错误, error:-99999:出错了]", calls.toString());
	}

	@Test
	public void closeStopsTheCallback() throws Exception {
		body = "{\"code\":0,\"data\":1}";
		final HttpRequest req = new HttpRequest(base + "slow", null, Method.GET, response);
		Thread t = new Thread(req);
		t.start();
		// 300 ms lets the request reach the server, which then sleeps 1500 ms, so close lands
		// mid-request.
		Thread.sleep(300);
		req.close();
		t.join(5000);
		// Once the request is closed, no callback arrives at all, not even an error.
		assertEquals("[]", calls.toString());
	}
}
