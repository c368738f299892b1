/*
 * Drives the account screens end to end under Robolectric against the test API server, clicking
 * views and then checking toasts, the App.SELF user, the cached self entry in App.DB and the
 * activity stack. The static helpers here are shared with SettingsTest, which imports str, type
 * and waitToast and calls account, registerFromHome and setOnline. setOnline and failRequests
 * change process-wide state, so every test that uses them puts it back in a finally block before
 * asserting further. Emails and nicknames are built from System.nanoTime() so repeated runs
 * against the same server do not collide.
 */
package com.ixrivel.tehui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.AppDriver;
import com.ixrivel.tehui.AppTest;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.account.center.UserSettingActivity;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.sun.net.httpserver.HttpServer;
import com.xiaomi.mipush.sdk.MiPushClient;

import elmevan.system.db.Cache;
import elmevan.widget.dialog.LoadingDialog;

/** Register, log in, forgotten password, third-party log-in and an expired token, through the screens. */
public class AccountTest extends AppTest {

	/**
	 * Resolves the string resource through the Robolectric application, so expected texts come
	 * from the same resources the app uses.
	 */
	public static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Steps until the latest toast shows the text. */
	public static void waitToast(AppDriver app, final String text) {
		// Polls through app.until for up to 10 seconds; the assertEquals afterwards turns a
		// timeout into a failure that shows the last toast instead of letting the test continue.
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(toast());
			}
		});
		assertEquals(text, toast());
	}

	/**
	 * The view found by id is cast to TextView, so an id for another kind of view throws
	 * ClassCastException and a missing id throws NullPointerException.
	 */
	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Holds the network captured by the last offline call, so that going online puts the same
	 * object back.
	 */
	private static NetworkInfo network;

	/** Drops or restores the device's network, as the system broadcasts it. */
	public static void setOnline(boolean online) {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			// Captured only when going offline, so calls must alternate offline then online; going
			// online without a prior offline call restores null.
			network = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
		// The shadow only changes what ConnectivityManager reports, so the connectivity broadcast
		// is handed to App.PHONE directly to let the app react as it would on a device.
		App.PHONE.onReceive(c, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private static HttpServer gateway;

	/** Requests fail from now on: the proxy's port is closed, or a gateway there answers each with an error page. */
	public static void failRequests(boolean answered) throws Exception {
		// Binding to port 0 lets the OS pick a free port; it is closed again so that either
		// nothing listens there and connections are refused, or the gateway below binds it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		if (answered) {
			gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			gateway.createContext("/", ex -> {
				byte[] page = "Bad Gateway".getBytes();
				// Every path gets a 502 with a short plain-text body, so the app receives an HTTP
				// error response rather than a connection failure.
				ex.sendResponseHeaders(502, page.length);
				ex.getResponseBody().write(page);
				ex.close();
			});
			gateway.start();
		}
		// Only the proxy port property changes here; the proxy host setting is left as it was.
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Requests reach the API server again. */
	public static void restoreRequests() throws Exception {
		// Stops the 502 gateway, if one was started, without delay, and clears the field so a
		// later call does not stop it again.
		if (gateway != null) {
			gateway.stop(0);
			gateway = null;
		}
		AppDriver.startServer();
	}

	/** Makes an email account as the app's register request does, without logging in. */
	public static String account(String pwd) {
		final String email = "u" + System.nanoTime() + "@mail.example";
		// A one-element array because the anonymous callback can only capture effectively final
		// locals.
		final boolean[] ok = new boolean[1];
		// The nickname is "n" plus the last eight decimal digits of nanoTime; for example
		// 1234567890123 gives "n67890123".
		HTTP.register(email, pwd, "n" + (System.nanoTime() % 100000000), new JsonHttpResponse() {
			protected void onComplete(Object data) {
				ok[0] = true;
			}

			protected void onError(int code, String msg, String debugInfo) {
			}
		}).run();
		assertTrue(ok[0]);
		return email;
	}

	/** From home, the user tab asks for login; registers there and comes back to home as the user. */
	public static HomeActivity registerFromHome(final AppDriver app, String email, String nick, String pwd) {
		// With no user logged in, clicking the user tab pushes LoginActivity instead of switching
		// tabs.
		HomeActivity home = app.launch(HomeActivity.class, null);
		app.click(home.findViewById(R.id.user));
		LoginActivity login = app.top(LoginActivity.class);
		app.click(login.btnRegister);
		RegisterActivity reg = app.top(RegisterActivity.class);
		type(reg, R.id.account, email);
		type(reg, R.id.nick, nick);
		type(reg, R.id.pwd, pwd);
		app.click(reg.btnRegister);
		// The registration reply arrives asynchronously, so this waits until the user is set and
		// home is back on top.
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return App.SELF != null && app.top() instanceof HomeActivity;
			}
		});
		return app.top(HomeActivity.class);
	}

	@Test
	public void registerKeepsUserAndOpensHome() throws Exception {
		String email = "r" + System.nanoTime() + "@mail.example";
		HomeActivity home = registerFromHome(app, email, "reg" + (System.nanoTime() % 100000), "secret1");
		assertNotNull(home);
		// Registering must finish both LoginActivity and RegisterActivity, leaving only home on
		// the stack.
		assertEquals(1, app.stack.size());
		// The home tab is selected on return, not the user tab that asked for the login.
		assertTrue(home.findViewById(R.id.home).isSelected());
		assertEquals(email, App.SELF.getEmail());
		// The new user is also stored in App.DB under CACHE_ID_SELF, which userSurvivesRestart
		// reads back.
		assertTrue(Cache.findById(App.CACHE_ID_SELF, App.DB).getContent().contains(email));
		assertEquals(str(R.string.reg_success), toast());
	}

	@Test
	public void registerChecksItsInput() {
		RegisterActivity reg = app.launch(RegisterActivity.class, null);
		// Rows are email, nickname, password and expected toast; "12345678901234567" is a
		// 17-character nickname and "123456789012345" a 15-character password, both rejected,
		// while the 4-character "1234" passes.
		String[][] cases = { { "", "nick", "1234", str(R.string.err_email_empty) },
				{ "bad@", "nick", "1234", str(R.string.err_email_rule) },
				{ "a@b.example", "", "1234", str(R.string.err_nick_rule) },
				{ "a@b.example", "12345678901234567", "1234", str(R.string.err_nick_rule) },
				{ "a@b.example", "nick", "", str(R.string.err_password_empty) },
				{ "a@b.example", "nick", "123", str(R.string.err_password_length) },
				{ "a@b.example", "nick", "123456789012345", str(R.string.err_password_length) } };
		for (String[] c : cases) {
			type(reg, R.id.account, c[0]);
			type(reg, R.id.nick, c[1]);
			type(reg, R.id.pwd, c[2]);
			app.click(reg.btnRegister);
			// The message names the row's inputs so a failing case can be told apart.
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], c[3], toast());
		}
		// The last row left email and nickname valid, so with this password only the network check
		// is left.
		type(reg, R.id.pwd, "1234");
		setOnline(false);
		try {
			app.click(reg.btnRegister);
			assertEquals(str(R.string.err_network), toast());
		} finally {
			setOnline(true);
		}
		assertNull(App.SELF);
	}

	@Test
	public void loginOpensTheTabThatAsked() {
		String email = account("pass99");
		HomeActivity home = app.launch(HomeActivity.class, null);
		// The add tab also needs a login; the toast explains why the login screen opened.
		app.click(home.findViewById(R.id.add));
		assertEquals(str(R.string.unlogin_tip), toast());
		LoginActivity login = app.top(LoginActivity.class);
		type(login, R.id.account, email);
		type(login, R.id.pwd, "pass99");
		app.click(login.btnLogin);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Waits for the cache entry as well as home, since it is written after the login
				// reply.
				return app.top() instanceof HomeActivity && Cache.contains(App.CACHE_ID_SELF, App.DB);
			}
		});
		assertEquals(email, App.SELF.getEmail());
		// After a login the push alias is the user's id as a string.
		assertEquals(String.valueOf(App.SELF.getId()), MiPushClient.getAlias());
		// The add tab that triggered the login is the one selected on return.
		assertTrue(home.findViewById(R.id.add).isSelected());
		assertTrue(Cache.findById(App.CACHE_ID_SELF, App.DB).getContent().contains(email));
	}

	@Test
	public void loginChecksItsInput() {
		String email = account("right1");
		LoginActivity login = app.launch(LoginActivity.class, null);
		app.click(login.btnLogin);
		assertEquals(str(R.string.err_login_input_empty), toast());
		// A failed local check leaves the button enabled and shows no loading dialog.
		assertTrue(login.btnLogin.isEnabled());
		assertFalse(dialog(LoadingDialog.class).isShowing());
		type(login, R.id.account, email);
		type(login, R.id.pwd, "wrong1");
		setOnline(false);
		try {
			app.click(login.btnLogin);
			assertEquals(str(R.string.err_network), toast());
			assertFalse(dialog(LoadingDialog.class).isShowing());
		} finally {
			setOnline(true);
		}
		app.click(login.btnLogin);
		// A wrong password passes the local checks and fails only on the server, so its message is
		// awaited rather than read at once.
		waitToast(app, "密码错误");
		assertNull(App.SELF);
		assertTrue(login.btnLogin.isEnabled());
	}

	/** A request that fails on the way ends the loading on the register and login screens with a message. */
	@Test
	public void failedRequestEndsTheLoading() throws Exception {
		// Login fields are filled first so the later login click also sends a request.
		LoginActivity login = app.launch(LoginActivity.class, null);
		type(login, R.id.account, "nobody@mail.example");
		type(login, R.id.pwd, "secret1");
		app.click(login.btnRegister);
		RegisterActivity reg = app.top(RegisterActivity.class);
		type(reg, R.id.account, "f" + System.nanoTime() + "@mail.example");
		type(reg, R.id.nick, "nick");
		type(reg, R.id.pwd, "secret1");
		failRequests(false);
		try {
			// Register runs first; app.back then closes RegisterActivity so LoginActivity is on
			// top for the second round.
			for (Activity a : new Activity[] { reg, login }) {
				// Reset so that waitToast cannot match the toast left from the previous round.
				ShadowToast.reset();
				app.click(a == reg ? reg.btnRegister : login.btnLogin);
				waitToast(app, str(R.string.err_obtain_data));
				assertFalse(dialog(LoadingDialog.class).isShowing());
				app.back();
			}
		} finally {
			restoreRequests();
		}
		assertNull(App.SELF);
	}

	@Test
	public void userSurvivesRestart() {
		registerFromHome(app, "s" + System.nanoTime() + "@mail.example", "rs" + (System.nanoTime() % 100000), "secret1");
		int id = App.SELF.getId();
		// Clearing SELF and calling Application.onCreate again acts as a restart; SELF must come
		// back from the cached entry.
		App.SELF = null;
		RuntimeEnvironment.getApplication().onCreate();
		assertEquals(id, App.SELF.getId());
		HomeActivity home = app.launch(HomeActivity.class, null);
		app.click(home.findViewById(R.id.user));
		// With a user present, the user tab stays in home instead of opening login.
		assertTrue(app.top() instanceof HomeActivity);
		assertTrue(home.findViewById(R.id.user).isSelected());
	}

	@Test
	public void forgotPasswordSendsMailAndCloses() {
		String email = account("pass99");
		LoginActivity login = app.launch(LoginActivity.class, null);
		app.click(login.btnForgetPwd);
		ForgotPasswordActivity forgot = app.top(ForgotPasswordActivity.class);
		type(forgot, R.id.email, email);
		app.click(forgot.btnSubmit);
		waitToast(app, str(R.string.forgot_pwd_success));
		// A successful request closes the forgot-password screen, leaving login on top.
		assertTrue(app.top() instanceof LoginActivity);
	}

	@Test
	public void forgotPasswordChecksItsInput() {
		ForgotPasswordActivity forgot = app.launch(ForgotPasswordActivity.class, null);
		// Spaces only must count as an empty email.
		type(forgot, R.id.email, "  ");
		app.click(forgot.btnSubmit);
		assertEquals(str(R.string.err_email_empty), toast());
		type(forgot, R.id.email, "no-at.example");
		app.click(forgot.btnSubmit);
		assertEquals(str(R.string.err_email_rule), toast());
		type(forgot, R.id.email, "nobody" + System.nanoTime() + "@mail.example");
		app.click(forgot.btnSubmit);
		// An unknown address passes the local checks and is refused by the server, whose message
		// is awaited; the screen stays open.
		waitToast(app, "该邮箱未注册");
		assertTrue(app.top() instanceof ForgotPasswordActivity);
	}

	@Test
	public void thirdPartyLoginShowsItsFailure() {
		LoginActivity login = app.launch(LoginActivity.class, null);
		// In this environment each third-party login fails with the same error toast, and its
		// button is enabled again afterwards.
		for (View b : new View[] { login.btnQQ, login.btnWeibo, login.btnWeixin }) {
			ShadowToast.reset();
			app.click(b);
			waitToast(app, str(R.string.err_thirdpart_login));
			assertTrue(b.isEnabled());
		}
		assertNull(App.SELF);
		assertTrue(app.top() instanceof LoginActivity);
	}

	@Test
	public void unknownTokenClearsUserAndAsksForLogin() {
		HomeActivity home = registerFromHome(app, "t" + System.nanoTime() + "@mail.example", "tk" + (System.nanoTime() % 100000), "secret1");
		app.click(home.findViewById(R.id.user));
		final View cards = home.findViewById(R.id.empty_view);
		// The empty view becoming visible shows the user tab finished loading before settings is
		// opened.
		assertTrue(app.until(5000, () -> cards.getVisibility() == View.VISIBLE)); // the user tab's cards have loaded
		app.click(home.findViewById(R.id.setting));
		UserSettingActivity settings = app.top(UserSettingActivity.class);
		// From here the server rejects the token the app holds, so the birthday update sent from
		// the date picker fails with the token error.
		server.forgetTokens();
		app.click(settings.findViewById(R.id.container_birthday));
		DatePickerDialog picker = dialog(DatePickerDialog.class);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitToast(app, str(R.string.err_token_invalid));
		// One more step lets the app finish clearing the user and opening login after the toast.
		app.step();
		assertNull(App.SELF);
		assertFalse(Cache.contains(App.CACHE_ID_SELF, App.DB));
		assertTrue(app.top() instanceof LoginActivity);
	}
}
