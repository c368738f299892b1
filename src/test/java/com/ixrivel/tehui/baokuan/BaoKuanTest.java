/*
 * Drives the BaoKuan tab of HomeActivity, and the BaoKuanHistoryActivity it opens, by clicking
 * views and checking the screens and intents that result. Most tests start from baokuanTab, which
 * reuses or launches HomeActivity, selects the tab and waits until the expandable list has at
 * least one group. Then item, find and opened locate views and read back the JourneyActivity id
 * that a click produced. Offline cases come from clearing the shadow ConnectivityManager's network
 * or from AccountTest.setOnline. Cache cases rewrite the "baokuan" Cache row before the tab is
 * shown again. The history tests share history(), which opens that screen from the cheaper item's
 * title.
 */
package com.ixrivel.tehui.baokuan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.AppTest;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.WebBrowserActivity;
import com.ixrivel.tehui.account.AccountTest;
import com.ixrivel.tehui.home.HomeFragment;
import com.ixrivel.tehui.journey.JourneyActivity;
import com.ixrivel.tehui.journey.JourneyItemView;
import com.ixrivel.tehui.journey.SimpleJourney;
import com.ixrivel.tehui.journey.widget.JourneyDetailCoverView;

import elmevan.system.db.Cache;
import elmevan.widget.list.HSZListView;

/** The BaoKuan tab of HomeActivity and BaoKuanHistoryActivity. */
public class BaoKuanTest extends AppTest {

	@Test
	public void coverPicksAndItemsOpenTheirScreens() {
		HomeActivity home = baokuanTab();
		ExpandableListView list = list(home);
		// The cover lives inside the list, so it is found by id through the list view rather than
		// the activity.
		app.click(list.findViewById(R.id.cover));
		WebBrowserActivity web = app.top(WebBrowserActivity.class);
		assertNotNull(web);
		assertEquals("http://deals.travel.example/topic/baokuan/today.html", shadowOf((WebView) web.findViewById(R.id.browser)).getLastLoadedUrl());
		// Going back returns to the same HomeActivity, so the list and its item views looked up
		// below are still the attached ones.
		app.back();
		BaoKuanItemView cheaper = (BaoKuanItemView) list.findViewById(R.id.cheaper);
		// The cheaper item's title must equal the app's string resource, not a title from the deal
		// data.
		assertEquals(home.getString(R.string.baokuan_cheaper), cheaper.data.getTitle());
		assertEquals("1999", ((TextView) cheaper.findViewById(R.id.price)).getText().toString());
		// opened clicks, reads the "id" extra of the JourneyActivity on top and goes back, so
		// several items can be checked one after another from the same list.
		assertEquals("6", opened(cheaper));
		BaoKuanItemView sell = (BaoKuanItemView) list.findViewById(R.id.sell);
		// The expected id comes from the sell item's own bound data, so the check holds whichever
		// deal is bound to that slot.
		assertEquals(String.valueOf(sell.data.getDataId()), opened(sell));
		assertEquals("2", opened(item(list)));
	}

