/*
 * Exercises the screens a signed-in user reaches: settings rows, change password, log out, the
 * version row, and the center, favourites and more-settings fragments shown through
 * FragmentWrapperActivity. Most tests start from settings(), which registers a fresh user through
 * AccountTest.registerFromHome and opens UserSettingActivity. A row is then edited in
 * PropertySettingActivity, whose editor is the first child of R.id.container and whose submit
 * button has id 1. Results are checked on App.SELF, on the settings screen's text views, in the
 * cached self entry and, through the test server, on what it received. The email and pwd fields
 * carry the registered credentials to later logins in the same test.
 */
package com.ixrivel.tehui.account;

import static com.ixrivel.tehui.account.AccountTest.str;
import static com.ixrivel.tehui.account.AccountTest.type;
import static com.ixrivel.tehui.account.AccountTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.AppTest;
import com.ixrivel.tehui.FragmentWrapperActivity;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.SplashActivity;
import com.ixrivel.tehui.WebBrowserActivity;
import com.ixrivel.tehui.account.center.CenterFragment;
import com.ixrivel.tehui.account.center.ChangePasswordFragment;
import com.ixrivel.tehui.account.center.MoreSettingFragment;
import com.ixrivel.tehui.account.center.MyFavourFragment;
import com.ixrivel.tehui.account.center.PropertySettingActivity;
import com.ixrivel.tehui.account.center.UserSettingActivity;
import com.ixrivel.tehui.journey.JourneyActivity;
import com.ixrivel.tehui.http.HTTP;
import com.ixrivel.tehui.http.JsonHttpResponse;
import com.xiaomi.mipush.sdk.MiPushClient;

import elmevan.system.db.Cache;
import elmevan.widget.dialog.ConfirmDialog;

/** User settings, change password, log out and the fragment screens, through the screens. */
public class SettingsTest extends AppTest {

	/**
	 * pwd starts as "first1" for each test instance; email is set by settings() or by the log-out
	 * test.
	 */
	private String email, pwd = "first1";

	/** Registers through the screens and opens settings from the user tab. */
	private UserSettingActivity settings() {
		email = "s" + System.nanoTime() + "@mail.example";
		HomeActivity home = AccountTest.registerFromHome(app, email, "st" + (System.nanoTime() % 10000000), pwd);
		app.click(home.findViewById(R.id.user));
		// Idles the main looper for 200 ms so the user tab opened on the line before has its views
		// ready before its setting button is clicked.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		app.click(home.findViewById(R.id.setting));
		return app.top(UserSettingActivity.class);
	}

	/**
	 * Clicking a settings row is expected to push PropertySettingActivity; app.top casts to it.
	 */
	private PropertySettingActivity open(Activity from, int row) {
		app.click(from.findViewById(row));
		return app.top(PropertySettingActivity.class);
	}

