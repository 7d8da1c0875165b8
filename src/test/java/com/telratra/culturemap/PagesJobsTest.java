/*
 * Robolectric tests that drive the quiz web page, the general web page, the search page and the
 * resource browser through their views, JavaScript bridge calls and lifecycle, then check the URLs
 * loaded, the intents started and the stored search history. Screens are opened through the shared
 * Screens helpers, and every screen is closed after each test so none carries into the next. Every
 * login path follows the same chain: the page starts LoginActivity with its own loginType and
 * finishes, signIn turns that intent into the one that reopens the page, and the reopened page's
 * URL then carries the signed-in token. Key events and taps are followed by idling the main
 * looper, so work posted by handlers has run before the assertions.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Screens.js;
import static com.telratra.culturemap.Screens.open;
import static com.telratra.culturemap.Screens.prefs;
import static com.telratra.culturemap.Screens.signIn;
import static com.telratra.culturemap.Screens.started;
import static com.telratra.culturemap.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.telratra.culturemap.adapter.ResourceGridAdapter;
import com.telratra.culturemap.model.Resource;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.KnowledgeWebViewActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.PavilionSearchActivity;
import com.telratra.culturemap.mvc.controller.ResourceActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventSearchActivity;
import com.telratra.culturemap.mvc.controller.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 11, jobs 5-9: the quiz and web pages, the search page and the resource browser. */
@RunWith(RobolectricTestRunner.class)
public class PagesJobsTest {

	/**
	 * Application used as the context of every intent built here.
	 */
	private final CultureMapApplication app = CultureMapApplication.getInstance();

	/** Signed out: the user kept from another test is reloaded from this test's empty preferences. */
	@Before
	public void signedOut() {
		User.getCurrentUserFromSharePreference();
	}

	@After
	public void closeScreens() {
		// Finishes every screen this test opened, so no activity or popup leaks into the next
		// test.
		Screens.closeScreens();
	}