	@Test
	public void itemTitleFiltersTheHomeTab() {
		HomeActivity home = baokuanTab();
		BaoKuanItemView item = item(list(home));
		// A click on the title, not the item body, switches to the home tab with a destination
		// filter instead of opening a deal.
		app.click(item.getTitleView());
		assertTrue(home.findViewById(R.id.home).isSelected());
		assertEquals("cityId-12", HomeFragment.FLIGHT_FILTER_MSG.getDestinationId());
		assertEquals("普吉岛", HomeFragment.FLIGHT_FILTER_MSG.getDestinationName());
		// The filter's festival id is the deal's travel-date id, so the home list is narrowed to
		// that deal's dates too.
		assertEquals(((BaoKuan) item.data).getTravelDateId(), HomeFragment.FLIGHT_FILTER_MSG.getFestivalid());
		final ListView homeList = (ListView) home.findViewById(R.id.listview);
		// The home list fills in asynchronously; the wait ends once the adapter has more than two
		// entries, or gives up after 10 s.
		app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				return homeList != null && homeList.getAdapter() != null && homeList.getAdapter().getCount() > 2;
			}
		});
		assertEquals("普吉岛", ((TextView) home.findViewById(R.id.filter_destination)).getText().toString());
		// Skipping getHeaderViewsCount entries makes the index land on the first row after the
		// headers.
		SimpleJourney first = (SimpleJourney) homeList.getAdapter().getItem(homeList.getHeaderViewsCount());
		assertEquals("普吉岛", first.getToCity());
	}

	@Test
	public void cachedTabShownOffline() {
		HomeActivity home = baokuanTab();
		// Leaving for the home tab first means the later baokuanTab call selects the tab again,
		// this time with no network.
		app.click(home.findViewById(R.id.home));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// The shadow only changes what ConnectivityManager reports; the broadcast is what lets the
		// app's receivers see the change.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		baokuanTab();
		assertEquals(home.getString(R.string.err_network), toast());
		// Although the load failed with the network toast, the two groups loaded before are still
		// shown.
		assertEquals(2, list(home).getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void historyShowsTodayAndPastDealsToTheEnd() {
		final HSZListView list = history();
		// The header is found as the first JourneyDetailCoverView in a depth-first walk of the
		// list.
		View header = find(list, JourneyDetailCoverView.class);
		assertEquals("上海直飞新加坡，含一天市区导览与环球影城门票", ((TextView) header.findViewById(R.id.title)).getText().toString());
		// header + the first page of 10 past deals + the footer
		assertEquals(12, list.getAdapter().getCount());
		list.setSelection(list.getCount() - 1); // scrolls to the footer: page 2 and the end marker
		// Page 2 brings two more deals: header 1 + deals 10 + 2 + footer 1 = 14 entries.
		app.until(10000, () -> list.getAdapter().getCount() == 14);
		// Once the end is reached, the loading footer is no longer an HSZFooterView.
		assertFalse(list.getFooterView() instanceof elmevan.widget.list.HSZFooterView);
		assertEquals("3", opened(header));
		// Position 1 is the first past deal, right after the header, so after the settle it is the
		// list's first child.
		list.setSelection(1);
		app.settle(300);
		JourneyItemView first = (JourneyItemView) find(list.getChildAt(0), JourneyItemView.class);
		assertEquals("1", opened(first));
	}

	@Test
	public void historyOfflineEndToastsOnce() {
		final HSZListView list = history();
		AccountTest.setOnline(false);
		ShadowToast.reset();
		list.setSelection(list.getCount() - 1);
		// task by task, as an endless reload never lets the looper idle
		for (int i = 0; i < 300 && ShadowToast.shownToastCount() < 2; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(1, ShadowToast.shownToastCount());
		// No page was added: the count is still the 12 from the first page.
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void historyPageStillLoadingIsNotAskedForAgain() {
		final HSZListView list = history();
		// While the page-2 reply is held back, the scroll away and back to the footer must not
		// send a second request for the same page.
		server.holdBack("discounttrip/getbaokuanlist", 1500);
		list.setSelection(list.getCount() - 1);
		app.settle(100);
		list.setSelection(1);
		app.settle(100);
		list.setSelection(list.getCount() - 1);
		app.until(5000, () -> list.getAdapter().getCount() >= 14);
		app.settle(1000); // a second reply would land by now
		// Exactly 14 means page 2's two rows were added once; a duplicate reply would give 16.
		assertEquals(14, list.getAdapter().getCount());
	}

	@Test
	public void emptyHistoryShowsTheEmptyImage() {
		server.setHistoryShown(false);
		final HSZListView list = history();
		// With the history turned off, the footer turns into an ImageView instead of rows
		// appearing.
		assertTrue(app.until(10000, () -> list.getFooterView() instanceof ImageView));
		assertEquals(R.drawable.result, shadowOf(((ImageView) list.getFooterView()).getDrawable()).getCreatedFromResId());
	}

	/** A deal item is read back from a parcel, as from an intent or saved state. */
	@Test
	public void dealItemComesBackFromAParcel() {
		BaoKuan deal = (BaoKuan) item(list(baokuanTab())).data;
		Parcel parcel = Parcel.obtain();
		// writeParcelable records the class and its fields; the position must be rewound to 0
		// before reading, and the class loader is needed to find BaoKuan's creator.
		parcel.writeParcelable(deal, 0);
		parcel.setDataPosition(0);
		BaoKuan back = parcel.readParcelable(BaoKuan.class.getClassLoader());
		parcel.recycle();
		assertEquals(deal.getDataId(), back.getDataId());
		assertEquals(deal.getTitle(), back.getTitle());
		assertEquals(deal.getTravelDateName(), back.getTravelDateName());
	}

	@Test
	public void cachedTagWithNothingAfterItsDashShows() {
		HomeActivity home = baokuanTab();
		app.click(home.findViewById(R.id.home));
		// the cached copy has a tag with nothing after its dash
		Cache cached = Cache.findById("baokuan", App.DB);
		// The cached JSON is written back under the same id with the current time in seconds, with
		// its tag's text after the dash removed.
		Cache.insert(new Cache("baokuan", cached.getContent().replace("限时-特惠", "限时-"), System.currentTimeMillis() / 1000), App.DB);
		// Offline, the tab can only show the altered cached copy.
		AccountTest.setOnline(false);
		ExpandableListView list = list(baokuanTab());
		list.setSelection(1); // the first group
		app.settle(300);
		BaoKuanGroupItemView group = (BaoKuanGroupItemView) find(list, BaoKuanGroupItemView.class);
		// The tag's two parts show on two lines, so with nothing after the dash the text is the
		// first part followed by a newline.
		assertEquals("限时\n", group.txtTag.getText().toString());
	}

	/** The server's reply reaches the list only with its update, not while the user scrolls it. */
	@Test
	public void freshDealsReachTheListWithTheirUpdate() throws Exception {
		HomeActivity home = baokuanTab();
		app.click(home.findViewById(R.id.home));
		// the cached copy, of an older day, has one group more than the server's
		JSONObject cached = new JSONObject(Cache.findById("baokuan", App.DB).getContent());
		// Copying g2 as g3 gives the cache three groups against the server's two, so the drop to
		// two shows that the reply was applied.
		cached.getJSONObject("baokuan").put("g3", cached.getJSONObject("baokuan").getJSONObject("g2"));
		Cache.insert(new Cache("baokuan", cached.toString(), System.currentTimeMillis() / 1000), App.DB);
		server.holdBack("discounttrip/getbaokuannew", 1000);
		final ExpandableListView list = list(baokuanTab());
		// Scrolling to the end puts the user among the third group's deals, which the fresh reply
		// no longer has.
		list.setSelection(list.getCount() - 1); // the last group's deals
		app.settle(100);
		// the reply comes in and is read on its worker thread while the user scrolls back up
		ThreadPoolExecutor pool = (ThreadPoolExecutor) App.THREAD;
		// Polls App.THREAD every 20 ms for up to 5 s until no worker is active, so the reply has
		// been read before the scrolling starts.
		for (long end = System.currentTimeMillis() + 5000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		for (int i = 0; i < 3; i++) {
			// Scrolls back up by three list heights, the way a user would while the reply waits to
			// be applied.
			list.scrollListBy(-list.getHeight());
		}
		assertTrue(app.until(5000, () -> list.getExpandableListAdapter().getGroupCount() == 2));
	}

	// ---------------------------------------------------------------- helpers

	/** Opens the history from the BaoKuan tab and waits for its first reply. */
	private HSZListView history() {
		// The cheaper item's title, unlike on the home list, opens the history screen.
		app.click(((BaoKuanItemView) list(baokuanTab()).findViewById(R.id.cheaper)).getTitleView());
		BaoKuanHistoryActivity h = app.top(BaoKuanHistoryActivity.class);
		assertNotNull(h);
		final HSZListView list = (HSZListView) h.findViewById(R.id.listview);
		// Waits for more than the header and footer, or for the empty-image footer, so tests for
		// both outcomes can use this helper.
		app.until(10000, () -> list.getAdapter().getCount() > 2 || list.getFooterView() instanceof ImageView);
		return list;
	}

	private HomeActivity baokuanTab() {
		// Reuses a HomeActivity already on top, so a test can come back to the tab without losing
		// state it set earlier.
		final HomeActivity home = app.top() instanceof HomeActivity ? (HomeActivity) app.top() : app.launch(HomeActivity.class, null);
		app.click(home.findViewById(R.id.baokuan));
		assertTrue(app.until(10000, new Callable<Boolean>() {
			public Boolean call() {
				ExpandableListView l = (ExpandableListView) home.findViewById(R.id.list);
				// The list may not be inflated yet, so null checks come before the group count.
				return l != null && l.getExpandableListAdapter() != null && l.getExpandableListAdapter().getGroupCount() > 0;
			}
		}));
		return home;
	}

	private static ExpandableListView list(HomeActivity home) {
		return (ExpandableListView) home.findViewById(R.id.list);
	}

	/** Scrolls to the first item of the first group and returns its view. */
	private BaoKuanItemView item(ExpandableListView list) {
		// After the settle, the first laid-out child that is a BaoKuanItemView is taken; headers
		// and group rows are passed over.
		list.setSelection(2);
		app.settle(300);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof BaoKuanItemView) {
				return (BaoKuanItemView) list.getChildAt(i);
			}
		}
		fail("no item shown");
		// Never reached, because fail throws; it only satisfies the return type.
		return null;
	}

	/** Clicks a view, returns the id of the deal it opened, and goes back. */
	private String opened(View v) {
		app.click(v);
		JourneyActivity j = app.top(JourneyActivity.class);
		assertNotNull(j);
		String id = j.getIntent().getStringExtra("id");
		app.back();
		return id;
	}

	/**
	 * Depth-first, pre-order: it returns v itself if it matches, otherwise the first match among
	 * its descendants, or null.
	 */
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v)) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), cls);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}
}
