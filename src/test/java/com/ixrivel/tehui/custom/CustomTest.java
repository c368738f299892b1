/*
 * Exercises Make custom, My customs and the user tab of HomeActivity end to end. Each test
 * registers a new user through login, seeds customs and favourites by running the app's HTTP
 * requests directly, and then taps through the screens. login sets the shared home field that
 * every helper reads, so it must run first. Waiting goes through until, which moves the main
 * looper's clock by 20 ms on each poll so that delayed posts fire. shows, tap and find match
 * visible TextViews by exact text under the top activity's decor view. Network loss comes from
 * offline or AccountTest, and expired sessions from server.forgetTokens.
 */
package com.ixrivel.tehui.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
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
import com.ixrivel.tehui.account.AccountTest;
import com.ixrivel.tehui.account.LoginActivity;
import com.ixrivel.tehui.account.RegisterActivity;
import com.ixrivel.tehui.account.center.GalleryView;
import com.ixrivel.tehui.account.center.UserCustomItem;
import com.ixrivel.tehui.data.make.Custom;
import com.ixrivel.tehui.data.make.CustomItem;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.ixrivel.tehui.journey.JourneyActivity;

import elmevan.widget.dialog.ConfirmDialog;
import elmevan.widget.dialog.LoadingDialog;

/** Customs and the user tab, through the app's screens against the API server. */
public class CustomTest extends AppTest {
	/**
	 * Set by login to the freshly launched HomeActivity, and read by text, badge, offline and the
	 * tab clicks.
	 */
	private HomeActivity home;

	@Test
	public void makeCustom() {
		// Located in Shanghai, so the start city comes prefilled, as checked next.
		login(true);
		app.click(home.findViewById(R.id.add));
		assertEquals("上海", text(R.id.start_city));
		pick(R.id.container_destination, "东南亚", "曼谷");
		app.click(home.findViewById(R.id.container_start_date));
		// The start date is 5 days ahead and the end date 40; btn_end confirms the range on the
		// date chooser.
		date(R.id.check_start, 5);
		date(R.id.check_end, 40);
		app.click(app.top().findViewById(R.id.btn_end));
		pick(R.id.container_travel_days, "5-6天");
		pick(R.id.container_budget, "3000元以下");
		pick(R.id.container_travel_number, "第一次去");
		pick(R.id.container_travel_with, "情侣");
		pick(R.id.container_travel_favor, "美食购物", "人文古迹");
		// Several entries are only confirmed by the options screen's submit, and the chosen ones
		// show joined by a comma.
		app.click(app.top().findViewById(R.id.submit));
		assertEquals("美食购物,人文古迹", text(R.id.travel_favor));
		// Submitting the custom switches to the My customs tab and lists its deals.
		app.click(home.findViewById(R.id.custom));
		shows("上海直飞曼谷，入住暹罗四星酒店");
		assertEquals(home.getString(R.string.custom_add_success), toast());
		assertTrue(home.findViewById(R.id.make).isSelected());
		// The text's parent holds the tab's indicator, so the new custom's tab is the one shown as
		// current.
		assertEquals(View.VISIBLE, ((View) find(home, "曼谷").getParent()).findViewById(R.id.indicator).getVisibility());
		assertNotNull(find(home, "已经到底了"));
		app.click(home.findViewById(R.id.add));
		// Back on Make custom, the title bar's badge counts the user's customs: 1 after the first.
		assertTrue(until(() -> "1".equals(((TextView) badge()).getText().toString())));
		app.click(badge());
		// Tapping the badge leads to the user tab.
		assertTrue(home.findViewById(R.id.user).isSelected());
	}

	@Test
	public void makeCustomChecks() {
		// Without a location, the start city shows the default name, and submitting is refused
		// until a real city is picked.
		login(false);
		app.click(home.findViewById(R.id.add));
		assertEquals(home.getString(R.string.default_location_city_name), text(R.id.start_city));
		app.click(home.findViewById(R.id.custom));
		assertEquals(home.getString(R.string.custom_none_start_city_tip), toast());
		pick(R.id.container_start_city, "杭州");
		// With only a start city, submitting still asks for at least one more option.
		app.click(home.findViewById(R.id.custom));
		assertEquals(home.getString(R.string.custom_none_option_tip), toast());
		pick(R.id.container_budget, "8000元以上");
		// With an option set but the network gone, the submit fails with the network toast and the
		// Add tab stays selected.
		offline();
		app.click(home.findViewById(R.id.custom));
		assertEquals(home.getString(R.string.err_network), toast());
		app.settle(300);
		assertTrue(home.findViewById(R.id.add).isSelected());
	}

