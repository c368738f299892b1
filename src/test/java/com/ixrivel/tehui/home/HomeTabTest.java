/*
 * Works the home tab of HomeActivity as a user would: the paged deal list, the banner ViewPager,
 * the destination quick filter, the "more" panel and its TravelTypeOptionActivity pickers, plus
 * Parcel round trips of filter types. openHome waits for App.DESTINATION_LIST, launches
 * HomeActivity and sets the shared home and list fields that deals and titles read, so each test
 * calls it first. Rows are matched by text prefix, among laid-out children or views the adapter
 * builds on demand, and clicks go to the nearest clickable ancestor. press runs out the panel's
 * slide by moving the looper's clock one second.
 */
package com.ixrivel.tehui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import com.bravofen.R;
import com.ixrivel.tehui.App;
import com.ixrivel.tehui.AppDriver;
import com.ixrivel.tehui.AppTest;
import com.ixrivel.tehui.DefaultParams;
import com.ixrivel.tehui.HomeActivity;
import com.ixrivel.tehui.TravelTypeOptionActivity;
import com.ixrivel.tehui.WebBrowserActivity;
import com.ixrivel.tehui.account.AccountTest;
import com.ixrivel.tehui.home.condition.Destination;
import com.ixrivel.tehui.home.condition.FilterDestiationView;
import com.ixrivel.tehui.home.condition.FlightFilter;
import com.ixrivel.tehui.journey.JourneyActivity;
import com.ixrivel.tehui.journey.SimpleJourney;

import elmevan.system.db.Cache;
import elmevan.widget.list.HSZListView;

/** The home tab as a user works it: the deal list, the banner, the quick filters and the "more" panel. */
public class HomeTabTest extends AppTest {
	/**
	 * Set by openHome, and replaced when a test calls it a second time.
	 */
	private HomeActivity home;
	private HSZListView list;

	/** Opens home once the filter lists have come from the server, and waits for page 1. */
	private void openHome() {
		// The filter lists must be loaded before the tab opens; the result of this wait is
		// ignored.
		app.until(10000, () -> !App.DESTINATION_LIST.isEmpty());
		home = app.launch(HomeActivity.class, null);
		list = (HSZListView) home.findViewById(R.id.listview);
		// Page 1 counts as loaded once at least one entry with a real line id is in the adapter.
		assertTrue("page 1", app.until(10000, () -> deals().size() > 0));
	}