	private static View content(Activity a) {
		// The editor is the first child of the container; input() assumes it is a TextView, which
		// holds for text rows but not for the favour row.
		return ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0);
	}

	private static TextView input(Activity a) {
		return (TextView) content(a);
	}

	/** Taps the row at the position of the option list on the screen. */
	private void pick(Activity a, int position) {
		// Takes the first ListView found depth-first anywhere in the window.
		ListView list = find(a.getWindow().getDecorView(), ListView.class);
		// The row is built from the adapter rather than taken from the list's children, so it
		// exists even before layout; the click goes to the row when it is a TextView, otherwise to
		// the first TextView inside it.
		View row = list.getAdapter().getView(position, null, list);
		app.click(row instanceof TextView ? row : find(row, TextView.class));
	}

	@SuppressWarnings("unchecked")
	static <T> T find(View v, Class<T> cls) {
		if (cls.isInstance(v))
			return (T) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null)
					return t;
			}
		return null;
	}

	private void submit(PropertySettingActivity p) {
		app.click(p.findViewById(1));
	}

	/**
	 * On timeout the assertion message is the top activity's toString.
	 */
	private void waitFor(final Class<? extends Activity> cls) {
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return cls.isInstance(app.top());
			}
		});
		assertTrue(String.valueOf(app.top()), cls.isInstance(app.top()));
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private String kept() {
		// Raw content of the cached self entry; tests only check substrings of it, not its format.
		return Cache.findById(App.CACHE_ID_SELF, App.DB).getContent();
	}

	@Test
	public void avatarFromCameraIsUploadedAndShown() throws Exception {
		UserSettingActivity s = settings();
		app.click(s.findViewById(R.id.container_photo));
		app.click(s.findViewById(R.id.camera));
		// The camera intent the app started is the last one recorded in app.external; its
		// EXTRA_OUTPUT URI names the file the camera would write.
		Intent camera = app.external.get(app.external.size() - 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A 40 by 40 ARGB bitmap is written as PNG to that path, so the app finds a real image
		// when it reads the file.
		android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(40, 40, android.graphics.Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(shot);
		bmp.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Delivering RESULT_OK for the camera intent to the settings activity starts the upload.
		shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
		waitToast(app, str(R.string.update_success));
		assertTrue(App.SELF.getAvatarUrl().contains("/avatar/"));
		assertTrue(kept().contains("avatar"));
		final ImageView photo = (ImageView) s.findViewById(R.id.photo);
		// Once the image loader has displayed the avatar, the ImageView holds a
		// RoundedBitmapDisplayer.RoundedDrawable.
		assertTrue(app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDrawable() instanceof com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer.RoundedDrawable;
			}
		}));
	}

	@Test
	public void fieldsAreChangedAndKept() {
		UserSettingActivity s = settings();
		String nick = "nk" + (System.nanoTime() % 10000000);
		PropertySettingActivity p = open(s, R.id.container_name);
		input(p).setText(nick);
		submit(p);
		waitToast(app, str(R.string.update_success));
		waitFor(UserSettingActivity.class);
		assertEquals(nick, text(s, R.id.name));

		// Reset before each edit so waitToast waits for this edit's update_success and not the
		// previous one's identical toast.
		resetToast();
		p = open(s, R.id.container_sign);
		input(p).setText("hello there");
		submit(p);
		waitFor(UserSettingActivity.class);
		assertEquals("hello there", text(s, R.id.sign));

		resetToast();
		p = open(s, R.id.container_address);
		// Option rows save as soon as a row is picked, with no submit; for the address the saved
		// city must be non-empty.
		pick(p, 1);
		waitToast(app, str(R.string.update_success));
		assertEquals(App.SELF.getCity(), text(s, R.id.address));
		assertFalse(App.SELF.getCity().isEmpty());

		resetToast();
		p = open(s, R.id.container_sex);
		// Position 1 of the sex list is female, stored as gender 1.
		pick(p, 1);
		waitToast(app, str(R.string.update_success));
		assertEquals(1, App.SELF.getGender());
		assertEquals(str(R.string.female), text(s, R.id.sex));

		resetToast();
		app.click(s.findViewById(R.id.container_birthday));
		DatePickerDialog picker = dialog(DatePickerDialog.class);
		// DatePicker months are zero-based, so updateDate(1990, 4, 6) is 6 May, stored as
		// "1990-5-6" without zero padding.
		picker.updateDate(1990, 4, 6);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitToast(app, str(R.string.update_success));
		assertEquals("1990-5-6", App.SELF.getBirthday());
		// All three text changes must reach the cached entry, not only App.SELF.
		assertTrue(kept().contains(nick) && kept().contains("hello there") && kept().contains("1990-5-6"));
	}

	private static void resetToast() {
		org.robolectric.shadows.ShadowToast.reset();
	}

	@Test
	public void nicknameAndSignNeedInput() {
		UserSettingActivity s = settings();
		for (int row : new int[] { R.id.container_name, R.id.container_sign }) {
			PropertySettingActivity p = open(s, row);
			// Spaces only count as no input for both rows.
			input(p).setText("  ");
			submit(p);
			assertEquals(str(R.string.err_no_input), toast());
			app.back();
		}
	}

	@Test
	public void travelFavouritesSubscribeTheirTopic() {
		UserSettingActivity s = settings();
		PropertySettingActivity p = open(s, R.id.container_favour);
		ViewGroup favor = (ViewGroup) content(p);
		// The first Button inside the favour editor confirms; with nothing chosen it refuses with
		// choose_at_least_one.
		View btn = find(favor, android.widget.Button.class);
		app.click(btn);
		assertEquals(str(R.string.choose_at_least_one), toast());
		View item = null;
		// Items carry Integer tags; the loop takes the item with the lowest tag counting up from
		// 0.
		for (int i = 0; item == null; i++)
			item = favor.findViewWithTag(Integer.valueOf(i));
		app.click(item);
		String name = ((TextView) item).getText().toString();
		app.click(btn);
		waitToast(app, str(R.string.update_success));
		// Confirming subscribes a push topic named after the chosen item, and the same name is
		// saved as the travel type and shown on the settings row.
		assertTrue(MiPushClient.getTopics().contains(name));
		assertEquals(name, App.SELF.getTravelTypeName());
		assertEquals(name, text(s, R.id.favour));
	}

	@Test
	public void phoneIsCheckedByCodeThenSaved() {
		UserSettingActivity s = settings();
		PropertySettingActivity p = open(s, R.id.container_phone);
		// Empty input, an 11-digit number starting with 12 and a 10-digit number are all refused
		// before any request.
		String[][] bad = { { "", str(R.string.err_no_input) }, { "12345678901", str(R.string.phone_not_match) },
				{ "1381234567", str(R.string.phone_not_match) } };
		for (String[] c : bad) {
			input(p).setText(c[0]);
			submit(p);
			assertEquals(c[1], toast());
		}
		// "13" plus nine zero-padded digits makes 11 digits; for example nanoTime % 1000000000 =
		// 4567 gives "13000004567".
		String mobile = "13" + String.format("%09d", System.nanoTime() % 1000000000L);
		input(p).setText(mobile);
		submit(p);
		// The first valid submit makes the server issue a code for that number, which the test
		// server records.
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return server.phoneCode(mobile) != null;
			}
		});
		// The same input view then takes the code; settle lets the screen finish handling the
		// reply first.
		app.settle(300);
		input(p).setText("");
		submit(p);
		assertEquals(str(R.string.no_input_phone_code), toast());
		// Submitting the code the server recorded saves the number.
		input(p).setText(server.phoneCode(mobile));
		submit(p);
		waitToast(app, str(R.string.update_success));
		waitFor(UserSettingActivity.class);
		assertEquals(mobile, App.SELF.getMobile());
		assertEquals(mobile, text(s, R.id.phone));
	}

	@Test
	public void feedbackIsSentAndChecked() {
		UserSettingActivity s = settings();
		PropertySettingActivity p = open(s, R.id.suggestion);
		// Rows are feedback text, contact email and expected toast.
		String[][] bad = { { "", "a@b.example", str(R.string.no_input_feedback) },
				{ "fine app", "", str(R.string.no_input_feedback_email) }, { "fine app", "a@b", str(R.string.err_email_rule) } };
		for (String[] c : bad) {
			type(p, R.id.feedback_input, c[0]);
			type(p, R.id.feedback_email, c[1]);
			submit(p);
			assertEquals(c[2], toast());
		}
		String note = "feedback " + System.nanoTime();
		type(p, R.id.feedback_input, note);
		type(p, R.id.feedback_email, email);
		submit(p);
		waitToast(app, str(R.string.feedback_submit_success));
		waitFor(UserSettingActivity.class);
		// The note must be among the feedback the server received.
		assertTrue(server.feedback().contains(note));
	}

	private ChangePasswordFragment password(UserSettingActivity s) {
		app.click(s.findViewById(R.id.container_pwd));
		// The password row opens FragmentWrapperActivity with ChangePasswordFragment in
		// home_container; the cast fails if another fragment is there.
		return (ChangePasswordFragment) app.top(FragmentWrapperActivity.class).getSupportFragmentManager().findFragmentById(R.id.home_container);
	}

	private void fill(ChangePasswordFragment f, String old, String neu, String confirm) {
		// R.id.pwd holds the old password, R.id.input the new one and R.id.confirm its repeat.
		View v = f.getView();
		((TextView) v.findViewById(R.id.pwd)).setText(old);
		((TextView) v.findViewById(R.id.input)).setText(neu);
		((TextView) v.findViewById(R.id.confirm)).setText(confirm);
		app.click(v.findViewById(R.id.save));
	}

	@Test
	public void changedPasswordLogsIn() {
		UserSettingActivity s = settings();
		ChangePasswordFragment f = password(s);
		fill(f, pwd, "second2", "second2");
		waitToast(app, str(R.string.save_success));
		waitFor(UserSettingActivity.class);
		// Clearing SELF lets the login screen start without a user, so the login below proves the
		// server accepts the new password.
		App.SELF = null;
		LoginActivity login = app.launch(LoginActivity.class, null);
		type(login, R.id.account, email);
		type(login, R.id.pwd, "second2");
		app.click(login.btnLogin);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return App.SELF != null;
			}
		});
		assertEquals(email, App.SELF.getEmail());
	}

	@Test
	public void changePasswordChecksItsInput() {
		ChangePasswordFragment f = password(settings());
		// Rows are old, new, confirm and expected toast; three characters is too short as old or
		// new password and fifteen too long, while four pass.
		String[][] cases = { { pwd, "abcd", "abce", str(R.string.err_password_confirm) }, { "", "abcd", "abcd", str(R.string.err_password_empty) },
				{ pwd, "abc", "abc", str(R.string.err_password_length) }, { "abc", "abcd", "abcd", str(R.string.err_password_length) },
				{ pwd, "123456789012345", "123456789012345", str(R.string.err_password_length) } };
		for (String[] c : cases) {
			fill(f, c[0], c[1], c[2]);
			assertEquals(c[3], toast());
		}
		// No case saves, so the change-password screen stays on top.
		assertTrue(app.top() instanceof FragmentWrapperActivity);
	}

	@Test
	public void aboutAndVersionRow() {
		UserSettingActivity s = settings();
		// The row shows the version template followed by "1.0.0"; clicking it with no newer
		// version only toasts version_no.
		assertEquals(str(R.string.version_template) + "1.0.0", text(s, R.id.version_update));
		app.click(s.findViewById(R.id.container_version_update));
		assertEquals(str(R.string.version_no), toast());
		app.click(s.findViewById(R.id.about));
		assertEquals(str(R.string.about_women), ((elmevan.widget.TitleBar) app.top(WebBrowserActivity.class).findViewById(R.id.title_bar))
				.getTitleView().getText().toString());
	}

	@Test
	public void newerVersionOffersUpdate() {
		// The server reports 1.3.0, so the splash screen's version check shows the update dialog,
		// cancelled here.
		server.setLatestVersion("1.3.0");
		app.launch(SplashActivity.class, null);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return dialog(ConfirmDialog.class) != null && dialog(ConfirmDialog.class).isShowing();
			}
		});
		dialog(ConfirmDialog.class).getCancel().performClick();
		app.settle(2000);
		UserSettingActivity s = settings();
		// After that check the row shows version_have with the newer version, and clicking it
		// offers the update again in a ConfirmDialog.
		assertEquals(str(R.string.version_have) + "1.3.0", text(s, R.id.version_update));
		app.click(s.findViewById(R.id.container_version_update));
		assertTrue(app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return dialog(ConfirmDialog.class).isShowing();
			}
		}));
		ConfirmDialog d = dialog(ConfirmDialog.class);
		assertEquals(str(R.string.version_suggest_update), d.getContent().getText().toString());
		d.getCancel().performClick();
	}

	@Test
	public void logOutClearsUserAndAsksForLoginAgain() {
		// The account is made directly so the login goes through the login screen opened by the
		// user tab.
		email = AccountTest.account(pwd);
		HomeActivity home = app.launch(HomeActivity.class, null);
		app.click(home.findViewById(R.id.user));
		LoginActivity login = app.top(LoginActivity.class);
		type(login, R.id.account, email);
		type(login, R.id.pwd, pwd);
		app.click(login.btnLogin);
		waitFor(HomeActivity.class);
		assertEquals(String.valueOf(App.SELF.getId()), MiPushClient.getAlias());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
		app.click(home.findViewById(R.id.setting));
		app.click(app.top(UserSettingActivity.class).findViewById(R.id.exit));
		// Logging out returns to the same home instance with the home tab selected and clears the
		// user, its cache entry and the push alias.
		assertTrue(app.top() == home);
		assertTrue(home.findViewById(R.id.home).isSelected());
		assertNull(App.SELF);
		assertFalse(Cache.contains(App.CACHE_ID_SELF, App.DB));
		assertNull(MiPushClient.getAlias());
		// Each of these tabs needs a user again, so each opens login.
		for (int tab : new int[] { R.id.make, R.id.add, R.id.user }) {
			app.click(home.findViewById(tab));
			assertTrue(app.top() instanceof LoginActivity);
			app.back();
		}
	}

	private Intent wrapper(Class<?> fragment) {
		// FragmentWrapperActivity is told which fragment to show by its class name in the
		// "fragment" extra.
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), FragmentWrapperActivity.class).putExtra("fragment",
				fragment.getName());
	}

	@Test
	public void centerShowsUserAndOpensItsScreens() {
		settings();
		FragmentWrapperActivity w = app.launch(FragmentWrapperActivity.class, wrapper(CenterFragment.class));
		String info = text(w, R.id.info);
		// The info line is the nickname, a newline, then the email.
		assertEquals(App.SELF.getNickname() + "\n" + email, info);
		app.click(w.findViewById(R.id.self));
		assertTrue(app.top() instanceof UserSettingActivity);
		app.back();
		app.click(w.findViewById(R.id.favorite));
		assertTrue(app.top(FragmentWrapperActivity.class).getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof MyFavourFragment);
		app.back();
		app.click(w.findViewById(R.id.setting));
		assertTrue(app.top(FragmentWrapperActivity.class).getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof MoreSettingFragment);
		app.back();
		// Three backs leave the wrapper on top; the final back reaches the settings screen opened
		// by settings().
		assertTrue(app.top() == w);
		app.back();
		assertTrue(app.top() instanceof UserSettingActivity);
	}

	private static void favourite(int line) {
		// Adds the line as a favourite directly; onError throws so a failed setup shows the
		// server's message.
		HTTP.favorite(App.SELF.getToken(), String.valueOf(line), true, new JsonHttpResponse() {
			protected void onComplete(Object data) {
			}

			protected void onError(int code, String msg, String debugInfo) {
				throw new AssertionError(msg);
			}
		}).run();
	}

	private static int items(ListView list) {
		// The list has header views, so counts come from the wrapped adapter; the cast fails if
		// the adapter is not a HeaderViewListAdapter.
		return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void favouritesArePagedOpenedAndDeleted() {
		settings();
		// Twelve favourites span a first page of 10 and a second of 2.
		for (int line = 1; line <= 12; line++)
			favourite(line);
		FragmentWrapperActivity w = app.launch(FragmentWrapperActivity.class, wrapper(MyFavourFragment.class));
		final ListView list = (ListView) w.findViewById(R.id.listview);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return items(list) == 10;
			}
		});
		// The first page is also kept in the cache under a key built from the user id.
		assertTrue(Cache.contains(com.ixrivel.tehui.DefaultParams.getFavourCache(App.SELF.getId()), App.DB));
		// Selecting the last row scrolls to the end, which loads page 2 and brings the count to
		// 12.
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return items(list) == 12;
			}
		}));
		// The JourneyItemView in the first data row after the headers opens JourneyActivity when
		// clicked.
		View card = find(list.getAdapter().getView(list.getHeaderViewsCount(), null, list), com.ixrivel.tehui.journey.JourneyItemView.class);
		app.click(card);
		assertNotNull(app.top(JourneyActivity.class));
		app.back();
		// A long click asks for confirmation; OK deletes the favourite and the count drops to 11.
		card.performLongClick();
		ConfirmDialog d = dialog(ConfirmDialog.class);
		d.getOk().performClick();
		assertTrue(app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return items(list) == 11;
			}
		}));
	}

	@Test
	public void favouritesPageStillLoadingIsNotAskedForAgain() {
		settings();
		// Eleven favourites leave one item on page 2.
		for (int line = 1; line <= 11; line++)
			favourite(line);
		FragmentWrapperActivity w = app.launch(FragmentWrapperActivity.class, wrapper(MyFavourFragment.class));
		final ListView list = (ListView) w.findViewById(R.id.listview);
		app.until(10000, () -> items(list) == 10);
		// The server delays its favourite-list replies by 1500 ms, so page 2 is still loading when
		// the list is scrolled away and back to the end.
		server.holdBack("user/favoritelist", 1500);
		list.setSelection(list.getAdapter().getCount() - 1);
		app.settle(100);
		list.setSelection(0);
		app.settle(100);
		list.setSelection(list.getAdapter().getCount() - 1);
		app.until(5000, () -> items(list) >= 11);
		app.settle(1000); // a second reply would land by now
		// Exactly 11 shows the still-loading page was asked for once; a second answered request
		// would raise the count.
		assertEquals(11, items(list));
	}

	/** Offline with nothing kept the loading ends; back from another screen, page 1 shows what the server has now. */
	@Test
	public void favouritesLoadEndsAndPageOneReplacesTheList() {
		settings();
		for (int line = 1; line <= 11; line++)
			favourite(line);
		// Offline only while the fragment starts, so its first load fails with the network toast
		// and, with no kept page, the loading dialog is dismissed.
		AccountTest.setOnline(false);
		FragmentWrapperActivity w = app.launch(FragmentWrapperActivity.class, wrapper(MyFavourFragment.class));
		AccountTest.setOnline(true);
		assertEquals(str(R.string.err_network), toast());
		assertFalse(dialog(elmevan.widget.dialog.LoadingDialog.class).isShowing());
		final MyFavourFragment f = (MyFavourFragment) w.getSupportFragmentManager().findFragmentById(R.id.home_container);
		final ListView list = (ListView) w.findViewById(R.id.listview);
		// A result from the journey screen makes the fragment load page 1 again, now online.
		f.onActivityResult(com.ixrivel.tehui.DefaultParams.REQUEST_FROM_JOURNERY, Activity.RESULT_OK, null);
		app.until(10000, () -> items(list) == 10);
		list.setSelection(list.getAdapter().getCount() - 1);
		assertTrue(app.until(10000, () -> items(list) == 11));
		// the favourites are removed elsewhere and the kept first page is cleaned in More settings
		for (int line = 1; line <= 11; line++)
			HTTP.favorite(App.SELF.getToken(), String.valueOf(line), false, null).run();
		app.click(app.launch(FragmentWrapperActivity.class, wrapper(MoreSettingFragment.class)).findViewById(R.id.clean));
		app.back();
		f.onActivityResult(com.ixrivel.tehui.DefaultParams.REQUEST_FROM_JOURNERY, Activity.RESULT_OK, null);
		// The reloaded page 1 replaces the list instead of appending, so it empties to 0.
		assertTrue(app.until(10000, () -> items(list) == 0));
	}

	@Test
	public void moreSettingsCleanCacheFeedbackAndAbout() {
		settings();
		// A custom entry and this user's favourites page are inserted; cleaning must remove both
		// but keep the self entry, so the user stays logged in.
		Cache.insert(new Cache("custom_data", "[]", 1), App.DB);
		Cache.insert(new Cache(com.ixrivel.tehui.DefaultParams.getFavourCache(App.SELF.getId()), "{}", 1), App.DB);
		FragmentWrapperActivity w = app.launch(FragmentWrapperActivity.class, wrapper(MoreSettingFragment.class));
		app.click(w.findViewById(R.id.clean));
		assertEquals(str(R.string.clean_cache_success), toast());
		assertFalse(Cache.contains("custom_data", App.DB));
		assertFalse(Cache.contains(com.ixrivel.tehui.DefaultParams.getFavourCache(App.SELF.getId()), App.DB));
		assertTrue(Cache.contains(App.CACHE_ID_SELF, App.DB));
		app.click(w.findViewById(R.id.feedback));
		assertTrue(app.top() instanceof PropertySettingActivity);
		app.back();
		app.click(w.findViewById(R.id.about));
		assertTrue(app.top() instanceof WebBrowserActivity);
	}
}