	@Test
	public void myCustoms() {
		login(true);
		// With no customs yet, My customs sends the user to the user tab with a toast and a link
		// to add one.
		app.click(home.findViewById(R.id.make));
		assertTrue(until(() -> home.findViewById(R.id.user).isSelected()));
		assertEquals(home.getString(R.string.none_user_custom), toast());
		app.click(home.findViewById(R.id.add_custom));
		assertTrue(home.findViewById(R.id.add).isSelected());
		// Two customs are seeded: one with a destination id and budget 0, one with no destination
		// and budget 2, which is listed under its own tab.
		save("cityId-11", 0);
		save(null, 2);
		app.click(home.findViewById(R.id.make));
		shows("上海直飞曼谷，入住暹罗四星酒店");
		// The tab for the custom with no destination lists its deals down to the end marker.
		tap("不限");
		shows("上海 - 新加坡", "上海 - 大阪", "已经到底了");
		tap("上海 - 大阪");
		assertNotNull(app.top(JourneyActivity.class));
		app.back();
		// Offline, leaving and coming back still shows both tabs, from what was kept before.
		offline();
		app.click(home.findViewById(R.id.home));
		app.click(home.findViewById(R.id.make));
		shows("不限", "曼谷");
	}

	/** On a screen this wide the gallery shows the neighbours of the selected card. */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void userTab() {
		login(true);
		save("cityId-11", 0);
		save("cityId-22", 0);
		save(null, 2);
		// Eleven favourites are one more than the first page of at least 10 that is checked below,
		// so the list must load a second page.
		for (int line = 1; line <= 11; line++) {
			HTTP.favorite(App.SELF.getToken(), String.valueOf(line), true, QUIET).run();
		}
		app.click(home.findViewById(R.id.user));
		// The name on the user tab is cut to its first six characters followed by "...".
		assertEquals(App.SELF.getNickname().substring(0, 6) + "...", text(R.id.name));
		final GalleryView gallery = (GalleryView) home.findViewById(R.id.gallery_view);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.point_container);
		// Three cards, one for each saved custom; the wait also covers the gallery laying out a
		// selected view.
		assertTrue(until(() -> gallery.getCount() == 3 && gallery.getSelectedView() != null));
		// the user turns to the second card; it and its dot go after the confirm dialog
		gallery.setSelection(1);
		app.settle(100);
		app.click(((UserCustomItem) gallery.getSelectedView()).getDeleteView());
		app.click(dialog(ConfirmDialog.class).getOk());
		assertTrue(until(() -> gallery.getCount() == 2));
		// Deleting the second card also removes its dot, leaving two, and neither dot is drawn as
		// chosen.
		assertEquals(2, dots.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals(R.drawable.point_default, shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		UserCustomItem card = (UserCustomItem) gallery.getSelectedView();
		// The card left selected is the custom with no destination.
		assertEquals("不限", ((Custom) card.getTag()).getDestinationName());
		// The card's settings button opens Make custom filled with that custom's plan, with the
		// button set to notify instead of add.
		app.click(card.getSettingView());
		assertEquals(home.getString(R.string.user_custom_notify), text(R.id.custom));
		assertEquals("3000-5000元", text(R.id.budget));
		pick(R.id.container_destination, "日韩", "大阪");
		app.click(home.findViewById(R.id.custom));
		shows("上海 - 大阪");
		assertEquals(home.getString(R.string.custom_notify_success), toast());
		app.click(home.findViewById(R.id.user));
		// The gallery is looked up again through gallery(home) after the round trip through Make
		// custom.
		assertTrue(until(() -> gallery(home).getSelectedView() != null));
		// Tapping the selected card opens My customs at that card's own tab.
		app.click(gallery(home).getSelectedView());
		assertTrue(home.findViewById(R.id.make).isSelected());
		shows("上海 - 曼谷");
		// the tapped card's tab is the one shown
		assertEquals(View.VISIBLE, ((View) find(home, "曼谷").getParent()).findViewById(R.id.indicator).getVisibility());
		// the tabs' reply from the server lands before the user leaves the screen
		assertTrue(untilRequestsDone());
		// favourites
		app.click(home.findViewById(R.id.user));
		app.click(home.findViewById(R.id.container_store));
		final ListView list = (ListView) home.findViewById(R.id.listview);
		// The first page holds at least 10 favourites; scrolling to the end fetches the 11th, then
		// the end marker and a toast.
		assertTrue(until(() -> rows(list) >= 10));
		list.setSelection(list.getCount() - 1);
		assertTrue(until(() -> rows(list) == 11));
		shows("已经到底了");
		assertEquals(home.getString(R.string.load_data_over), toast());
		list.setSelection(0);
		tap("广州 - 普吉岛");
		assertNotNull(app.top(JourneyActivity.class));
		app.back();
		// back from the deal, the list loads again
		assertTrue(until(() -> !ShadowDialog.getLatestDialog().isShowing()));
		shows("广州 - 普吉岛");
		View row = find(home, "广州 - 普吉岛");
		// The long-click listener sits on an ancestor of the text, so the walk climbs to it.
		while (!row.isLongClickable()) {
			row = (View) row.getParent();
		}
		row.performLongClick();
		app.click(dialog(ConfirmDialog.class).getOk());
		assertTrue(until(() -> find(home, "广州 - 普吉岛") == null));
	}

	@Test
	public void expiredLoginAsksForLoginAgain() {
		login(true);
		String email = App.SELF.getEmail();
		// Once the server forgets the tokens, the next request answers that the token is invalid.
		server.forgetTokens();
		app.click(home.findViewById(R.id.user)); // the custom cards' request
		// The user's session is cleared and the login screen opened, with the token-invalid toast.
		loginAsked();
		loginAgain(email);
		app.click(home.findViewById(R.id.add));
		pick(R.id.container_budget, "8000元以上");
		// Forgetting again after the new login checks the same path for the custom submit request.
		server.forgetTokens();
		app.click(home.findViewById(R.id.custom));
		loginAsked();
	}

	/** Expired on a tab, back, the tab tapped again and logged in: the tab shows again, loaded. */
	@Test
	public void loggingInAgainOnTheExpiredTabShowsIt() {
		login(true);
		String email = App.SELF.getEmail();
		save("cityId-11", 0);
		// The same expiry steps run for the user tab and for My customs.
		for (int tab : new int[] { R.id.user, R.id.make }) {
			// Starting from the home tab makes the next click a real tab switch that sends a
			// request.
			app.click(home.findViewById(R.id.home));
			server.forgetTokens();
			app.click(home.findViewById(tab));
			loginAsked();
			// Backing out of the login screen without logging in, then tapping the tab again, must
			// still let the user log in and land on that tab.
			app.back();
			app.click(home.findViewById(tab));
			loginAgain(email);
			assertTrue(home.findViewById(tab).isSelected());
			// The user tab shows the shortened nickname; My customs shows the seeded custom's
			// destination tab.
			shows(tab == R.id.user ? App.SELF.getNickname().substring(0, 6) + "..." : "曼谷");
			// the user tab's card is cached: My customs shows it and asks for its deals, which expire
			assertTrue(until(() -> tab == R.id.make || gallery(home).getCount() == 1));
		}
	}

	private void loginAgain(String email) {
		Activity again = app.top(LoginActivity.class);
		((EditText) again.findViewById(R.id.account)).setText(email);
		((EditText) again.findViewById(R.id.pwd)).setText("secret1");
		app.click(again.findViewById(R.id.login));
		// Done once home is back on top and App.SELF is set again.
		assertTrue(until(() -> app.top() == home && App.SELF != null));
	}

	private void loginAsked() {
		// Expiry means App.SELF is cleared and LoginActivity is on top.
		assertTrue(until(() -> App.SELF == null && app.top() instanceof LoginActivity));
		assertEquals(home.getString(R.string.err_token_invalid), toast());
	}

	@Test
	public void newCustomShowsOverTheCachedList() {
		login(true);
		save("cityId-11", 0);
		app.click(home.findViewById(R.id.make));
		// This first visit leaves the customs list cached.
		shows("曼谷"); // the customs list is cached
		app.click(home.findViewById(R.id.home));
		// The new custom is saved while another tab is shown, so the cached list no longer has it.
		save(null, 2);
		// With the list reply held back, the cached list shows first, and the new custom must be
		// added to it once the reply comes in.
		server.holdBack("discounttrip/myorderlist", 500);
		app.click(home.findViewById(R.id.make));
		shows("曼谷", "不限");
	}

	/** On a screen this wide the neighbour card shows beside the selected one. */
	@Test
	@Config(qualifiers = "w480dp-h800dp")
	public void deletingTheNeighbourCardTakesItsOwnDot() {
		login(true);
		save("cityId-11", 0);
		save(null, 2);
		app.click(home.findViewById(R.id.user));
		final GalleryView gallery = gallery(home);
		ViewGroup dots = (ViewGroup) home.findViewById(R.id.point_container);
		// Waits for both cards, with the first one selected.
		assertTrue(until(() -> gallery.getCount() == 2 && gallery.getSelectedItemPosition() == 0));
		// The card laid out right after the selected one is its neighbour, visible beside it on
		// this wide screen.
		View next = gallery.getChildAt(gallery.indexOfChild(gallery.getSelectedView()) + 1);
		app.click(((UserCustomItem) next).getDeleteView());
		app.click(dialog(ConfirmDialog.class).getOk());
		assertTrue(until(() -> gallery.getCount() == 1));
		assertEquals(1, dots.getChildCount());
		// The one dot left is drawn as chosen, so the deleted neighbour took its own dot and not
		// the selected card's.
		assertEquals(R.drawable.point_choose, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
	}

	/** On a screen this short one deal fills the list; the next page comes in where the user scrolled to. */
	@Test
	@Config(qualifiers = "w320dp-h220dp")
	public void nextPageKeepsTheScrollPosition() {
		login(true);
		save(null, 2);
		// A page size of 1 makes each scroll to the end fetch exactly one more row.
		server.setPageSize(1);
		app.click(home.findViewById(R.id.make));
		final ListView list = (ListView) home.findViewById(R.id.listview);
		assertTrue(until(() -> rows(list) == 1));
		list.setSelection(list.getCount() - 1);
		assertTrue(until(() -> rows(list) == 2));
		app.settle(100);
		// The last visible position is the list's last, so the list stayed at the bottom and did
		// not jump back to the top.
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
	}

	private static GalleryView gallery(Activity a) {
		return (GalleryView) a.findViewById(R.id.gallery_view);
	}

	private static int rows(ListView list) {
		// Unwraps the HeaderViewListAdapter so that header and footer views are not counted as
		// rows.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** Registers a new user through the login and register screens, opened from the user tab. */
	private void login(boolean located) {
		// The from-city list must be loaded first; the wait's result is ignored.
		until(() -> !App.FROM_CITY_LIST.isEmpty());
		if (located) {
			BDLocation at = new BDLocation();
			at.setCity("上海市");
			// The mocked location names the city with its suffix; Make custom later shows it as
			// 上海.
			LocationClient.setMockLocation(at);
			until(() -> App.CURRENT_CITY != null);
		}
		// A new HomeActivity for each login, stored in home for the rest of the test.
		home = app.launch(HomeActivity.class, null);
		app.click(home.findViewById(R.id.user));
		app.click(find(app.top(LoginActivity.class), home.getString(R.string.register)));
		RegisterActivity reg = app.top(RegisterActivity.class);
		// Up to nine digits taken from nanoTime make the email and nickname differ between runs,
		// so registrations do not collide.
		long n = System.nanoTime() % 1000000000L;
		((EditText) reg.findViewById(R.id.account)).setText("c" + n + "@mail.example");
		((EditText) reg.findViewById(R.id.nick)).setText("u" + n);
		((EditText) reg.findViewById(R.id.pwd)).setText("secret1");
		app.click(reg.findViewById(R.id.register));
		// Registration ends back on home with App.SELF set to the new user.
		assertTrue(until(() -> app.top() == home && App.SELF != null));
	}

	/** Saves a custom from 上海 through the app's own request, as the server keeps it. */
	private void save(String destination, int budget) {
		Custom c = new Custom();
		c.setFromCityId(1);
		c.setDestinationId(destination);
		c.setBudgetId(budget);
		// run() executes the request on the test's own thread, so the custom exists before the
		// next step; QUIET turns any error into a failed test.
		HTTP.makeCustom(App.SELF.getToken(), c, QUIET).run();
	}

	private static final JsonHttpResponse QUIET = new JsonHttpResponse() {
		protected void onComplete(Object data) {
		}

		protected void onError(int error, String msg, String debugInfo) {
			// Any error reply fails the seeding step right away instead of letting the test go on
			// without its data.
			throw new AssertionError(msg);
		}
	};

	/** The device loses its network; the app hears of it as from the system. */
	private void offline() {
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// One step lets the app handle the broadcast before the test goes on.
		app.step();
	}

	/** The count badge on Make custom's title bar. */
	private View badge() {
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.title_bar);
		// The badge is the title bar's last child.
		return bar.getChildAt(bar.getChildCount() - 1);
	}

	/** Steps, with the looper's clock running, until the condition holds (at most 5 s). */
	private boolean until(final Callable<Boolean> condition) {
		// Each poll first idles the paused main looper for 20 ms of its clock, so timers and
		// delayed posts advance while the test waits, for at most 5 s.
		return app.until(5000, () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return condition.call();
		});
	}

	/** Waits until the top screen shows all the texts. */
	private void shows(final String... texts) {
		boolean all = until(() -> {
			for (String t : texts) {
				if (find(app.top(), t) == null) {
					return false;
				}
			}
			return true;
		});
		// On failure the message lists every text under the top screen, to show what was there
		// instead.
		assertTrue(AppDriver.texts(app.top().getWindow().getDecorView()).toString(), all);
	}

	/** Taps the shown text as a user does: the view under it that listens to clicks gets it. */
	private void tap(String text) {
		shows(text);
		View v = find(app.top(), text);
		// The text view itself often has no click listener; the climb finds the row or container
		// that does.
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
			// Entries may fill in asynchronously, so each one is waited for before it is clicked;
			// the entry is the failure message.
			assertTrue(e, until(() -> find(options, e) != null));
			app.click(find(options, e));
		}
	}

