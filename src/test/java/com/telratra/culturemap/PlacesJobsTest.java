/*
 * Robolectric tests of the places tab inside HomeActivity, the place results screen
 * (PavilionSearchActivity) and the place page (PavilionDetailsActivity), with the app's own
 * requests answered by the server they reach and Await.until polling for the answers. Each test
 * opens its screens through Screens.open, and the @After hook must run so that those screens are
 * destroyed before the next test. Lists are read through the pull-to-refresh view's inner
 * ListView, whose adapter puts a pull row at position 0 and another at the last position, so place
 * rows run from 1 to count minus 2. Page scripts are imitated with Screens.js, which calls the
 * page's JavaScript bridge object directly. Some cases reach private listeners and fields by
 * reflection to feed failures, late answers or odd JSON that the server would not send on cue.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Screens.colour;
import static com.telratra.culturemap.Screens.gallery;
import static com.telratra.culturemap.Screens.held;
import static com.telratra.culturemap.Screens.js;
import static com.telratra.culturemap.Screens.open;
import static com.telratra.culturemap.Screens.png;
import static com.telratra.culturemap.Screens.prefs;
import static com.telratra.culturemap.Screens.row;
import static com.telratra.culturemap.Screens.started;
import static com.telratra.culturemap.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.mvc.controller.AMapActivity;
import com.telratra.culturemap.mvc.controller.CommentWebViewActivity;
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.controller.PavilionCommentActivity;
import com.telratra.culturemap.mvc.controller.PavilionDetailsActivity;
import com.telratra.culturemap.mvc.controller.PavilionSearchActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventSearchActivity;
import com.telratra.culturemap.mvc.controller.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 10, jobs 1-3 and 10: the places tab, place search results, the place page and its map. */
@RunWith(RobolectricTestRunner.class)
public class PlacesJobsTest {

	/** The tab fragments are singletons: they must leave this test's HomeActivity. */
	@After
	public void closeScreens() {
		Screens.closeScreens();
	}

