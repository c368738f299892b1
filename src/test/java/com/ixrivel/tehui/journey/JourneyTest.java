/*
 * Drives JourneyActivity through the running app as a user would, using the app driver and test
 * server it inherits. Deals are opened from the home list or by the id extra. loaded waits until
 * the deal's data has arrived and its sections are laid out, and only then do the assertions run.
 * The tests cover sections and tabs, an offline start, favourites with and without a login, each
 * share channel, the custom-trip link, external links, empty and expired deals, and a rotation
 * during loading. Helpers register a fresh user, tap views with real touch events, and poll
 * through app.until for toasts and screens, because responses arrive asynchronously.
 */
package com.ixrivel.tehui.journey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.bravofen.R;
import com.ixrivel.tehui.AppTest;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.account.LoginActivity;
import com.ixrivel.tehui.account.RegisterActivity;
import com.ixrivel.tehui.custom.MakeCustomFragment;
import com.ixrivel.tehui.journey.widget.HotJourneyView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import elmevan.widget.DashedView;

/** Journey detail (JourneyActivity, ShareView) and the web page screen, from the home list. */
public class JourneyTest extends AppTest {

	@Test
	public void viewDealSectionsTabsAndLinkedDeals() {
		JourneyActivity j = fromHome();
		// The first visible deal of the home list is id 1, so its title and price are known
		// values.
		assertEquals("1", j.lineId);
		assertEquals("曼谷5天4晚自由行", text(j.viewCover, R.id.title));
		assertEquals("2999元", text(j.viewCover, R.id.price));
		assertEquals(View.VISIBLE, j.viewInfo.getVisibility());
		// cost starts open, introduce and book start closed; the titles toggle them
		assertEquals(View.VISIBLE, j.containerCostGroup.getChildAt(2).getVisibility());
		assertEquals(View.GONE, j.containerIntroduceGroup.getChildAt(2).getVisibility());
		app.click(j.txtIntroduceGroup);
		assertEquals(View.VISIBLE, j.containerIntroduceGroup.getChildAt(2).getVisibility());
		app.click(j.txtCostGroup);
		assertEquals(View.GONE, j.containerCostGroup.getChildAt(2).getVisibility());
		app.click(j.txtBookGroup);
		assertEquals(View.VISIBLE, j.containerBookGroup.getChildAt(2).getVisibility());
		// flight summary, then go/back
		assertTrue(texts(j).contains("飞行时间约9小时，同类航线平均准点率85%"));
		assertTrue(j.txtFlightInfo.getText().toString().contains("MU541"));
		// Go is the starting choice, so the flight text shows MU541 until back is clicked and
		// MU542 after.
		app.click(j.btnFlightBack);
		assertTrue(j.btnFlightBack.isSelected());
		assertTrue(j.txtFlightInfo.getText().toString().contains("MU542"));
		app.click(j.btnFlightGo);
		assertTrue(j.txtFlightInfo.getText().toString().contains("MU541"));
		assertTrue(texts(j).contains("泰国落地签"));
		// the hot journey opens its deal
		app.click(find(j.container, HotJourneyView.class));
		// The hot journey opens a second JourneyActivity on top; back returns to j for the next
		// step.
		JourneyActivity hot = loaded(app.top(JourneyActivity.class));
		assertEquals(j.data.getHotJourney().getId(), hot.lineId);
		app.back();
		// another deal (Singapore, two hotels) opens; its hotel tabs switch the hotel shown
		View other = null;
		// Scans j's own container, not the home list, for the linked deal whose line id is 3.
		for (int i = 0; i < j.container.getChildCount(); i++) {
			View v = j.container.getChildAt(i);
			if (v instanceof JourneyItemView && ((JourneyItemView) v).data.getLineId() == 3) {
				other = v;
			}
		}
		app.click(other);
		JourneyActivity sg = loaded(app.top(JourneyActivity.class));
		assertEquals("3", sg.lineId);
		ViewGroup group = (ViewGroup) sg.viewHotel.getParent();
		// The hotel tab row is taken as the sibling directly before viewHotel in its parent, so
		// this depends on that layout order.
		ViewGroup tabs = (ViewGroup) group.getChildAt(group.indexOfChild(sg.viewHotel) - 1);
		String first = text(sg.viewHotel, R.id.name);
		app.click(tabs.getChildAt(1));
		assertTrue(tabs.getChildAt(1).isSelected() && !tabs.getChildAt(0).isSelected());
		assertFalse(first.equals(text(sg.viewHotel, R.id.name)));
	}