	/** Taps a date field of the date chooser and sets the date days from today in its dialog. */
	private void date(int field, int days) {
		app.click(app.top().findViewById(field));
		DatePickerDialog d = dialog(DatePickerDialog.class);
		// Today plus days in the device calendar; Calendar's 0-based month matches what
		// DatePickerDialog.updateDate expects.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// The positive button applies the date, and a looper step lets the chooser show it.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
	}

	/** The shown view under the activity's window whose text is the given one. */
	private static View find(Activity a, String text) {
		return find(a.getWindow().getDecorView(), text);
	}

	private static View find(View v, String text) {
		// A view that is not visible hides its whole subtree, so texts on hidden screens or tabs
		// are never matched.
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

	/** A list load that fails, offline with nothing kept, on the way or at the server, ends the loading with a message. */
	@Test
	public void userTabCardsFailedLoadEndsTheLoading() throws Exception {
		login(false);
		// Starting from home makes the user tab click below a fresh load.
		app.click(home.findViewById(R.id.home));
		AccountTest.setOnline(false);
		try {
			cardsFailWith(home.getString(R.string.err_network));
		} finally {
			AccountTest.setOnline(true);
		}
		for (boolean answered : new boolean[] { false, true }) {
			app.click(home.findViewById(R.id.home));
			app.settle(300);
			// failRequests(false) makes requests fail on the way, which shows the generic fetch
			// error; with true the server answers with an error, whose own message is shown.
			AccountTest.failRequests(answered);
			try {
				cardsFailWith(answered ? "出错了" : home.getString(R.string.err_obtain_data));
			} finally {
				// Restored in finally, so a failed check does not leave requests failing.
				AccountTest.restoreRequests();
			}
		}
	}

	private void cardsFailWith(final String text) {
		// Earlier toasts are cleared so that only this load's message can match.
		ShadowToast.reset();
		app.click(home.findViewById(R.id.user));
		assertTrue(text, until(() -> text.equals(toast())));
		// The loading dialog must be closed, not left spinning after the failure.
		assertFalse(text, dialog(LoadingDialog.class).isShowing());
	}

	/** A card bound again, to a plan without favourites, shows none. */
	@Test
	public void cardBoundAgainShowsItsOwnFavourites() {
		UserCustomItem card = new UserCustomItem(RuntimeEnvironment.getApplication());
		Custom liked = new Custom();
		CustomItem food = new CustomItem();
		food.setValue("美食购物");
		liked.setFavorData(java.util.Collections.singletonList(food));
		// The first binding fills the favourite field; binding the same card to a plan without
		// favourites must empty it rather than keep the old text.
		card.update(liked);
		card.update(new Custom());
		assertEquals("", ((TextView) card.findViewById(R.id.travel_favor)).getText().toString());
	}
}