	/** What the web engine tells the page's client when its page has loaded. */
	private static void pageLoaded(WebView web) {
		// Both callbacks get the URL last loaded, started before finished as a real load reports
		// them; the bridge tests below show screens open only after this pair for an https page on
		// the app's host, and the retry view hides once finished is reported.
		shadowOf(web).getWebViewClient().onPageStarted(web, shadowOf(web).getLastLoadedUrl(), null);
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	private static ListView list(View screen) {
		// getRefreshableView gives the plain ListView inside the pull-to-refresh wrapper, whose
		// adapter also counts the two pull rows.
		return ((PullToRefreshListView) screen.findViewById(R.id.pavilionpulltorefreshlistview)).getRefreshableView();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The place names the list shows, its refresh header and footer rows left out. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		// Skips position 0 and the last position: a count of 17 gives positions 1 to 15, so 15
		// names; an empty list has a count of 2 and gives none.
		for (int i = 1; i < list.getAdapter().getCount() - 1; i++) {
			// row() builds a fresh view from the adapter, so rows scrolled off screen can be read
			// too.
			names.add(text(row(list, i), R.id.placename_textview));
		}
		return names;
	}

	/** Scrolls the list to its end (1) or its top (-1), half a screen at a time, as a finger would. */
	private static void scroll(ListView list, int direction) {
		// A do-while scrolls at least once even when the list already sits at that end, so the
		// end-of-list callback can fire again for a list already at its end.
		do {
			// Idling 20 ms before each step lets layout and the list's posted scroll work run;
			// each step moves half the list height, e.g. 400 px for an 800 px list.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			list.scrollListBy(direction * list.getHeight() / 2);
		} while (list.canScrollList(direction));
		// A last idle lets the end-of-list callback, and any request or toast it posts, run before
		// the caller checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The tab host, with a location fix the location stand-in reports and the host saves. */
	private HomeActivity home() {
		Context app = CultureMapApplication.getInstance();
		// The fix is simulated before the activity is opened, so the location manager already
		// holds it when HomeActivity sets up.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.39);
		fix.setLatitude(39.91);
		fix.setTime(System.currentTimeMillis());
		// simulateLocation makes the shadow LocationManager report this fix as the GPS provider's
		// location.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		return open(HomeActivity.class, new Intent(app, HomeActivity.class));
	}

	private static View shownTab(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.home).getView();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void placesTabListsPlacesWithTheirDistanceAndStarsAndARowOpensThePlacePage() throws Exception {
		HomeActivity home = home();
		// The third child of the indicator bar is the places tab; tap() idles the looper so the
		// fragment switch completes.
		tap(((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(2));
		ListView list = list(shownTab(home));
		// More than 2 means at least one place row has come beyond the two pull rows.
		Await.until(() -> list.getAdapter().getCount() > 2);
		assertEquals(15, names(list).size());
		assertEquals("首都博物馆", text(row(list, 1), R.id.placename_textview));
		// the stand-in's distance from the saved fix to the place at 116.3, 39.85
		assertEquals("10.2km", text(row(list, 1), R.id.distance_textview));

		// a score of 3.5 shows three light stars, a half and a dark one; 0.0 (no comment yet) shows no stars
		Bitmap png = png(home, "places-tab");
		int[] stars = {R.id.placestar_one, R.id.placestar_two, R.id.placestar_three, R.id.placestar_four, R.id.placestar_five};
		// Full-alpha ARGB colours; they are compared as hex strings so a failure prints readable
		// colours.
		int light = 0xffffb300, half = 0xffffe082, dark = 0xffbdbdbd, none = 0xffffffff;
		int[][] shown = {{light, light, light, half, dark}, {none, none, none, none, none}};
		for (int place = 0; place < 2; place++) {
			// Pixel positions need the row that is on screen, so the adapter position 1 + place is
			// turned into a child index by subtracting the first visible position.
			View row = list.getChildAt(1 + place - list.getFirstVisiblePosition());
			for (int star = 0; star < 5; star++) {
				assertEquals(Integer.toHexString(shown[place][star]), Integer.toHexString(colour(png, row.findViewById(stars[star]))));
			}
		}
		// The second place is the one whose row the colour table expects to show no stars.
		assertTrue(list.getChildAt(2 - list.getFirstVisiblePosition()).findViewById(R.id.nocomment_textview).isShown());

		// Position 2 is the second place, since position 0 is the pull row.
		list.performItemClick(row(list, 2), 2, 0);
		Intent place = started(home, PavilionDetailsActivity.class);
		assertEquals("2", place.getStringExtra("placeId"));
		assertEquals("中国美术馆", place.getStringExtra("pavilionName"));
	}

	@Test
	public void pagingStopsAtTheLastPageAPullRefreshesAndAFilterReloadsFromPageOne() {
		HomeActivity home = home();
		tap(((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(2));
		View tab = shownTab(home);
		ListView list = list(tab);
		// 17 is the pull row, the first page of 15 places and the bottom pull row.
		Await.until(() -> list.getAdapter().getCount() == 17);
		// Reaching the end of page 1 asks for page 2, which brings the remaining 3 places.
		scroll(list, 1);
		Await.until(() -> names(list).size() == 18);
		// 18 places make two pages of 15: the end of page 2 asks for no third page
		scroll(list, 1);
		// Scrolling to the end again after the last page shows this toast instead of sending a
		// request.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(18, names(list).size());

		// a pull down at the top reloads page 1 after 500 ms, and paging starts again
		scroll(list, -1);
		View pull = tab.findViewById(R.id.pavilionpulltorefreshlistview);
		long t = SystemClock.uptimeMillis();
		// A touch-down, two moves to 350 px below it and a release, all with one timestamp, sent
		// to the wrapper as a finger's drag would be.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 80, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The refresh replaces both pages with page 1 alone, so 15 names again and the last-page
		// state is gone, as the next scroll shows.
		Await.until(() -> names(list).size() == 15);
		scroll(list, 1);
		Await.until(() -> names(list).size() == 18);

		// Opens the type panel; position 1 of its list is picked without a row view, which the
		// list's click handling accepts.
		tap(tab.findViewById(R.id.type_layout));
		((ListView) tab.findViewById(R.id.type_listview)).performItemClick(null, 1, 0);
		// Fewer than 18 shows the filtered reload has replaced the full list.
		Await.until(() -> names(list).size() < 18);
		assertEquals("博物馆", text(tab, R.id.type_txt));
		assertEquals(Arrays.asList("首都博物馆", "北京自然博物馆", "首都图书馆"), names(list));

		// area and subway share one tab: a subway clears the area
		tap(tab.findViewById(R.id.area_layout));
		((ListView) tab.findViewById(R.id.area_listview)).performItemClick(null, 1, 0);
		Await.until(() -> names(list).size() == 1);
		assertEquals("东城区", text(tab, R.id.area_txt));
		// Reopens the area panel, then switches it to its subway list.
		tap(tab.findViewById(R.id.area_layout));
		tap(tab.findViewById(R.id.subwayselect));
		((ListView) tab.findViewById(R.id.subway_listview)).performItemClick(null, 1, 0);
		Await.until(() -> names(list).size() == 2);
		// The subway line's name takes the area label's place, and only its two places are left.
		assertEquals("1号线", text(tab, R.id.area_txt));
		assertEquals(Arrays.asList("首都博物馆", "首都图书馆"), names(list));
	}

	@Test
	public void thePlacesTabShownAgainAfterItsLastPagePagesAgain() {
		HomeActivity home = home();
		ViewGroup tabs = home.findViewById(R.id.indicator);
		tap(tabs.getChildAt(2));
		ListView list = list(shownTab(home));
		// 17 again confirms page 1 is in before paging on.
		Await.until(() -> list.getAdapter().getCount() == 17);
		scroll(list, 1);
		Await.until(() -> names(list).size() == 18);

		// Switches to the first tab and back, so the places tab is shown a second time.
		tap(tabs.getChildAt(0));
		tap(tabs.getChildAt(2));
		// The list is looked up again because the tab shown after the switch may hold a new view.
		ListView again = list(shownTab(home));
		Await.until(() -> again.getAdapter().getCount() == 17);
		scroll(again, 1);
		Await.until(() -> names(again).size() == 18);
	}

	@Test
	public void aFilterAfterAFailedNextPageReloadsFromPageOne() {
		HomeActivity home = home();
		tap(((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(2));
		Fragment places = home.getSupportFragmentManager().findFragmentById(R.id.home);
		View tab = places.getView();
		ListView list = list(tab);
		// Also waits for the type list to hold more than one entry, so the filter pick later has
		// an item at position 1.
		Await.until(() -> list.getAdapter().getCount() == 17 && ((ListView) tab.findViewById(R.id.type_listview)).getAdapter().getCount() > 1);
		// the end of page 1 asks for page 2, and that request fails
		PullToRefreshBase.OnLastItemVisibleListener end = ReflectionHelpers.getField(tab.findViewById(R.id.pavilionpulltorefreshlistview), "mOnLastItemVisibleListener");
		end.onLastItemVisible();
		// The real page-2 request is cancelled so that only the failure delivered by hand below
		// reaches the fragment.
		RequestManager.cancelAll(places);
		ReflectionHelpers.<Response.ErrorListener>getField(places, "pavilionListViewErrorListener").onErrorResponse(new VolleyError());
		// A failed page request hides the list behind the no-network view.
		assertTrue(tab.findViewById(R.id.no_network_layout).isShown());

		tap(tab.findViewById(R.id.type_layout));
		((ListView) tab.findViewById(R.id.type_listview)).performItemClick(null, 1, 0);
		// The list showing again means the type pick reloaded from page 1 and left the error view.
		Await.until(() -> list.isShown());
		assertEquals(Arrays.asList("首都博物馆", "北京自然博物馆", "首都图书馆"), names(list));
	}

	@Test
	public void theHomePagesPlaceListPresetsSelectTheirFilters() throws Exception {
		HomeActivity home = home();
		// Imitates the home page script asking for the place list with a type and a stage preset.
		js(shownTab(home).findViewById(R.id.homepagewebview), "place_list", "type=1&stage=2");
		// Idles so the tab switch and the filtered request it starts are posted before the tab is
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		View tab = shownTab(home);
		ListView list = list(tab);
		// Waits on the stage label as well as the rows, since the presets are applied to the
		// labels as well as to the list.
		Await.until(() -> "小学".equals(text(tab, R.id.learningstage_txt)) && list.getAdapter().getCount() > 2);
		assertEquals("博物馆", text(tab, R.id.type_txt));
		assertEquals(Arrays.asList("北京自然博物馆"), names(list));
	}

	@Test
	public void searchResultsForAKeywordOpenAPlaceOrANewSearch() {
		// The search type travels from the search page to the results and back to a new search
		// page, as the last checks show.
		Intent toSearch = new Intent(CultureMapApplication.getInstance(), SearchPageActivity.class).putExtra("searchType", 3);
		SearchPageActivity search = open(SearchPageActivity.class, toSearch);
		((EditText) search.findViewById(R.id.searchcontent)).setText("图书馆");
		tap(search.findViewById(R.id.searchclick_layout));
		// The results screen is opened from the intent the search page started, so it gets the
		// keyword the search page sent.
		PavilionSearchActivity results = open(PavilionSearchActivity.class, started(search, PavilionSearchActivity.class));
		// The decor view is the root that list() searches for the pull-to-refresh view.
		ListView list = list(results.getWindow().getDecorView());
		Await.until(() -> list.getAdapter().getCount() > 2);
		assertEquals("图书馆", text(results.getWindow().getDecorView(), R.id.search_pavilion_textview));
		assertEquals(Arrays.asList("国家图书馆", "首都图书馆"), names(list));

		list.performItemClick(row(list, 2), 2, 0);
		// The second result's place id is passed on as a string extra.
		assertEquals("13", started(results, PavilionDetailsActivity.class).getStringExtra("placeId"));
		tap(results.findViewById(R.id.searchlayout));
		assertEquals(3, started(results, SearchPageActivity.class).getIntExtra("searchType", 0));
		// Starting a new search also finishes this results screen.
		assertTrue(results.isFinishing());
	}

	@Test
	public void resultsFiltersShowTheirDataAndTheListKeepsToTheLatestRequest() throws Exception {
		RequestQueue requests = Screens.requests();
		// A stopped queue holds every request sent until start() is called, like a slow network.
		requests.stop();
		PavilionSearchActivity results = open(PavilionSearchActivity.class, new Intent(CultureMapApplication.getInstance(), PavilionSearchActivity.class));
		View screen = results.getWindow().getDecorView();
		// the type panel, opened before its types have come, shows them when they come
		tap(screen.findViewById(R.id.type_layout));
		// The queue is started only after the panel is open, so the types arrive while it is
		// showing.
		requests.start();
		ListView list = list(screen);
		ListView types = screen.findViewById(R.id.type_listview);
		// 17 is two pull rows around 15 places; 7 is the size of the type list once its answer is
		// in.
		Await.until(() -> list.getAdapter().getCount() == 17 && types.getAdapter().getCount() == 7);
		// Child views mean the open panel has drawn the types that arrived after it opened.
		assertTrue(types.getChildCount() > 0);
		tap(screen.findViewById(R.id.type_layout));

		// the end of the list while a pull refreshes it is no last page
		PullToRefreshListView pull = screen.findViewById(R.id.pavilionpulltorefreshlistview);
		// With the wrapper refreshing, the scroll to the end below must not be taken for the last
		// page.
		pull.setRefreshing();
		scroll(list, 1);
		// No toast at all, since Robolectric clears recorded toasts between tests and none was
		// shown earlier in this one.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The 500 ms idle lets the refresh finish before the next step.
		Await.until(() -> !pull.isRefreshing());

		// a type picked while the next page is on its way: the list shows that type's places only
		requests.stop();
		scroll(list, -1);
		scroll(list, 1);
		// Refreshing shows the held next-page request is in flight.
		assertTrue(pull.isRefreshing());
		tap(screen.findViewById(R.id.type_layout));
		types.performItemClick(null, 1, 0);
		requests.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Both the held page and the type's page 1 come once the queue starts; the list must show
		// only the type's places.
		Await.until(() -> !pull.isRefreshing());
		assertEquals(Arrays.asList("首都博物馆", "北京自然博物馆", "首都图书馆"), names(list));

		// two types picked in turn: the answer to the first, coming last, leaves the second's places
		requests.stop();
		// The request for type 2 is sent and held by the stopped queue.
		types.performItemClick(null, 2, 0);
		// held() cancels it, so the queue will not deliver it; its answer is handed over below.
		Request<?> first = held(requests, "&type=2&");
		types.performItemClick(null, 3, 0);
		requests.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Await.until(() -> !pull.isRefreshing());
		// Only the places of the type picked last are shown.
		assertEquals(Arrays.asList("国家图书馆", "中国电影博物馆", "北京汽车博物馆"), names(list));
		// Fetches the held request's URL directly and delivers that answer through the request's
		// own deliverResponse, as if the first answer came after the second.
		try (InputStream in = new URL(first.getUrl()).openStream()) {
			JSONObject late = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			ReflectionHelpers.callInstanceMethod(first, "deliverResponse", ClassParameter.from(JSONObject.class, late));
		}
		// The late answer leaves the list unchanged.
		assertEquals(Arrays.asList("国家图书馆", "中国电影博物馆", "北京汽车博物馆"), names(list));
	}

	@Test
	public void aPlaceListFromAnEventPageSendsEachFilterOnceWithTheLocation() {
		// The saved coordinates are what the results screen measures distances from here, as the
		// 10.2km row below shows.
		prefs().setString("longitude", "116.39");
		prefs().setString("latitude", "39.91");
		Intent toResults = new Intent(CultureMapApplication.getInstance(), PavilionSearchActivity.class);
		// The preset type comes in as intentParams, which sets the type label and the first query.
		PavilionSearchActivity results = open(PavilionSearchActivity.class, toResults.putExtra("fromType", 203).putExtra("intentParams", "type=1"));
		View screen = results.getWindow().getDecorView();
		ListView list = list(screen);
		Await.until(() -> "博物馆".equals(text(screen, R.id.type_txt)) && list.getAdapter().getCount() > 2);
		assertEquals(Arrays.asList("首都博物馆", "北京自然博物馆", "首都图书馆"), names(list));
		assertEquals("10.2km", text(row(list, 1), R.id.distance_textview));

		tap(screen.findViewById(R.id.type_layout));
		((ListView) screen.findViewById(R.id.type_listview)).performItemClick(null, 2, 0);
		// The private field holds the URL of the latest list request.
		String query = ReflectionHelpers.getField(results, "pavilionListViewurl");
		// The new type appears as a whole parameter and the preset one is gone, so each filter is
		// sent once; the URL is the failure message.
		assertTrue(query, query.contains("&type=2&") && !query.contains("type=1"));
		Await.until(() -> names(list).contains("中国美术馆"));
	}

	@Test
	public void placePageLoadsAndItsBridgeOpensEventsCommentsPagesMapCallGalleryAndVideo() throws Exception {
		Intent toPlace = new Intent(CultureMapApplication.getInstance(), PavilionDetailsActivity.class);
		PavilionDetailsActivity place = open(PavilionDetailsActivity.class, toPlace.putExtra("placeId", "1").putExtra("pavilionName", "首都博物馆"));
		WebView web = place.findViewById(R.id.paviliondetails_webview);
		// The page URL carries the place id and an isWifi flag of 0.
		assertEquals("https://app.example/mobile/#/place/detail/?id=1&isWifi=0", shadowOf(web).getLastLoadedUrl());
		// The comment button passes the place id and name on.
		tap(place.findViewById(R.id.comment_imageview));
		Intent comment = started(place, PavilionCommentActivity.class);
		assertEquals("1", comment.getStringExtra("placeId"));
		assertEquals("首都博物馆", comment.getStringExtra("pavilionName"));

		// a page not (yet) on the app's host, or not over https, may not open screens
		js(web, "act_list", "k=1");
		assertEquals(null, shadowOf(place).getNextStartedActivity());
		// An http page on the same host still opens nothing.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://app.example/mobile/#/place/detail/?id=1&isWifi=0", null);
		js(web, "act_list", "k=1");
		assertEquals(null, shadowOf(place).getNextStartedActivity());
		// After an https page on the app host loads, bridge calls start screens.
		pageLoaded(web);
		js(web, "act_list", "k=1");
		Intent events = started(place, SpecialEventSearchActivity.class);
		// The event list is opened with a fromType of 202 and this place's id.
		assertEquals(202, events.getIntExtra("fromType", 0));
		assertEquals("1", events.getStringExtra("placeId"));
		// jumWebview picks the screen by the page path: the comment list path opens
		// CommentWebViewActivity.
		js(web, "jumWebview", "/place/comment/list/?id=1");
		assertEquals("1", started(place, CommentWebViewActivity.class).getStringExtra("placeId"));
		// An event detail path passes its id, name and image parameters as extras.
		js(web, "jumWebview", "/act/detail/?id=3&name=少儿科普营&img=https://app.example/media/e3.png");
		Intent event = started(place, SpecialEventDetailsActivity.class);
		assertEquals("3", event.getStringExtra("activeId"));
		assertEquals("少儿科普营", event.getStringExtra("specialEventName"));
		assertEquals("https://app.example/media/e3.png", event.getStringExtra("specialEventImage"));
		js(web, "jumWebview", "/album/detail/?id=2");
		assertEquals("展品详情", started(place, WebViewActivity.class).getStringExtra("webviewName"));
		// A call starts ACTION_CALL with a tel: URI built from the number.
		js(web, "tel", "010-63370491");
		Intent call = shadowOf(place).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:010-63370491", call.getDataString());
		// Four comma-separated entries give a gallery of 3 pictures, one entry being dropped.
		js(web, "gallery", "https://app.example/img?url=a.png,bad,https://app.example/img?url=b.png,https://app.example/img?url=c.png");
		gallery(place, 3);
		js(web, "player", "https://app.example/media/v1.mp4");
		// The player call starts a viewer intent typed video/mp4.
		assertEquals("video/mp4", shadowOf(place).getNextStartedActivity().getType());

		js(web, "map", "address=复兴门外大街16号&longitude=116.3&latitude=39.85");
		AMapActivity map = open(AMapActivity.class, started(place, AMapActivity.class));
		// The map screen shows the address, then the longitude and latitude on a second line.
		assertEquals("复兴门外大街16号\n经度 116.3，纬度 39.85", text(map.getWindow().getDecorView(), R.id.map));

		// a network error shows the retry view; a tap reloads the page
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
		View retry = place.findViewById(R.id.no_network_layout);
		assertTrue(retry.isShown() && !web.isShown());
		// The reload count before the tap; the tap must add exactly one reload.
		int reloads = shadowOf(web).getReloadInvocations();
		tap(retry);
		assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
		// The reload finishing hides the retry view and shows the page again.
		pageLoaded(web);
		assertFalse(retry.isShown());
		assertTrue(web.isShown());
	}

	@Test
	public void placePageBridgeOpensNothingForAnUnknownPageOrAMapWithoutItsPoint() {
		Intent toPlace = new Intent(CultureMapApplication.getInstance(), PavilionDetailsActivity.class);
		// No place name is passed here; the checks below need only the id.
		PavilionDetailsActivity place = open(PavilionDetailsActivity.class, toPlace.putExtra("placeId", "1"));
		WebView web = place.findViewById(R.id.paviliondetails_webview);
		// The page is reported loaded, so any refusal below comes from the call's content.
		pageLoaded(web);
		// An empty path, an unknown path, a map without coordinates and one with an empty
		// longitude.
		js(web, "jumWebview", "");
		js(web, "jumWebview", "/place/gift/?id=1");
		js(web, "map", "address=复兴门外大街16号");
		js(web, "map", "address=复兴门外大街16号&longitude=&latitude=39.85");
		// getNextStartedActivity takes the next started intent; null shows none of the four
		// started anything.
		assertNull(shadowOf(place).getNextStartedActivity());
	}

	@Test
	public void placeParsersShowAnEmptyResultAndARowWithMissingKeys() throws Exception {
		Intent toResults = new Intent(CultureMapApplication.getInstance(), PavilionSearchActivity.class);
		// A keyword with no matching places gives an empty result.
		PavilionSearchActivity results = open(PavilionSearchActivity.class, toResults.putExtra("keyWord", "水族馆"));
		View screen = results.getWindow().getDecorView();
		Await.until(() -> results.findViewById(R.id.no_result_layout).isShown());
		// An empty result hides the list behind the no-result view.
		assertFalse(screen.findViewById(R.id.pavilionpulltorefreshlistview).isShown());

		// a row the list parser gets without distance, stage, image, activity or page count
		Response.Listener<JSONObject> places = ReflectionHelpers.getField(results, "pavilionListViewResponseListener");
		places.onResponse(new JSONObject("{\"retCode\":0,\"retData\":{\"list\":[{\"pid\":\"19\",\"placeName\":\"新馆\",\"starAvg\":\"0.0\"}]}}"));
		ListView list = list(screen);
		// A non-empty answer brings the list back in place of the no-result view.
		assertTrue(list.isShown());
		View row = row(list, 1);
		assertEquals("新馆", text(row, R.id.placename_textview));
		assertEquals(View.VISIBLE, row.findViewById(R.id.nocomment_textview).getVisibility());
		// A row without activity data keeps its activity icon's space but hides it.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.activity_imageview).getVisibility());
		list.performItemClick(row, 1, 0);
		// The row's pid is what the place page receives as placeId.
		assertEquals("19", started(results, PavilionDetailsActivity.class).getStringExtra("placeId"));
	}
}