	/** A dashed line made in code, with no stroke or gap set, draws its dashes. */
	@Test
	public void dashedLineMadeInCodeDrawsItsDashes() {
		DashedView line = new DashedView(RuntimeEnvironment.getApplication());
		// Lays the view out 100 px wide and 1 px high without a parent, so draw has a size to
		// fill.
		line.layout(0, 0, 100, 1);
		final int[] dashes = { 0 };
		// Counts drawRect calls instead of rendering: each dash is a rectangle, and five fit
		// across the 100 px width.
		line.draw(new Canvas() {
			@Override
			public void drawRect(float left, float top, float right, float bottom, Paint paint) {
				dashes[0]++;
			}
		});
		assertEquals(5, dashes[0]);
	}

	@Test
	public void offlineShowsErrNetworkAndLoadsNothing() {
		// Clears the active network and broadcasts the change before the activity starts, so its
		// first load sees no connection.
		goOffline();
		JourneyActivity j = open("1");
		// Gives the failed load 500 ms to post its toast.
		app.settle(500);
		assertEquals(j.getString(R.string.err_network), toast());
		assertNull(j.data);
		assertEquals(View.GONE, j.viewInfo.getVisibility());
		assertEquals(View.GONE, j.barBottom.getVisibility());
	}

	@Test
	public void favouriteNeedsLoginThenAddsAndRemoves() {
		JourneyActivity j = fromHome();
		app.click(j.btnFavorite);
		// With no user, the favourite button shows the login tip and opens LoginActivity; back
		// returns to the deal.
		assertEquals(j.getString(R.string.unlogin_tip), toast());
		assertNotNull(app.top(LoginActivity.class));
		app.back();
		// register ends on the home screen, so fromHome opens a new JourneyActivity whose deal
		// carries this user's favourite state.
		register();
		j = fromHome();
		assertFalse(j.data.isFavorite());
		app.click(j.btnFavorite);
		waitToast(j.getString(R.string.add_favorite_success));
		// The icon is checked by the resource it was created from, read through the drawable's
		// shadow.
		assertEquals(R.drawable.icon_favorite1_selected, shadowOf(j.btnFavorite.getDrawable()).getCreatedFromResId());
		app.back();
		// Reopening the deal shows the favourite was stored, not only drawn on the button.
		j = fromHome();
		assertTrue(j.data.isFavorite());
		assertEquals(R.drawable.icon_favorite1_selected, shadowOf(j.btnFavorite.getDrawable()).getCreatedFromResId());
		app.click(j.btnFavorite);
		waitToast(j.getString(R.string.remove_favorite_success));
		assertEquals(R.drawable.icon_favorite1, shadowOf(j.btnFavorite.getDrawable()).getCreatedFromResId());
		app.back();
		assertFalse(fromHome().data.isFavorite());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // the graphics of a device: WeChat's thumbnail decodes the cover file
	public void shareReachesEachPlatform() {
		JourneyActivity j = fromHome();
		Journey d = j.data;
		app.click(j.btnShare);
		assertEquals(View.VISIBLE, j.share.getVisibility());
		app.click(j.share.findViewById(R.id.qq));
		assertEquals("shareToQQ", Tencent.lastShare.getString("method"));
		assertEquals("上海-曼谷", Tencent.lastShare.getString("title"));
		assertEquals(d.getTitle(), Tencent.lastShare.getString("summary"));
		assertEquals(d.getShareUrl(), Tencent.lastShare.getString("targetUrl"));
		app.click(j.share.findViewById(R.id.qzone));
		assertEquals("shareToQzone", Tencent.lastShare.getString("method"));
		assertEquals(d.getShareUrl(), Tencent.lastShare.getString("targetUrl"));
		assertTrue(Tencent.lastShare.getStringArrayList("imageUrl").get(0).length() > 0);
		// the cover shown is saved on disk: both WeChat channels send the deal's page with its thumbnail
		final java.io.File cover = ImageLoader.getInstance().getDiskCache().get(d.getCoverUrl());
		// The cover download is asynchronous, so this waits up to 10 s for the disk-cache file the
		// thumbnail is built from.
		assertTrue("cover on disk", app.until(10000, () -> cover.exists()));
		// Cleared before each click, so a request left over from an earlier share cannot pass the
		// next check.
		WXAPIFactory.lastShare = null;
		app.click(j.share.findViewById(R.id.weixin));
		SendMessageToWX.Req wx = WXAPIFactory.lastShare;
		assertEquals(SendMessageToWX.Req.WXSceneSession, wx.scene);
		assertEquals("上海-曼谷 " + d.getTitle(), wx.message.title);
		assertEquals(d.getTitleDetail(), wx.message.description);
		assertEquals(d.getShareUrl(), ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertTrue(wx.message.thumbData.length > 0);
		WXAPIFactory.lastShare = null;
		app.click(j.share.findViewById(R.id.friend));
		wx = WXAPIFactory.lastShare;
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, wx.scene);
		assertEquals(d.getShareUrl(), ((WXWebpageObject) wx.message.mediaObject).webpageUrl);
		assertTrue(wx.message.thumbData.length > 0);
		app.click(j.share.findViewById(R.id.weibo));
		String text = WeiboShareSDK.lastShare.multiMessage.textObject.text;
		// The text carries the price, the title and the deal's path, which is /line/1/ for deal 1.
		assertTrue(text, text.contains("￥2999起 " + d.getTitle()) && text.contains("/line/1/"));
		assertEquals(d.getShareUrl(), WeiboShareSDK.lastShare.multiMessage.textObject.actionUrl);
	}

	@Test
	public void makeCustomOpensHomeMakeTabFilledIn() {
		register();
		JourneyActivity j = fromHome();
		// Sent as touch events through tap, not through app.click.
		tap(j.btnTravelMake);
		HomeActivity home = app.top(HomeActivity.class);
		assertNotNull(home);
		// The add tab is selected, and the make fragment takes its start city and destination from
		// the deal's route.
		assertTrue(home.findViewById(R.id.add).isSelected());
		MakeCustomFragment make = (MakeCustomFragment) home.getSupportFragmentManager().findFragmentById(R.id.home_container);
		assertEquals("上海", text(make.getView(), R.id.start_city));
		assertEquals("曼谷", text(make.getView(), R.id.destination));
	}

	@Test
	public void consultBookAndVisaOpenTheirLinks() {
		JourneyActivity j = fromHome();
		tap(j.btnConsulting);
		// Intents started outside the app are recorded in app.external, and the last one here is
		// the phone link.
		assertEquals("tel://400-820-1234", lastExternal().getData().toString());
		tap(j.viewInfo.findViewById(R.id.book));
		assertEquals("http://deals.travel.example/book/1/", lastExternal().getData().toString());
		app.click(j.btnVisa);
		assertEquals(j.data.getVisa().getUrl(), lastExternal().getData().toString());
	}

	@Test
	public void emptyPhoneAndExpiredDealCannotBeUsed() {
		// Deal 7 has no consulting phone, so the tap shows a toast and starts nothing.
		JourneyActivity j = loaded(open("7"));
		tap(j.btnConsulting);
		assertEquals(j.getString(R.string.err_consulting_phone_number_empty), toast());
		assertTrue(app.external.isEmpty());
		// Deal 12 is expired: its bottom bar, favourite and share buttons are hidden, and book
		// opens no link.
		JourneyActivity old = loaded(open("12"));
		assertEquals(View.GONE, old.barBottom.getVisibility());
		assertEquals(View.GONE, old.btnFavorite.getVisibility());
		assertEquals(View.GONE, old.btnShare.getVisibility());
		tap(old.viewInfo.findViewById(R.id.book));
		assertTrue(app.external.isEmpty());
	}

	@Test
	public void turnedWhileLoadingLoadsTheDeal() {
		// Holds back the getline response for 1000 ms, so the recreate happens while the first
		// load is still pending.
		server.holdBack("discounttrip/getline", 1000);
		open("1");
		app.stack.get(app.stack.size() - 1).recreate(); // the device is turned
		// The recreated activity, not the one first opened, must end up with the deal loaded.
		JourneyActivity j = loaded(app.top(JourneyActivity.class));
		assertEquals("曼谷5天4晚自由行", text(j.viewCover, R.id.title));
	}

	// ---------------------------------------------------------------- helpers

	/** Registers a new user through RegisterActivity's screen; ends on the home screen. */
	private void register() {
		// Puts HomeActivity on an empty stack first, so that after registering the stack can end
		// on home.
		if (app.top() == null) {
			app.launch(HomeActivity.class, null);
		}
		RegisterActivity r = app.launch(RegisterActivity.class, null);
		// nanoTime makes the account and nick new on every call, so repeated registrations do not
		// clash; the nick keeps only the last five digits.
		long n = System.nanoTime();
		((EditText) r.findViewById(R.id.account)).setText("j" + n + "@mail.example");
		((EditText) r.findViewById(R.id.nick)).setText("j" + n % 100000);
		((EditText) r.findViewById(R.id.pwd)).setText("secret1");
		app.click(r.findViewById(R.id.register));
		// Does not assert the outcome; if registration never reaches home, the caller's later
		// checks fail instead.
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return app.top() instanceof HomeActivity;
			}
		});
	}

	private HomeActivity homeWithList() {
		// Reuses the home screen when it is already on top, and launches it otherwise.
		final HomeActivity home = app.top() instanceof HomeActivity ? (HomeActivity) app.top() : app.launch(HomeActivity.class, null);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) home.findViewById(R.id.listview);
				// Waits until the adapter holds more than three rows, not merely until an adapter
				// is set.
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3;
			}
		});
		return home;
	}

	/** Opens the first deal of the home list. */
	private JourneyActivity fromHome() {
		ListView list = (ListView) homeWithList().findViewById(R.id.listview);
		// Only rows on screen are children of the ListView, and the first visible JourneyItemView
		// among them is clicked.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = find(list.getChildAt(i), JourneyItemView.class);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				app.click(v);
				break;
			}
		}
		return loaded(app.top(JourneyActivity.class));
	}

	/** Opens a deal as the app's lists do (extra "id"). */
	private JourneyActivity open(String id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), JourneyActivity.class).putExtra("id", id);
		app.launch(JourneyActivity.class, intent);
		return app.top(JourneyActivity.class);
	}

	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// A null active network is the offline state the app reads.
		shadowOf(cm).setActiveNetworkInfo(null);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Lets the broadcast be delivered before the caller opens a screen.
		app.step();
	}

	private JourneyActivity loaded(final JourneyActivity j) {
		assertNotNull(j);
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				// More than two children in container means the sections have been added, not just
				// that data has been set.
				return j.data != null && j.container.getChildCount() > 2;
			}
		});
		// until may time out without failing, so data is checked again here.
		assertNotNull(j.data);
		return j;
	}

	/** A finger tap: down and up on the view. */
	private void tap(View v) {
		// Down and up 50 ms apart at (1,1), inside the view, as one short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		// Two steps let the click and whatever it posts run before the caller checks.
		app.step();
		app.step();
	}

	private void waitToast(final String text) {
		assertTrue(text, app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				// Polls the current toast until its text equals the expected one, for up to 10 s.
				return text.equals(toast());
			}
		}));
	}

	private Intent lastExternal() {
		// Fails if nothing was started outside the app.
		assertFalse(app.external.isEmpty());
		return app.external.get(app.external.size() - 1);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static java.util.List<String> texts(Activity a) {
		return com.ixrivel.tehui.AppDriver.texts(a.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first view of the class, the root itself included, or
	 * null if there is none.
	 */
	static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
