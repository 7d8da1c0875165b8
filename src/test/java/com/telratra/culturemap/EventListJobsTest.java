/*
 * Exercises the events tab of the home screen and the event search results screen against live
 * answers. It checks paging, the end-of-data toast, pull to refresh, the stage, status and type
 * filters, and the intents for event details and new searches. Each test builds the home screen
 * through eventsTab and keeps its controller in host, so closeHome can tear it down. Expected
 * values are compared against what fetch reads from the same addresses, or against the image
 * address that image derives from an event id. Screens reach private listeners and fields through
 * reflection, and a stopped request queue holds requests so that the order of answers can be
 * forced.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Screens.held;
import static com.telratra.culturemap.Screens.js;
import static com.telratra.culturemap.Screens.requests;
import static com.telratra.culturemap.Screens.row;
import static com.telratra.culturemap.Screens.rows;
import static com.telratra.culturemap.Screens.scrollToEnd;
import static com.telratra.culturemap.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.model.SpecialEvent;
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.controller.PavilionDetailsActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventSearchActivity;
import com.telratra.culturemap.mvc.view.SpecialEventFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

/** Issue 10 job 6: the events tab and the event search results, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EventListJobsTest {

	/** The tab host the screens run in; its tab fragments are shared, so each test closes it. */
	private ActivityController<HomeActivity> host;

	@After
	public void closeHome() {
		// JUnit makes a new instance for each test, so host is null unless that test built a home
		// screen.
		if (host != null) {
			host.pause().stop().destroy();
		}
	}

	@Test
	public void eventsTabPagesFiltersAndOpensAnEvent() throws Exception {
		HomeActivity home = eventsTab();
		ListView list = list(home);
		// Row positions in these checks run from 1 to rows(list), so 15 rows fill positions 1 to
		// 15.
		assertEquals(15, rows(list));

		// the next page at the end, its rows with their own events' images; then no more pages
		scrollToEnd(list);
		// Page 2 appends 3 rows, so the count goes from 15 to 18.
		Await.until(() -> rows(list) == 18);
		assertImagesInStep(list);
		scrollToEnd(list);
		// A second scroll to the end makes no request: only the toast appears, and the count stays
		// at 18.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());
		assertEquals(18, rows(list));

		// Position 17 is the last of the 18 events, so the details intent must carry that event's
		// id and the image address derived from it.
		list.performItemClick(null, 17, 0);
		Intent details = shadowOf(home).getNextStartedActivity();
		assertEquals(SpecialEventDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(event(list, 17).getActiveId(), details.getStringExtra("activeId"));
		assertEquals(image(event(list, 17)), details.getStringExtra("specialEventImage"));

		// a pull to refresh (what a released pull calls) reloads page 1 half a second later
		PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.pavilionpulltorefreshlistview);
		pull.setRefreshing();
		// The reload is delayed, so the looper clock is moved 500 ms before waiting for the
		// refresh indicator to clear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Await.until(() -> !pull.isRefreshing());
		// The reload replaces the rows rather than appending to them, so the count is back to 15.
		assertEquals(15, rows(list));

		// stage and status: reset clears both; confirm closes the panel and reloads from page 1
		home.findViewById(R.id.learningstage_layout).performClick();
		View panel = home.findViewById(R.id.stagestatus_layout);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Preschool and completed are picked and then cleared by reset, so only primary school is
		// in force at confirm.
		panel.findViewById(R.id.stage_preschool_textview).performClick();
		panel.findViewById(R.id.status_completed_textview).performClick();
		panel.findViewById(R.id.reset_textview).performClick();
		panel.findViewById(R.id.stage_primaryschool_textview).performClick();
		panel.findViewById(R.id.confirm_textview).performClick();
		assertEquals(View.GONE, panel.getVisibility());
		// Waiting for any count other than 15 before asserting 8 keeps the check from passing on
		// the old list.
		Await.until(() -> rows(list) != 15);
		assertEquals(8, rows(list));
		for (int i = 1; i <= 8; i++) {
			assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.stage_primaryschool_textview).getVisibility());
		}

		// a type filter reloads from page 1 too
		home.findViewById(R.id.type_layout).performClick();
		((ListView) home.findViewById(R.id.type_listview)).performItemClick(null, 1, 0);
		// The label changes as soon as the item is clicked, before any answer comes back.
		assertEquals("展览", ((TextView) home.findViewById(R.id.type_txt)).getText().toString());
		Await.until(() -> rows(list) == 4);
		assertEquals("青少年书法体验课", event(list, 1).getTitle());
	}

	@Test
	public void theEventsTabShownAgainAfterItsLastPagePagesAgain() {
		HomeActivity home = eventsTab();
		scrollToEnd(list(home));
		Await.until(() -> rows(list(home)) == 18);

		// Leaving the tab and coming back must reload page 1 and also reset the last-page state,
		// since a scroll to the end again reaches 18.
		ViewGroup tabs = home.findViewById(R.id.indicator);
		tap(tabs.getChildAt(0));
		tap(tabs.getChildAt(1));
		Await.until(() -> rows(list(home)) == 15);
		// The list is looked up again because showing the tab again may have built a new list
		// view.
		ListView again = list(home);
		scrollToEnd(again);
		Await.until(() -> rows(again) == 18);
	}

	@Test
	public void aFilterAfterAFailedNextPageReloadsFromPageOne() throws Exception {
		HomeActivity home = eventsTab();
		ListView list = list(home);
		// The fragment is reached through its static getter so that its private listener can be
		// called below.
		SpecialEventFragment events = SpecialEventFragment.getInstance();
		// The type list needs more than one entry, so position 1 exists when it is clicked later.
		Await.until(() -> ((ListView) home.findViewById(R.id.type_listview)).getAdapter().getCount() > 1);
		// the end of page 1 asks for page 2, and that request fails
		PullToRefreshBase.OnLastItemVisibleListener end = ReflectionHelpers.getField(home.findViewById(R.id.pavilionpulltorefreshlistview), "mOnLastItemVisibleListener");
		end.onLastItemVisible();
		// Cancelling the real page-2 request and then calling the screen's error listener by hand
		// makes the failure certain rather than timing-dependent.
		RequestManager.cancelAll(events);
		ReflectionHelpers.<Response.ErrorListener>getField(events, "specialEventListViewErrorListener").onErrorResponse(new VolleyError());
		assertEquals(View.VISIBLE, home.findViewById(R.id.no_network_layout).getVisibility());

		home.findViewById(R.id.type_layout).performClick();
		((ListView) home.findViewById(R.id.type_listview)).performItemClick(null, 1, 0);
		// The list coming back into view shows that the filter's answer replaced the no-network
		// layout.
		Await.until(() -> home.findViewById(R.id.pavilionpulltorefreshlistview).getVisibility() == View.VISIBLE);
		// 4 rows, not 15 plus 4, so the filter started over from page 1 despite the failed page 2.
		assertEquals(4, rows(list));
		assertEquals("青少年书法体验课", event(list, 1).getTitle());
	}

	@Test
	public void searchResultsPageAndOpenAnEventAndANewSearch() throws Exception {
		Activity search = searchFor(eventsTab(), "北京");
		// Search pages hold 10 rows, so the second page brings the total to 18, with 8 rows on it.
		Await.until(() -> rows(list(search)) == 10);
		ListView list = list(search);
		scrollToEnd(list);
		Await.until(() -> rows(list) == 18);
		assertImagesInStep(list);
		scrollToEnd(list);
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		list.performItemClick(null, 12, 0);
		Intent details = shadowOf(search).getNextStartedActivity();
		assertEquals(event(list, 12).getActiveId(), details.getStringExtra("activeId"));
		assertEquals(image(event(list, 12)), details.getStringExtra("specialEventImage"));

		// The search bar starts a new search page with searchType 2 and finishes the results
		// screen.
		search.findViewById(R.id.searchlayout).performClick();
		Intent again = shadowOf(search).getNextStartedActivity();
		assertEquals(SearchPageActivity.class.getName(), again.getComponent().getClassName());
		assertEquals(2, again.getIntExtra("searchType", 0));
		assertTrue(search.isFinishing());
	}

	@Test
	public void searchResultsFiltersShowTheirConditionsAndTheListKeepsToTheLatestRequest() throws Exception {
		HomeActivity home = eventsTab();
		RequestQueue requests = Screens.requests();
		// A stopped queue holds every request added afterwards, so the screen opens and its panel
		// is tapped before any answer arrives.
		requests.stop();
		Activity search = searchFor(home, "北京");
		// the type panel, opened before its conditions have come, shows them when they come
		search.findViewById(R.id.type_layout).performClick();
		// idle lets the panel open while it is still empty; start then releases the held requests.
		shadowOf(Looper.getMainLooper()).idle();
		requests.start();
		ListView list = list(search);
		ListView types = (ListView) search.findViewById(R.id.type_listview);
		Await.until(() -> rows(list) == 10 && types.getAdapter().getCount() > 0);
		// Child views exist, so the panel list was drawn with the conditions that came late, and
		// not only its adapter filled.
		assertTrue(types.getChildCount() > 0);
		// This second tap closes the panel.
		search.findViewById(R.id.type_layout).performClick();

		// the end of the list while a pull refreshes it is no last page
		PullToRefreshListView pull = (PullToRefreshListView) search.findViewById(R.id.pavilionpulltorefreshlistview);
		pull.setRefreshing();
		scrollToEnd(list);
		// With a refresh running, reaching the end asks for no page and shows no toast.
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Await.until(() -> !pull.isRefreshing());

		// a type picked while the next page is on its way: the list shows what the stand-in answers for that type
		requests.stop();
		// Jumping to the top and then to the end starts a next-page request while requests are
		// held; isRefreshing shows it is pending.
		list.setSelection(0);
		scrollToEnd(list);
		assertTrue(pull.isRefreshing());
		types.performItemClick(null, 1, 0);
		requests.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Await.until(() -> !pull.isRefreshing());
		// The screen's private list address is fetched directly, so the expected rows are what the
		// server gives for the latest request, and a stale page answer would make the counts
		// differ.
		JSONObject answer = fetch(ReflectionHelpers.getField(search, "specialEventListViewurl"));
		assertEquals(answer.getJSONObject("retData").getJSONArray("items").length(), rows(list));
		assertEquals(answer.getJSONObject("retData").getJSONArray("items").getJSONObject(0).getString("title"), event(list, 1).getTitle());

		// two types picked in turn: the answer to the first, coming last, leaves the second's events
		requests.stop();
		types.performItemClick(null, 2, 0);
		// held returns the held request whose address contains the type-2 parameter, so its answer
		// can be delivered by hand later.
		Request<?> first = held(requests, "&type=2&");
		types.performItemClick(null, 3, 0);
		requests.start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Await.until(() -> !pull.isRefreshing());
		assertEquals("星空观测夜", event(list, 1).getTitle());
		// Volley's deliverResponse is called by reflection to hand the type-2 answer over after
		// the type-3 answer; the first title must stay the type-3 one.
		ReflectionHelpers.callInstanceMethod(first, "deliverResponse", ClassParameter.from(JSONObject.class, fetch(first.getUrl())));
		assertEquals("星空观测夜", event(list, 1).getTitle());
	}

	@Test
	public void aPlacePageListsThatPlacesEvents() throws Exception {
		// The home screen is kept in host so that closeHome tears it down after this test as well.
		host = Robolectric.buildActivity(HomeActivity.class).setup();
		PavilionDetailsActivity place = Robolectric.buildActivity(PavilionDetailsActivity.class,
				new Intent().putExtra("placeId", "8")).setup().get();
		WebView page = (WebView) place.findViewById(R.id.paviliondetails_webview);
		// onPageStarted is called by hand with the last loaded address before the script call, as
		// a real page load would.
		shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
		// The bridge call act_list with k=8 makes the place page start the event search screen,
		// which is then built from that intent.
		js(page, "act_list", "k=8");
		Activity events = Robolectric.buildActivity(SpecialEventSearchActivity.class,
				shadowOf(place).getNextStartedActivity()).setup().get();
		Await.until(() -> rows(list(events)) > 0);
		assertEquals(2, rows(list(events)));
		assertEquals("机器人编程挑战", event(list(events), 1).getTitle());
		assertEquals("汽车科技研学", event(list(events), 2).getTitle());
	}

	/** Issue 4's event parsers as the screens show them: an empty list, then answers that miss a key. */
	@Test
	public void eventParsersShowAnEmptyListAndMissingKeys() throws Exception {
		HomeActivity home = eventsTab();
		Activity search = searchFor(home, "没有这个活动");
		// A keyword with no events shows the no-result layout and hides the list.
		Await.until(() -> search.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.pavilionpulltorefreshlistview).getVisibility());

		// an event without "imgs": its row, reused from a row with an image, keeps no image
		JSONObject answer = fetch("https://events.example/active/list?keyword=&page=1&pageSize=10");
		// Item at index 1 loses its imgs key, and the answer is fed straight to the search
		// screen's listener without going through the queue.
		answer.getJSONObject("retData").getJSONArray("items").getJSONObject(1).remove("imgs");
		feed(search, "specialEventListViewResponseListener", answer);
		ListView list = list(search);
		assertEquals(View.VISIBLE, search.findViewById(R.id.pavilionpulltorefreshlistview).getVisibility());
		View reused = row(list, 1);
		assertEquals(image(event(list, 1)), imageUrl(reused));
		// Row 1's view is passed in as the recycled view for position 2, the event without imgs,
		// so the check proves that the old image address is cleared.
		list.getAdapter().getView(2, reused, list);
		assertNull(imageUrl(reused));

		// search conditions without "order": the type list still fills
		JSONObject conditions = fetch("https://events.example/active/searchCondition");
		conditions.getJSONObject("retData").remove("order");
		feed(SpecialEventFragment.getInstance(), "specialEventFilterTypeListResponseListener", conditions);
		// Without order the sort list stays empty, while the type list still fills with 6 entries.
		assertEquals(0, ((ListView) home.findViewById(R.id.smartsort_listview)).getAdapter().getCount());
		assertEquals(6, ((ListView) home.findViewById(R.id.type_listview)).getAdapter().getCount());
	}

	// ---- helpers

	/** The home screen with its events tab open and the first page of events shown. */
	private HomeActivity eventsTab() {
		// Tab child 1 is the events tab. The wait requires a list with rows and no queued request
		// whose address contains the list path, so rows left over from an earlier test are not
		// taken for the new page.
		host = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity activity = host.get();
		((ViewGroup) activity.findViewById(R.id.indicator)).getChildAt(1).performClick();
		// the shared fragment may still show the last test's rows until its list request has answered
		Await.until(() -> list(activity) != null && rows(list(activity)) > 0
				&& ReflectionHelpers.<Set<Request<?>>>getField(requests(), "mCurrentRequests").stream()
						.noneMatch(request -> request.getUrl().contains("/active/list")));
		return activity;
	}

	/** The events tab's search bar, then a keyword on the search page. */
	private static Activity searchFor(HomeActivity home, String keyword) {
		// Each screen is built from the intent the previous one started, so the chain uses the
		// app's own extras.
		home.findViewById(R.id.searchlayout).performClick();
		Activity page = Robolectric.buildActivity(SearchPageActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		((EditText) page.findViewById(R.id.searchcontent)).setText(keyword);
		page.findViewById(R.id.searchclick_layout).performClick();
		return Robolectric.buildActivity(SpecialEventSearchActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
	}

	private static JSONObject fetch(String url) throws Exception {
		// Reads the address over a plain URL connection and parses the body as UTF-8 JSON, the
		// same answer a screen gets for it.
		try (InputStream in = new URL(url).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Hands a backend answer to a screen's own response listener. */
	@SuppressWarnings("unchecked")
	private static void feed(Object screen, String listener, JSONObject answer) throws Exception {
		// getDeclaredField looks only at the exact runtime class, so the listener must be declared
		// there and not on a superclass; the idle afterwards runs whatever the listener posted.
		Field f = screen.getClass().getDeclaredField(listener);
		f.setAccessible(true);
		((Response.Listener<JSONObject>) f.get(screen)).onResponse(answer);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity activity) {
		View pull = activity.findViewById(R.id.pavilionpulltorefreshlistview);
		// Returns null until the pull view exists, which is why eventsTab checks for null before
		// counting rows.
		return pull == null ? null : ((PullToRefreshListView) pull).getRefreshableView();
	}

	private static SpecialEvent event(ListView list, int position) {
		return (SpecialEvent) list.getItemAtPosition(position);
	}

	private static String image(SpecialEvent event) {
		// The expected image address is derived from the event id alone, so a row showing another
		// event's image fails the comparison.
		return "https://app.example/images/event-" + event.getActiveId() + ".png";
	}

	private static void assertImagesInStep(ListView list) throws Exception {
		// Every shown row is checked, which catches a recycled row that kept an older event's
		// image.
		for (int i = 1; i <= rows(list); i++) {
			assertEquals(image(event(list, i)), imageUrl(row(list, i)));
		}
	}

	/** The address a row's NetworkImageView shows (Volley keeps it private). */
	private static String imageUrl(View row) throws Exception {
		// The field is read from the NetworkImageView class itself, so each row's event_imageview
		// must be that class or a subclass of it.
		Field url = NetworkImageView.class.getDeclaredField("mUrl");
		url.setAccessible(true);
		return (String) url.get(row.findViewById(R.id.event_imageview));
	}
}
