/*
 * Shared base for the app's Robolectric tests: one ApiServer per JVM reached through the HTTP
 * proxy properties, a fresh AppDriver per test, lookups for the latest toast and dialog, and a
 * cleanup. The cleanup waits for the app's request pool to drain before it resets static state and
 * server settings.
 */
package com.ixrivel.tehui;

import android.app.Dialog;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.LocationClient;
import com.ixrivel.tehui.home.HomeFragment;
import com.ixrivel.tehui.home.condition.FlightFilter;

import stubserver.ApiServer;

/**
 * Base of the app's tests: the API server from stubs/ runs before the App is created, and the
 * App's static state, which outlives one test in the same class loader, is cleared after each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static ApiServer server;
	/**
	 * A new driver for each test, so every test starts with an empty stack.
	 */
	protected final AppDriver app = new AppDriver();

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppDriver.startServer();
	}

	/** The text of the latest toast (HSZToast shows it in its own view). */
	protected static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Prefers the text of a TextView set as the toast's view, otherwise the text the shadow
		// recorded; null when no toast was shown.
		return t == null ? null : t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString()
				: ShadowToast.getTextOfLatestToast();
	}

	/** The latest shown dialog of a kind: loading dialogs may come after it. */
	protected static <T extends Dialog> T dialog(Class<T> kind) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Searched from newest to oldest.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (kind.isInstance(shown.get(i))) {
				return kind.cast(shown.get(i));
			}
		}
		return null;
	}

	/** Steps until no request is under way and the replies they posted have been handled. */
	protected boolean untilRequestsDone() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) App.THREAD;
		// A one-element array, because the lambda can only capture effectively final locals.
		final boolean[] idle = { false };
		return app.until(3000, () -> {
			boolean was = idle[0];
			// The pool must be idle on two checks in a row with a step between them, so that a
			// reply which starts one more request in the gap is not missed.
			idle[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
			return was && idle[0];
		});
	}

	@After
	public void clearStatics() {
		// requests the test left running reply first, so that none reaches the next test's screens
		untilRequestsDone();
		App.SELF = null;
		App.LAST_CUSTOM = null;
		App.LOCATION = null;
		App.CURRENT_CITY = null;
		App.FROM_CITY_LIST.clear();
		App.DESTINATION_LIST.clear();
		HomeFragment.FLIGHT_FILTER_MSG = new FlightFilter();
		LocationClient.setMockLocation(null);
		// Server settings go back to the values that a test without overrides expects.
		server.setLatestVersion("1.0.0");
		server.setHistoryShown(true);
		server.holdBack(null, 0);
		server.setPageSize(0);
	}
}
