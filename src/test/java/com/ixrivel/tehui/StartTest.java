/*
 * Drives the start flow end to end against the ApiServer: the guide is shown once per version, a
 * higher major version forces an update, and a located city is matched against the server's
 * departure cities.
 */
package com.ixrivel.tehui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.bravofen.R;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.ixrivel.tehui.assist.GuideActivity;
import com.ixrivel.tehui.home.HomeFragment;

import elmevan.location.HSZLocationManager;

/** The start: splash, version check, the guide once per version, home; and the located city. */
public class StartTest extends AppTest {

	/**
	 * Launches, waits up to 10 s for the splash to give way, then steps once so that the new top
	 * has laid out.
	 */
	private void launchSplash() {
		app.launch(SplashActivity.class, null);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return !(app.top() instanceof SplashActivity);
			}
		});
		app.step();
	}

	@Test
	public void splashShowsTheGuideOnceThenHomeWithDeals() {
		// The push client must already be registered with the app's id during App start-up.
		assertEquals(App.XIAOMI_APP_ID, MiPushClient.getAppId());
		launchSplash();
		assertTrue(app.top() instanceof GuideActivity);
		app.click(app.guideStart((GuideActivity) app.top()));
		final HomeActivity home = app.top(HomeActivity.class);
		assertNotNull(home);
		assertTrue(app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) home.findViewById(R.id.listview);
				return list.getAdapter() != null && list.getAdapter().getCount() > 3;
			}
		}));
		// One known route from the server's data must be among the list's texts.
		assertTrue(AppDriver.texts(home.findViewById(R.id.listview)).contains("上海 - 曼谷"));

		// Finishing home and stepping empties the stack, so the next launch starts fresh while
		// Config still records the guide as seen.
		home.finish();
		app.step();
		launchSplash();
		assertTrue(app.top() instanceof HomeActivity);

		app.top().finish();
		app.step();
		// A stored guide version older than the app's must bring the guide back.
		Config.setGuideVersion("0.9.0"); // the guide was last seen in an older version
		launchSplash();
		assertTrue(app.top() instanceof GuideActivity);
	}

	@Test
	public void aHigherMajorVersionForcesTheUpdate() {
		// When the server offers 2.0.0, the splash must show a dialog and stay on screen;
		// cancelling the dialog leaves the stack empty.
		server.setLatestVersion("2.0.0");
		app.launch(SplashActivity.class, null);
		assertTrue(app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		}));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Two seconds without input must not move the app past the splash.
		app.settle(2000);
		assertTrue(app.top() instanceof SplashActivity);
		app.click(dialog.findViewById(R.id.cancel));
		app.settle(500);
		assertNull(app.top());
	}

	/** Sets the device's location once the server's departure cities are in. */
	private void locate(String city) {
		// Waits for the departure list first, because the match needs it; then installs a mock fix
		// that carries only the city and gives the app 300 ms to react.
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return !App.FROM_CITY_LIST.isEmpty();
			}
		});
		BDLocation location = new BDLocation();
		location.setCity(city);
		LocationClient.setMockLocation(location);
		app.settle(300);
	}

	@Test
	public void aLocatedCityInTheServersListBecomesTheDepartureCity() {
		locate("杭州市");
		// The list's form of the name is stored, without the trailing character that the located
		// name carries.
		assertEquals("杭州", App.CURRENT_CITY.getCity());
		assertEquals("杭州", HomeFragment.FLIGHT_FILTER_MSG.getFromCityName());
		// the location goes out to this app's own receiver only
		int sent = 0;
		// Every update-location broadcast must name this app's package, and at least one must have
		// been sent.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (HSZLocationManager.ACTION_UPDATE_LOCATION.equals(i.getAction())) {
				assertEquals(RuntimeEnvironment.getApplication().getPackageName(), i.getPackage());
				sent++;
			}
		}
		assertTrue(sent > 0);
	}

	@Test
	public void aLocatedCityOutsideTheListLeavesItUnset() {
		locate("拉萨市");
		// The raw fix is kept in LOCATION, but with no match in the list CURRENT_CITY stays null.
		assertEquals("拉萨市", App.LOCATION.getCity());
		assertNull(App.CURRENT_CITY);
	}
}
