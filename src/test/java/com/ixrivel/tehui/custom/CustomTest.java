package com.ixrivel.tehui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.AppDriver;
import com.ixrivel.tehui.AppTest;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.TravelTypeOptionActivity;
import com.ixrivel.tehui.account.LoginActivity;
import com.ixrivel.tehui.account.RegisterActivity;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.journey.JourneyActivity;

/** Customs and the user tab, through the app's screens against the API server. */
public class CustomTest extends AppTest {
	private HomeActivity home;

	@Test
	public void makeCustom() {
		login(true);
		app.click(home.findViewById(R.id.add));
		assertEquals("上海", text(R.id.start_city));
		pick(R.id.container_destination, "东南亚", "曼谷");
		app.click(home.findViewById(R.id.container_start_date));
		date(R.id.check_start, 5);
		date(R.id.check_end, 40);
		app.click(app.top().findViewById(R.id.btn_end));
		pick(R.id.container_travel_days, "5-6天");
		pick(R.id.container_budget, "3000元以下");
		pick(R.id.container_travel_number, "第一次去");
		pick(R.id.container_travel_with, "情侣");
		pick(R.id.container_travel_favor, "美食购物", "人文古迹");
		app.click(app.top().findViewById(R.id.submit));
		assertEquals("美食购物,人文古迹", text(R.id.travel_favor));
		app.click(home.findViewById(R.id.custom));
		shows("上海直飞曼谷，入住暹罗四星酒店");
		assertEquals(home.getString(R.string.custom_add_success), toast());
		assertTrue(home.findViewById(R.id.make).isSelected());
		assertEquals(View.VISIBLE, ((View) find(home, "曼谷").getParent()).findViewById(R.id.indicator).getVisibility());
		assertNotNull(find(home, "已经到底了"));
		app.click(home.findViewById(R.id.add));
		assertTrue(app.until(5000, () -> "1".equals(((TextView) badge()).getText().toString())));
		app.click(badge());
		assertTrue(home.findViewById(R.id.user).isSelected());
	}

	@Test
	public void makeCustomChecks() {
		login(false);
		app.click(home.findViewById(R.id.add));
		assertEquals(home.getString(R.string.default_location_city_name), text(R.id.start_city));
		app.click(home.findViewById(R.id.custom));
		assertEquals(home.getString(R.string.custom_none_start_city_tip), toast());
		pick(R.id.container_start_city, "杭州");
		app.click(home.findViewById(R.id.custom));
		assertEquals(home.getString(R.string.custom_none_option_tip), toast());
		pick(R.id.container_budget, "8000元以上");
		network(false);
		app.click(home.findViewById(R.id.custom));
		assertEquals(home.getString(R.string.err_network), toast());
		app.settle(300);
		assertTrue(home.findViewById(R.id.add).isSelected());
	}

	@Test
	public void myCustoms() {
		login(true);
		app.click(home.findViewById(R.id.make));
		assertTrue(app.until(5000, () -> home.findViewById(R.id.user).isSelected()));
		assertEquals(home.getString(R.string.none_user_custom), toast());
		app.click(home.findViewById(R.id.add_custom));
		assertTrue(home.findViewById(R.id.add).isSelected());
		save("cityId-11", 0);
		save(null, 2);
		app.click(home.findViewById(R.id.make));
		shows("上海直飞曼谷，入住暹罗四星酒店");
		tap("不限");
		shows("上海 - 新加坡", "上海 - 大阪", "已经到底了");
		tap("上海 - 大阪");
		assertNotNull(app.top(JourneyActivity.class));
		app.back();
		network(false);
		app.click(home.findViewById(R.id.home));
		app.click(home.findViewById(R.id.make));
		shows("不限", "曼谷");
	}

	/** Registers a new user through the login and register screens, opened from the user tab. */
	private void login(boolean located) {
		app.until(10000, () -> !App.FROM_CITY_LIST.isEmpty());
		if (located) {
			BDLocation at = new BDLocation();
			at.setCity("上海市");
			LocationClient.setMockLocation(at);
			app.until(5000, () -> App.CURRENT_CITY != null);
		}
		home = app.launch(HomeActivity.class, null);
		app.click(home.findViewById(R.id.user));
		app.click(find(app.top(LoginActivity.class), home.getString(R.string.register)));
		RegisterActivity reg = app.top(RegisterActivity.class);
		long n = System.nanoTime() % 1000000000L;
		((EditText) reg.findViewById(R.id.account)).setText("c" + n + "@mail.example");
		((EditText) reg.findViewById(R.id.nick)).setText("u" + n);
		((EditText) reg.findViewById(R.id.pwd)).setText("secret1");
		app.click(reg.findViewById(R.id.register));
		assertTrue(app.until(10000, () -> app.top() == home && App.SELF != null));
	}

	/** Saves a custom from 上海 through the app's own request, as the server keeps it. */
	private void save(String destination, int budget) {
		Custom c = new Custom();
		c.setFromCityId(1);
		c.setDestinationId(destination);
		c.setBudgetId(budget);
		HTTP.makeCustom(App.SELF.getToken(), c, new JsonHttpResponse() {
			protected void onComplete(Object data) {
			}

			protected void onError(int error, String msg, String debugInfo) {
				throw new AssertionError(msg);
			}
		}).run();
	}

	private void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(on ? cm.getActiveNetworkInfo() : null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.step();
	}

	/** The count badge on Make custom's title bar. */
	private View badge() {
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.title_bar);
		return bar.getChildAt(bar.getChildCount() - 1);
	}

	/** Waits until the top screen shows all the texts. */
	private void shows(final String... texts) {
		boolean all = app.until(5000, () -> {
			for (String t : texts) {
				if (find(app.top(), t) == null) {
					return false;
				}
			}
			return true;
		});
		assertTrue(AppDriver.texts(app.top().getWindow().getDecorView()).toString(), all);
	}

	/** Taps the shown text as a user does: the view under it that listens to clicks gets it. */
	private void tap(String text) {
		View v = find(app.top(), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		app.click(v);
	}

	private String text(int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** Opens the option screen of a Make custom row and taps the given entries in turn. */
	private void pick(int row, String... entries) {
		app.click(home.findViewById(row));
		final Activity options = app.top(TravelTypeOptionActivity.class);
		assertNotNull(options);
		for (final String e : entries) {
			assertTrue(e, app.until(5000, () -> find(options, e) != null));
			app.click(find(options, e));
		}
	}

	/** Taps a date field of the date chooser and sets the date days from today in its dialog. */
	private void date(int field, int days) {
		app.click(app.top().findViewById(field));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
	}

	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		if (t == null) {
			return null;
		}
		return t.getView() instanceof TextView ? ((TextView) t.getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
	}

	/** The shown view under the activity's window whose text is the given one, laid out first. */
	private static View find(Activity a, String text) {
		View root = a.getWindow().getDecorView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		return find(root, text);
	}

	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