	/**
	 * Runs every task queued on the paused main looper, so work posted by a click or key handler
	 * has finished before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void back(Activity a) {
		// Sends only ACTION_DOWN, and calls onKeyDown directly rather than dispatching the event,
		// so the activity's own back handling (step back in the page or finish) is what runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static String url(WebView web) {
		// The last URL given to loadUrl as recorded by the shadow; a page loaded again by loadUrl
		// shows up here, while a shadow goBack leaves it unchanged.
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void quizPageMovesInPlaceWalksBackAndReturnsAfterLogin() throws Exception {
		// fromType 102 opens the quiz variant, and intentParams is a hash route appended to the
		// mobile base URL.
		Intent intent = new Intent(app, KnowledgeWebViewActivity.class).putExtra("fromType", 102)
				.putExtra("intentParams", "/exam/list?id=3");
		KnowledgeWebViewActivity quiz = open(KnowledgeWebViewActivity.class, intent);
		assertEquals("答题", ((TextView) quiz.findViewById(R.id.webview_name)).getText().toString());
		WebView web = quiz.findViewById(R.id.knowledgewebview);
		// The route is followed by a token parameter, empty here because the user is signed out,
		// and then wifi=0.
		String start = "https://app.example/mobile/#/exam/list?id=3&token=&wifi=0";
		assertEquals(start, url(web));
		// Returning true means the WebView does not load the foreign page itself; the page instead
		// starts a view intent whose data is that URL.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
		assertEquals("https://elsewhere.example/", shadowOf(quiz).getNextStartedActivity().getDataString());
		// On the quiz page, jumWebview loads the route in place, with no token or wifi suffix.
		js(web, "jumWebview", "/exam/result?id=3");
		assertEquals("https://app.example/mobile/#/exam/result?id=3", url(web));
		// The argument "close" is not a route: it makes the page load its start URL again.
		js(web, "jumWebview", "close");
		assertEquals(start, url(web));
		js(web, "jumWebview", "/exam/detail?id=3&q=2");
		assertEquals("https://app.example/mobile/#/exam/detail?id=3&q=2", url(web));
		// The first back steps from the detail route to the start URL and keeps the screen open;
		// the second back, with nothing left to step back to, finishes it.
		back(quiz);
		assertEquals(start, url(web));
		assertFalse(quiz.isFinishing());
		back(quiz);
		assertTrue(quiz.isFinishing());

		// A fresh quiz page with the same intent, used for the login path.
		quiz = open(KnowledgeWebViewActivity.class, intent);
		js(quiz.findViewById(R.id.knowledgewebview), "login", "");
		Intent login = started(quiz, LoginActivity.class);
		// loginType 7 tells the login screen to return to the quiz once the user signs in.
		assertEquals(7, login.getIntExtra("loginType", 0));
		assertTrue(quiz.isFinishing());
		// The intent signIn returns names the quiz again, so the quiz is reopened with its
		// original route.
		Intent again = signIn(login);
		assertEquals(KnowledgeWebViewActivity.class.getName(), again.getComponent().getClassName());
		quiz = open(KnowledgeWebViewActivity.class, again);
		// The same start URL as before, except that the token is now the signed-in user's.
		assertEquals("https://app.example/mobile/#/exam/list?id=3&token=" + User.getCurrentUser().getToken() + "&wifi=0",
				url(quiz.findViewById(R.id.knowledgewebview)));
	}

	@Test
	public void webPageRunsTheTemplateWalksItsHistoryAndFollowsItsBridge() throws Exception {
		// fromType 202 opens the general web page; the name in intentParams becomes the title and
		// stays in the loaded route.
		Intent intent = new Intent(app, WebViewActivity.class).putExtra("fromType", 202)
				.putExtra("intentParams", "/album/list/?id=7&name=展品列表");
		// Built through a controller instead of open so the test can drive pause and resume
		// itself.
		ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
		WebViewActivity page = controller.get();
		// initIntentParam ran before initView: the title and the page come from the extras
		assertEquals("展品列表", ((TextView) page.findViewById(R.id.webview_name)).getText().toString());
		WebView web = page.findViewById(R.id.jumpwebview);
		assertEquals("https://app.example/mobile/#/album/list/?id=7&name=展品列表&token=&wifi=0", url(web));
		// onPause -> onPagePause reloads the page; onResume -> onPageResume does not
		assertEquals(0, shadowOf(web).getReloadInvocations());
		controller.pause();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		controller.resume();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// A link on the page's own host and scheme stays inside the WebView, so
		// shouldOverrideUrlLoading answers false.
		String link = "https://app.example/mobile/#/album/detail/?id=9";
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		// a foreign or cleartext page goes to the browser, not into this page with its bridge
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
		assertEquals("https://elsewhere.example/", shadowOf(page).getNextStartedActivity().getDataString());
		// Only the scheme differs from the link above, so the check compares the scheme as well as
		// the host.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://app.example/mobile/#/album/detail/?id=9"));
		assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
		// With history to go back to, the title bar's back tap calls goBack instead of finishing
		// the screen.
		shadowOf(web).setCanGoBack(true);
		tap(page.findViewById(R.id.leftimageview_layout));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertFalse(page.isFinishing());

		// The place_list bridge call starts the place search with fromType 101 and passes its
		// argument on unchanged.
		js(web, "place_list", "type=2");
		Intent places = started(page, PavilionSearchActivity.class);
		assertEquals(101, places.getIntExtra("fromType", 0));
		assertEquals("type=2", places.getStringExtra("intentParams"));
		// Unlike on the quiz page, jumWebview here starts a new web page with its own title,
		// rather than loading the route in place.
		js(web, "jumWebview", "/album/detail/?id=9");
		Intent detail = started(page, WebViewActivity.class);
		assertEquals("展品详情", detail.getStringExtra("webviewName"));
		assertEquals("/album/detail/?id=9", detail.getStringExtra("intentParams"));
		// Login from this page uses loginType 3; the page finishes and is reopened after sign-in.
		js(web, "login", "");
		Intent login = started(page, LoginActivity.class);
		assertEquals(3, login.getIntExtra("loginType", 0));
		assertTrue(page.isFinishing());
		page = open(WebViewActivity.class, signIn(login));
		// The reopened route keeps its name parameter and gains the token.
		assertTrue(url(page.findViewById(R.id.jumpwebview)).endsWith("&name=展品列表&token=" + User.getCurrentUser().getToken() + "&wifi=0"));
		// A newly opened page has no history, so back finishes it at once.
		back(page);
		assertTrue(page.isFinishing());
	}

	private SearchPageActivity searchPage(int type) {
		// searchType picks which search is made: 2 for events and 3 for places, as the results
		// screens and history lists in the tests below show.
		return open(SearchPageActivity.class, new Intent(app, SearchPageActivity.class).putExtra("searchType", type));
	}

	/** Types a keyword and taps search; gives the results screen it opened, or null. */
	private Intent search(SearchPageActivity page, String keyWord) {
		((EditText) page.findViewById(R.id.searchcontent)).setText(keyWord);
		// If the keyword is blank, nothing is started, and getNextStartedActivity then gives null.
		tap(page.findViewById(R.id.searchclick_layout));
		return shadowOf(page).getNextStartedActivity();
	}