	private List<SimpleJourney> deals() {
		Adapter a = list.getAdapter();
		// With headers or footers the list wraps its adapter, and the deals sit in the wrapped
		// one.
		if (a instanceof HeaderViewListAdapter) {
			a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		}
		List<SimpleJourney> out = new ArrayList<SimpleJourney>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Entries with line id 0 are left out, so only real deals are counted.
			if (((SimpleJourney) a.getItem(i)).getLineId() != 0) {
				out.add((SimpleJourney) a.getItem(i));
			}
		}
		return out;
	}

	/** The clickable row of a list whose text starts with text (laid out rows first, else the adapter's own views). */
	private static View row(ListView lv, String text) {
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++) {
			rows.add(lv.getChildAt(i));
		}
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Rows not yet laid out are built fresh by the adapter with no view to reuse, so a
			// text off screen can still be found and clicked.
			rows.add(lv.getAdapter().getView(i, null, lv));
		}
		for (View r : rows) {
			View v = find(r, text);
			// Climbs to the nearest clickable ancestor but stops at the row's own root, which is
			// returned if nothing inside is clickable.
			while (v != null && !v.isClickable() && v != r) {
				v = (View) v.getParent();
			}
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no row " + text + " in " + lv);
	}

	private static View find(View v, String text) {
		// Matches by prefix, so "上海 - 曼谷" also finds a longer row text; unlike CustomTest, hidden
		// views are searched too.
		if (v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	private TravelTypeOptionActivity option(int containerId, View in) {
		app.click(in.findViewById(containerId));
		TravelTypeOptionActivity o = app.top(TravelTypeOptionActivity.class);
		assertNotNull(o);
		// The settle lets the picker fill its lists before the caller looks them up.
		app.settle(200);
		return o;
	}

	private List<String> titles() {
		List<String> out = new ArrayList<String>();
		for (SimpleJourney j : deals()) {
			// City and price run together, so a Tokyo deal at 3299 reads "东京3299".
			out.add(j.getToCity() + j.getPrice());
		}
		return out;
	}

	@Test
	public void browsePagesCacheAndOpenDeal() {
		openHome();
		assertEquals(10, deals().size());
		list.setSelection(list.getCount() - 1); // scrolls to the footer
		// Page 2 adds one deal, for 11, after which the footer turns into the end text.
		assertTrue("page 2", app.until(10000, () -> deals().size() == 11));
		app.until(2000, () -> list.getFooterView() instanceof TextView);
		assertEquals(home.getString(R.string.the_end), ((TextView) list.getFooterView()).getText().toString());

		app.click(row(list, "上海 - 曼谷"));
		JourneyActivity journey = app.top(JourneyActivity.class);
		// The clicked row is the first deal, so the opened screen's id is that deal's line id.
		assertEquals(String.valueOf(deals().get(0).getLineId()), journey.getIntent().getStringExtra("id"));

		shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		app.settle(200);
		// A new HomeActivity opened offline still shows the 10 deals of page 1 from the cache,
		// along with the network toast.
		openHome(); // offline: page 1 from the cache
		assertEquals(10, deals().size());
		assertEquals(home.getString(R.string.err_network), toast());
	}

	@Test
	public void endOfListOfflineAsksAgainOnceOnline() {
		openHome();
		AccountTest.setOnline(false);
		list.setSelection(list.getCount() - 1);
		app.settle(300);
		// Reaching the end offline only toasts; no page is added.
		assertEquals(home.getString(R.string.err_network), toast());
		AccountTest.setOnline(true);
		// Scrolling away and back to the end must ask for page 2 again now that the network is
		// back.
		list.setSelection(0); // the user scrolls up, then to the end again
		app.settle(300);
		list.setSelection(list.getCount() - 1);
		assertTrue("page 2", app.until(10000, () -> deals().size() == 11));
	}

	@Test
	public void bannerAdvancesAndOpensTopicAndDeals() {
		openHome();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.gallery);
		assertTrue(app.until(10000, () -> pager.getAdapter().getCount() == 3));
		// Without any input the banner moves to its second page within 6 s.
		assertTrue("auto-advance", app.until(6000, () -> pager.getCurrentItem() == 1));
		app.click(page(pager, 0));
		WebBrowserActivity web = app.top(WebBrowserActivity.class);
		assertEquals("http://deals.travel.example/topic/201408/japan.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.browser)).getLastLoadedUrl());
		assertEquals(web.getString(R.string.web_title_detail), ((elmevan.widget.TitleBar) web.findViewById(R.id.title_bar)).getTitleView().getText().toString());
		app.back();
		app.click(page(pager, 1));
		// A type-1 banner page opens the BaoKuan tab instead of a web page.
		assertTrue(home.findViewById(R.id.baokuan).isSelected());
	}

	private static View page(ViewPager pager, int type) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			Picture p = (Picture) pager.getChildAt(i).getTag();
			// Type 1 matches the first such page; type 0 must also have a URL containing "japan",
			// picking one topic among several.
			if (p.getType() == type && (type == 1 || p.getUrl().contains("japan"))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no banner page " + type);
	}

	/** The pages shown from the cached banner take the server's pictures when they come. */
	@Test
	public void bannerPagesTakeTheServersPictures() {
		server.holdBack("discounttrip/indexslideshow", 1500);
		// A cached banner with two old topics and a time of 0 is shown while the server's reply is
		// held back.
		Cache.insert(new Cache("home_ban", "{baokuan:{pic:''},topicList:[{pic:'',url:'http://deals.travel.example/topic/old1.html'},"
				+ "{pic:'',url:'http://deals.travel.example/topic/old2.html'}]}", 0), App.DB);
		openHome();
		final ViewPager pager = (ViewPager) home.findViewById(R.id.gallery);
		assertTrue(app.until(5000, () -> urls(pager).contains("http://deals.travel.example/topic/old1.html")));
		// Once the reply arrives, the pages carry the server's topics and none of the cached ones.
		assertTrue(app.until(10000, () -> urls(pager).contains("http://deals.travel.example/topic/201408/island.html")
				&& !urls(pager).contains("http://deals.travel.example/topic/old1.html")));
	}

	private static List<String> urls(ViewPager pager) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			out.add(((Picture) pager.getChildAt(i).getTag()).getUrl());
		}
		return out;
	}

	@Test
	public void destinationQuickFilterReloadsWithItsCard() {
		openHome();
		TravelTypeOptionActivity o = option(R.id.container_destination, home.getWindow().getDecorView());
		((TextView) o.findViewById(R.id.input)).setText("东京");
		app.click(o.findViewById(R.id.search));
		app.click(row((ListView) o.findViewById(R.id.search_listview), "东京"));
		// Picking a search result closes the picker and returns to home.
		assertEquals(home, app.top());
		// Exactly two deals, both to that city, in this order.
		assertTrue(app.until(10000, () -> titles().equals(Arrays.asList("东京3299", "东京5599"))));
		assertEquals("东京", ((TextView) home.findViewById(R.id.filter_destination)).getText().toString());
		// The destination card's description shows for the chosen city.
		assertTrue(app.until(5000, () -> AppDriver.texts(home.findViewById(R.id.destination)).contains("潮流与传统交汇的都市。")));
	}

	/** A row tapped after a search, with the lists shown again, is that row; a list of one group opens. */
	@Test
	public void destinationPickerAfterASearchAndWithOneGroup() throws Exception {
		openHome();
		TravelTypeOptionActivity o = option(R.id.container_destination, home.getWindow().getDecorView());
		((TextView) o.findViewById(R.id.input)).setText("东京");
		app.click(o.findViewById(R.id.search));
		View picker = o.findViewById(R.id.input);
		while (!(picker instanceof FilterDestiationView)) {
			// The search hides the group lists; the picker view is found by climbing from the
			// input to its FilterDestiationView.
			picker = (View) picker.getParent();
		}
		((FilterDestiationView) picker).show();
		app.click(row((ListView) o.findViewById(R.id.right_listview), "曼谷"));
		assertEquals("曼谷", ((TextView) home.findViewById(R.id.filter_destination)).getText().toString());
		JSONArray groups = new JSONArray(Cache.findById("cond_tocity", App.DB).getContent());
		// The cached destination list is cut to its second group alone, and App.DESTINATION_LIST
		// reloaded from it.
		Destination.updateCache(new JSONArray().put(groups.getJSONObject(1)).toString());
		App.DESTINATION_LIST.clear();
		App.DESTINATION_LIST.addAll(Destination.getCache());
		o = option(R.id.container_destination, home.getWindow().getDecorView());
		// With a single group, its cities are already in the right list without tapping a group
		// first.
		app.click(row((ListView) o.findViewById(R.id.right_listview), "普吉岛"));
		assertEquals("普吉岛", ((TextView) home.findViewById(R.id.filter_destination)).getText().toString());
	}

	/** Cached destination details of two city pairs are kept apart. */
	@Test
	public void destinationCacheTagsKeepTheirPairsApart() {
		// Joined without a separator, both pairs would read "123"; the tags must differ.
		assertNotEquals(DefaultParams.getCacheDestinationTag("12", "3"), DefaultParams.getCacheDestinationTag("1", "23"));
	}

	/** The filter and a destination group come back from a Parcel, as from an intent or saved state. */
	@Test
	public void filterAndDestinationGroupComeBackFromAParcel() throws Exception {
		FlightFilter filter = new FlightFilter();
		filter.setDestinationId("cityId-21");
		Destination group = new Destination(new JSONObject("{name:'日韩',enName:'Japan & Korea',mainId:'areaId-2',mainType:'areaId',"
				+ "value:[{id:'cityId-21',name:'东京',enName:'Tokyo',type:'cityId'}]}"));
		Parcel p = Parcel.obtain();
		// Two parcelables written in turn are read back in the same order after rewinding to 0.
		p.writeParcelable(filter, 0);
		p.writeParcelable(group, 0);
		p.setDataPosition(0);
		assertEquals("cityId-21", ((FlightFilter) p.readParcelable(getClass().getClassLoader())).getDestinationId());
		assertEquals("东京", ((Destination) p.readParcelable(getClass().getClassLoader())).getItems()[0].getChineseName());
		p.recycle();
	}

	@Test
	public void morePanelFiltersAndReset() {
		openHome();
		View panel = more();
		pick(R.id.filter_location, panel, "北京");
		pick(R.id.container_filter_hotel_star, panel, "五星");
		press(panel.findViewById(R.id.filter_ok));
		assertNull("panel closed", home.findViewById(R.id.filter_ok));
		// Beijing with a five-star hotel matches no deal, so the list is empty and the footer
		// shows the empty image.
		assertTrue("empty image", app.until(10000, () -> deals().isEmpty() && list.getFooterView() instanceof ImageView));
		panel = more();
		TravelTypeOptionActivity o = option(R.id.container_filter_destination, panel);
		app.click(row((ListView) o.findViewById(R.id.left_listview), "日韩"));
		app.click(row((ListView) o.findViewById(R.id.right_listview), "东京"));
		press(panel.findViewById(R.id.filter_ok));
		// Only one Tokyo deal is left, as against two with the quick filter alone.
		assertTrue(app.until(10000, () -> titles().equals(Arrays.asList("东京3299"))));
		// the card's details show for a chosen departure city
		assertTrue(app.until(5000, () -> AppDriver.texts(home.findViewById(R.id.destination)).contains("新宿")));
		panel = more();
		press(panel.findViewById(R.id.filter_reset));
		// Reset brings back the unfiltered first page of 10.
		assertTrue(app.until(10000, () -> deals().size() == 10));
		panel = more();
		// After the reset, the location, hotel star and destination fields of the panel are all
		// empty.
		assertEquals(Arrays.asList("", "", ""), Arrays.asList(text(panel, R.id.filter_location), text(panel, R.id.filter_hotel_star),
				text(panel, R.id.filter_detail_destination)));
	}

	private static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	private View more() {
		press(home.findViewById(R.id.right));
		// The panel's root is found through its OK button, which exists only while the panel is
		// open.
		return home.findViewById(R.id.filter_ok).getRootView();
	}

	/** Clicks and lets the panel's slide animation run out (the looper's clock only moves when told). */
	private void press(View v) {
		app.click(v);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		app.step();
	}

	/** Picks a choice in a picker of the panel (a multiple choice is confirmed with its button). */
	private void pick(int rowId, View panel, String choice) {
		TravelTypeOptionActivity o = option(rowId, panel);
		ListView lv = (ListView) o.findViewById(R.id.list);
		// Multiple-choice pickers use R.id.list and need their submit; single-choice ones use
		// filter_listview and close on the tap.
		app.click(row(lv != null ? lv : (ListView) o.findViewById(R.id.filter_listview), choice));
		if (lv != null) {
			app.click(o.findViewById(R.id.submit));
		}
		// Either way the picker must close and leave home on top.
		assertEquals(home, app.top());
	}

	@Test
	public void pickersCheckTheirInput() {
		openHome();
		TravelTypeOptionActivity o = option(R.id.container_destination, home.getWindow().getDecorView());
		app.click(o.findViewById(R.id.search));
		// Searching with an empty input only shows a tip.
		assertEquals(o.getString(R.string.home_input_destination_tip), toast());
		app.back();
		View panel = more();
		o = option(R.id.container_filter_price, panel);
		// A blank range, a maximum of 200000, and an equal min and max of 500 each get their own
		// message.
		assertEquals(o.getString(R.string.err_choose_budget), submit(o, " ", ""));
		assertEquals(o.getString(R.string.err_choose_budget_max_tip), submit(o, "100", "200000"));
		assertEquals(o.getString(R.string.err_choose_budget1), submit(o, "500", "500"));
		app.back();
		o = option(R.id.container_filter_travel_days, panel);
		assertEquals(o.getString(R.string.err_choose_travel), submit(o, " ", ""));
		// A day range from 5 to 3 is refused because the start is after the end.
		assertEquals(o.getString(R.string.err_choose_travle1), submit(o, "5", "3"));
		app.back();
		o = option(R.id.container_filter_start_time, panel);
		assertEquals(o.getString(R.string.err_choose_filter_time), submit(o, null, null));
		date(o, R.id.left_time, 10);
		// An end date of day 5, before a start of day 10, is refused with the end-date tip.
		date(o, R.id.right_time, 5);
		assertEquals(o.getString(R.string.custom_choose_time_end_tip), toast());
	}

	/** A custom date range whose start is unset ("0") takes an end date. */
	@Test
	public void endDateWithTheStartUnset() {
		openHome();
		// Festival id "-10" stands for a custom range whose start is unset.
		HomeFragment.FLIGHT_FILTER_MSG.setFestivalid("-10");
		TravelTypeOptionActivity o = option(R.id.container_filter_start_time, more());
		date(o, R.id.right_time, 5);
		// Month 0 is January, so day 5 of 2030 reads 2030-01-05.
		assertEquals("2030-01-05", ((TextView) o.findViewById(R.id.right_time)).getText().toString());
	}

	/** Types the range (null: leaves it) and presses the title bar's OK; returns the message shown. */
	private String submit(TravelTypeOptionActivity o, String min, String max) {
		if (min != null) {
			((TextView) o.findViewById(R.id.left_content)).setText(min);
			((TextView) o.findViewById(R.id.right_content)).setText(max);
		}
		ViewGroup bar = (ViewGroup) o.findViewById(R.id.title_bar);
		ShadowToast.reset();
		// The title bar's last child is its OK button.
		app.click(bar.getChildAt(bar.getChildCount() - 1));
		// A refused submit keeps the picker on top, and its toast is the result.
		assertEquals(o, app.top());
		return toast();
	}

	private void date(TravelTypeOptionActivity o, int field, int day) {
		app.click(o.findViewById(field));
		DatePickerDialog d = dialog(DatePickerDialog.class);
		// Always January 2030, so date strings are fixed no matter when the test runs.
		d.updateDate(2030, 0, day);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.step();
	}
}