	/**
	 * Keywords shown in the history list, without its first row and its last row (the clear-all
	 * row, tapped below to clear). For example, one stored keyword gives a count of 3, and only
	 * position 1 is read. An empty history leaves a single row, so the loop then reads nothing.
	 */
	private static List<String> rows(SearchPageActivity page) {
		ListAdapter adapter = ((ListView) page.findViewById(R.id.searchhistory)).getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 1; i < adapter.getCount() - 1; i++) {
			rows.add((String) adapter.getItem(i));
		}
		return rows;
	}

	@Test
	public void searchPageChoosesTheTypeSearchesAndSearchesAgainFromHistory() {
		// With no searchType extra, the page starts on the event type.
		SearchPageActivity page = open(SearchPageActivity.class, new Intent(app, SearchPageActivity.class));
		TextView type = page.findViewById(R.id.searchtype);
		assertEquals("活动", type.getText().toString());
		// The type row opens a popup window; choosing its place row switches the label and the
		// search to places.
		tap(page.findViewById(R.id.searchtype_layout));
		tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.window_pavilion_layout));
		assertEquals("场所", type.getText().toString());
		// Every space is removed from the keyword, not only those at the ends, so " 博物 馆 " is sent
		// as "博物馆". The page then finishes.
		Intent results = search(page, " 博物 馆 ");
		assertEquals(PavilionSearchActivity.class.getName(), results.getComponent().getClassName());
		assertEquals("博物馆", results.getStringExtra("keyWord"));
		assertTrue(page.isFinishing());

		// The place keyword searched above is now in the history of a type-3 page, so place
		// history is kept under that type.
		page = searchPage(3);
		assertEquals(Arrays.asList("博物馆"), rows(page));
		((ListView) page.findViewById(R.id.searchhistory)).performItemClick(null, 1, 0);
		assertEquals("博物馆", started(page, PavilionSearchActivity.class).getStringExtra("keyWord"));
		// Type 2 sends the search to the event results screen.
		assertEquals(SpecialEventSearchActivity.class.getName(), search(searchPage(2), "书法").getComponent().getClassName());
	}

	@Test
	public void theKeyboardsSearchKeySearches() {
		SearchPageActivity page = searchPage(2);
		EditText box = page.findViewById(R.id.searchcontent);
		box.setText("书法");
		// The keyboard's search action does the same as the search button: it opens the results
		// and finishes the page.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("书法", started(page, SpecialEventSearchActivity.class).getStringExtra("keyWord"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void searchHistoryKeepsEightNewestFirstWithoutRepeatsPerTypeAndClears() {
		// Event history is preloaded with eight keywords under one key, and place history with one
		// under another, to show the lists are kept apart.
		prefs().setItems("searcheventlist", Arrays.asList("a1", "a2", "a3", "a4", "a5", "a6", "a7", "a8"));
		prefs().setItems("searchpavilionlist", Arrays.asList("p1"));
		// a9 is new, so it goes first and the list stays at eight by dropping a1, which is
		// therefore the oldest. a5 is already stored, so it moves to the front instead of being
		// added a second time: a5, a9, a8, a7, a6, a4, a3, a2.
		search(searchPage(2), "a9");
		search(searchPage(2), "a5");
		SearchPageActivity page = searchPage(2);
		// An all-space keyword starts nothing, leaves the page open and is not stored.
		assertNull(search(page, "   "));
		assertFalse(page.isFinishing());
		assertEquals(Arrays.asList("a5", "a9", "a8", "a7", "a6", "a4", "a3", "a2"), rows(page));
		assertEquals(Arrays.asList("p1"), prefs().getItems("searchpavilionlist"));

		ListAdapter adapter = ((ListView) page.findViewById(R.id.searchhistory)).getAdapter();
		// The last row is the clear-all row; tapping it asks for confirmation first.
		tap(adapter.getView(adapter.getCount() - 1, null, null));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认删除全部历史记录？", shadowOf(confirm).getMessage().toString());
		// Confirming empties only the event history, leaving the place list as it was, and the
		// list view drops to its single row.
		tap(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(prefs().getItems("searcheventlist").isEmpty());
		assertEquals(Arrays.asList("p1"), prefs().getItems("searchpavilionlist"));
		assertEquals(1, ((ListView) page.findViewById(R.id.searchhistory)).getAdapter().getCount());
	}

	private static int cells(GridView grid) {
		// A grid with no adapter counts as empty, so Await can start polling before the first load
		// has set one.
		return grid.getAdapter() == null ? 0 : grid.getAdapter().getCount();
	}

	@Test
	public void resourceBrowserFiltersPagesRefreshesAndOpensAResource() {
		ResourceActivity browser = open(ResourceActivity.class, new Intent(app, ResourceActivity.class)
				.putExtra("fromType", 0).putExtra("placeId", "sort=2&type=0&level=0&scenes=0"));
		PullToRefreshGridView pull = browser.findViewById(R.id.pavilionpulltorefreshlistview);
		GridView grid = pull.getRefreshableView();
		TextView sort = browser.findViewById(R.id.smartsort_txt);
		// Both the first page of 20 cells and the sort label arrive asynchronously, so the test
		// waits for both.
		Await.until(() -> cells(grid) == 20 && sort.getText().length() > 0);
		assertEquals("最多浏览", sort.getText().toString());
		assertEquals("全部学段", ((TextView) browser.findViewById(R.id.learningstage_txt)).getText().toString());
		// the next page when the last cell scrolls into view
		grid.setSelection(19);
		// 24 is 20 plus a short second page of 4, which means no more pages are left.
		Await.until(() -> cells(grid) == 24);
		assertEquals(310, ((Resource) grid.getAdapter().getItem(0)).getId());
		// Scrolling away and then back to the last cell asks for another page; with none left,
		// only a toast is shown.
		grid.setSelection(0);
		idle();
		grid.setSelection(23);
		idle();
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		// The type row shows the type list; picking row 1 reloads the grid from its first page
		// with that type, sets the label and hides the list.
		tap(browser.findViewById(R.id.type_layout));
		ListView types = browser.findViewById(R.id.type_listview);
		assertEquals(View.VISIBLE, types.getVisibility());
		types.performItemClick(null, 1, 0);
		Await.until(() -> cells(grid) == 8);
		assertEquals("图文", ((TextView) browser.findViewById(R.id.type_txt)).getText().toString());
		assertEquals(View.GONE, types.getVisibility());
		// Pull-to-refresh reloads the same filter, and the count is 8 again once refreshing stops.
		pull.setRefreshing();
		assertTrue(pull.isRefreshing());
		Await.until(() -> !pull.isRefreshing());
		assertEquals(8, cells(grid));

		// Cell 0 is resource 310; tapping it opens the web page on that resource's route.
		grid.performItemClick(null, 0, 0);
		Intent open = started(browser, WebViewActivity.class);
		assertEquals("/resource/list/?id=310", open.getStringExtra("intentParams"));
		// The page opened from that intent must show the expected title.
		WebViewActivity page = open(WebViewActivity.class, open);
		assertEquals("节气知识卡", ((TextView) page.findViewById(R.id.webview_name)).getText().toString());
	}

	@Test
	public void resourceGridShowsAnEmptyListAndAMissingKey() {
		// No fromType extra is given; a filter that matches nothing makes the browser hide the
		// grid and show its no-result layout.
		ResourceActivity browser = open(ResourceActivity.class, new Intent(app, ResourceActivity.class)
				.putExtra("placeId", "type=1&scenes=2"));
		// every image-text resource of the stand-in is a classroom one: none is a family one
		Await.until(() -> browser.findViewById(R.id.no_result_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, browser.findViewById(R.id.pavilionpulltorefreshlistview).getVisibility());

		// A resource parsed from JSON without a name still gets its id, and its cell shows empty
		// text rather than failing or showing "null".
		ArrayList<Resource> parsed = Resource.parseList("[{\"id\":330,\"type\":\"1\"}]");
		View cell = new ResourceGridAdapter(browser, parsed).getView(0, null, null);
		assertEquals(330, parsed.get(0).getId());
		assertEquals("", ((TextView) cell.findViewById(R.id.resource_name_textview)).getText().toString());
	}
}
