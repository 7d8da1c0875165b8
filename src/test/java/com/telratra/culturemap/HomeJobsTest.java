/*
 * Robolectric tests that drive the app's first screens: the splash screen, HomeActivity's tab bar,
 * the home page web view and the knowledge tab. Each test opens screens through the Screens
 * helpers and acts on them. It taps views, calls the page's JavaScript bridge with js, or feeds
 * answers and location fixes, then checks saved preferences, the shown fragment, started intents
 * and dialogs. Network answers arrive asynchronously, so Await.until polls for them, and
 * main-looper time is moved forward by hand wherever a delay is part of the behaviour.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Screens.js;
import static com.telratra.culturemap.Screens.open;
import static com.telratra.culturemap.Screens.prefs;
import static com.telratra.culturemap.Screens.started;
import static com.telratra.culturemap.Screens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.controller.KnowledgeWebViewActivity;
import com.telratra.culturemap.mvc.controller.PavilionDetailsActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.mvc.controller.SplashScreenActivity;
import com.telratra.culturemap.mvc.view.FragmentIndicator;
import com.telratra.culturemap.mvc.view.HomePageFragment;
import com.telratra.culturemap.mvc.view.KnowledgePageFragment;
import com.telratra.culturemap.mvc.view.PavilionFragment;
import com.telratra.culturemap.mvc.view.SpecialEventFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Issue 11, jobs 1-4: the start, the tab host, the home page and the knowledge tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/** The tab fragments are singletons: they must leave this test's HomeActivity. */
	@After
	public void closeScreens() {
		// JUnit runs this even when the test fails, so the next test never finds the fragments
		// still attached to an old activity.
		Screens.closeScreens();
	}

	/**
	 * The intent is built on the application instance rather than an activity, so no caller screen
	 * is needed to open home.
	 */
	private HomeActivity openHome() {
		return open(HomeActivity.class, new Intent(CultureMapApplication.getInstance(), HomeActivity.class));
	}

	/**
	 * The fragment now placed in the R.id.home container, which is the page of the selected tab.
	 */
	private static Fragment shown(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentById(R.id.home);
	}

	/**
	 * Child index maps to the tab: 0 is the home page, 1 special events, 2 pavilions and 3
	 * knowledge, as the assertions in tabsSwitchPagesAndTheShownTabIgnoresATap show.
	 */
	private static void tab(HomeActivity home, int which) {
		tap(((ViewGroup) home.findViewById(R.id.indicator)).getChildAt(which));
	}

	/**
	 * Gives the resource id the background was inflated from, as Robolectric's drawable shadow
	 * records it, so it can be compared with R.drawable constants.
	 */
	private static int backgroundOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void splashSavesTheBasicInfoAndOpensHomeAfterTwoSeconds() {
		// Seeding -1 means the wait below can only end once the basic-info answer has overwritten
		// the value with 0.
		prefs().setInt("messageTotal", -1);
		// Taken before the splash opens, so the two-second delay is measured from its creation.
		long start = SystemClock.uptimeMillis();
		SplashScreenActivity splash = open(SplashScreenActivity.class, null);
		assertEquals(R.drawable.splash_image, backgroundOf(splash.findViewById(R.id.splashscreen_page)));
		// Screen size is stored during creation, before any network answer.
		assertTrue(prefs().getInt("screenWidth", 0) > 0 && prefs().getInt("screenHeight", 0) > 0);
		// Volley GET round trip: signed out, no unread messages; the stand-in's client version
		Await.until(() -> prefs().getInt("messageTotal", -1) == 0);
		assertEquals("1.1", prefs().getString("newVersion", ""));
		assertEquals("https://app.example/download/culturemap-1.1.apk", prefs().getString("downLoadUrl", ""));
		assertTrue(prefs().getString("downLoadDesc", "").startsWith("1."));

		// Idles up to 1 ms short of two seconds after start. For example, if 300 ms have already
		// passed it idles 1699 ms, and no activity may have been started yet.
		ShadowLooper.idleMainLooper(start + 1999 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The last millisecond reaches exactly two seconds, which releases the delayed handover to
		// HomeActivity.
		ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
		started(splash, HomeActivity.class);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void splashKeepsTheBasicInfoOnAnAnswerWithoutIt() throws Exception {
		// Waiting for the real answer first makes sure the listener field is set and the saved
		// version is known before crafted answers are fed in.
		SplashScreenActivity splash = open(SplashScreenActivity.class, null);
		Await.until(() -> "1.1".equals(prefs().getString("newVersion", "")));
		// The private listener is read by reflection so answers can be passed to it directly.
		Response.Listener<JSONObject> answer = ReflectionHelpers.getField(splash, "basicInfoResponseListener");
		// Neither an error answer with a non-zero retCode nor a success whose retData lacks the
		// version fields may change the saved version.
		answer.onResponse(new JSONObject("{retCode:1,retMsg:'系统繁忙'}"));
		answer.onResponse(new JSONObject("{retCode:0,retData:{messageTotal:1}}"));
		assertEquals("1.1", prefs().getString("newVersion", ""));
	}

	@Test
	public void tabsSwitchPagesAndTheShownTabIgnoresATap() {
		HomeActivity home = openHome();
		FragmentIndicator bar = home.findViewById(R.id.indicator);
		assertTrue(shown(home) instanceof HomePageFragment);
		// A one-element array lets the lambda below count calls, since a captured local must be
		// effectively final.
		int[] calls = {0};
		// Wraps the activity's own listener, so each tap is counted but still switches the page.
		FragmentIndicator.OnIndicateListener listener = bar.getOnIndicateListener();
		bar.setOnIndicateListener((v, which) -> {
			calls[0]++;
			listener.onIndicate(v, which);
		});

		// Home is already shown, so this tap never reaches the listener.
		tab(home, 0);
		assertEquals(0, calls[0]);
		tab(home, 1);
		assertTrue(shown(home) instanceof SpecialEventFragment);
		assertEquals("INDEX_SPECIAL_EVENT", shown(home).getTag());
		tab(home, 2);
		assertTrue(shown(home) instanceof PavilionFragment);
		tab(home, 3);
		assertTrue(shown(home) instanceof KnowledgePageFragment);
		assertEquals("INDEX_KNOWLEDGE_TAB", shown(home).getTag());
		// Repeating the shown tab is swallowed too, leaving three calls for tabs 1, 2 and 3.
		tab(home, 3);
		assertEquals(3, calls[0]);
		tab(home, 0);
		assertTrue(shown(home) instanceof HomePageFragment);
		// mCurIndicator is static, so the selected index is read without the bar instance.
		assertEquals(0, FragmentIndicator.mCurIndicator);
	}

	@Test
	public void homeSavesTheLocationFixOffersTheUpdateAndQuitsEveryScreen() {
		Context app = CultureMapApplication.getInstance();
		// The fix is fed to the shadow LocationManager before HomeActivity starts, so the
		// activity's location request can be answered from it.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(121.47);
		fix.setLatitude(31.23);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		HomeActivity home = openHome();
		// Pending main-looper work includes the location callback, which saves the coordinates as
		// strings.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("121.47", prefs().getString("longitude", "0"));
		assertEquals("31.23", prefs().getString("latitude", "0"));

		// the stand-in's version 1.1 differs from the app's 1.0: DownLoadManager asks, then downloads
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(ask).getTitle().toString());
		// Accepting starts the download. The install intent is started only once the file has been
		// written.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent[] install = {null};
		// The assignment inside the condition keeps the polled intent for the checks below.
		Await.until(() -> (install[0] = shadowOf(home).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		assertTrue(new File(home.getExternalFilesDir("Download"), "culturemap.apk").length() > 0);

		// A second screen is opened so the quit dialog can be shown to finish every open activity,
		// not just home.
		tap(shown(home).getView().findViewById(R.id.searchlayout));
		SearchPageActivity search = open(SearchPageActivity.class, started(home, SearchPageActivity.class));
		// Back on home asks first instead of finishing at once.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.msg_quit), shadowOf(quit).getMessage().toString());
		tap(quit.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(home.isFinishing() && search.isFinishing());
	}

	@Test
	public void homePageOpensSearchSelfCentreAndTheBridgesPagesAndHidesTheBarOnScroll() throws Exception {
		// Two unread messages turn the self-centre icon red.
		prefs().setInt("messageTotal", 2);
		HomeActivity home = openHome();
		View page = shown(home).getView();
		WebView web = page.findViewById(R.id.homepagewebview);
		assertEquals("https://culture.example/mobile/", shadowOf(web).getLastLoadedUrl());
		// The WebViewClient claims any other address by returning true, and starts an activity
		// that carries the address as its data.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
		assertEquals("https://elsewhere.example/", shadowOf(home).getNextStartedActivity().getDataString());
		assertEquals(R.drawable.self_center_red, backgroundOf(page.findViewById(R.id.right_imageview)));
		tap(page.findViewById(R.id.searchlayout));
		// Search opened from the home page carries no searchType extra.
		assertFalse(started(home, SearchPageActivity.class).hasExtra("searchType"));
		tap(page.findViewById(R.id.rightimageview_layout));
		started(home, SelfCenterActivity.class);

		View bar = home.findViewById(R.id.indicator);
		// Scrolling down to 300 hides the tab bar, and scrolling back up to 100 shows it again.
		web.scrollTo(0, 300);
		assertEquals(View.GONE, bar.getVisibility());
		web.scrollTo(0, 100);
		assertEquals(View.VISIBLE, bar.getVisibility());

		// Calls the bridge method jumWebview with a path. The id, name and img query values of
		// /act/detail/ become the event screen's extras.
		js(web, "jumWebview", "/act/detail/?id=12&name=书法课&img=https://app.example/images/e.png");
		Intent event = started(home, SpecialEventDetailsActivity.class);
		assertEquals("12", event.getStringExtra("activeId"));
		assertEquals("书法课", event.getStringExtra("specialEventName"));
		assertEquals("https://app.example/images/e.png", event.getStringExtra("specialEventImage"));
		js(web, "jumWebview", "/place/detail/?id=7");
		assertEquals("7", started(home, PavilionDetailsActivity.class).getStringExtra("placeId"));

		// place_list switches to the pavilion tab in place. The raw query string becomes the
		// fragment's intentParams argument, and indicator 2 is selected.
		js(web, "place_list", "type=2&stage=1");
		Fragment places = shown(home);
		assertTrue(places instanceof PavilionFragment);
		assertEquals("INDEX_PAVILION", places.getTag());
		assertEquals("type=2&stage=1", places.getArguments().getString("intentParams"));
		assertEquals(2, FragmentIndicator.mCurIndicator);
	}

	@Test
	public void jumpsTheHomeAndQuizPagesAskForWithNoOrAnUnknownPageOpenNothing() {
		HomeActivity home = openHome();
		WebView web = shown(home).getView().findViewById(R.id.homepagewebview);
		// An empty path and an unknown path must both start nothing, on the home page here and on
		// the quiz page below.
		js(web, "jumWebview", "");
		js(web, "jumWebview", "/album/list/?id=2");
		assertNull(shadowOf(home).getNextStartedActivity());
		tab(home, 3);
		WebView quiz = shown(home).getView().findViewById(R.id.knowledgepage_webview);
		js(quiz, "jumWebview", "");
		js(quiz, "jumWebview", "/album/list/?id=2");
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void knowledgeTabShowsTheQuizOpensItsPagesAndGoesBackHome() throws Exception {
		HomeActivity home = openHome();
		tab(home, 3);
		View page = shown(home).getView();
		WebView web = page.findViewById(R.id.knowledgepage_webview);
		// The quiz page loads the mobile address with the exam route after the hash.
		assertEquals("https://culture.example/mobile/#/exam/index", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
		assertEquals("https://elsewhere.example/", shadowOf(home).getNextStartedActivity().getDataString());

		// An /exam/list path opens KnowledgeWebViewActivity with fromType 102 and the whole path
		// as intentParams.
		js(web, "jumWebview", "/exam/list?id=3");
		Intent quiz = started(home, KnowledgeWebViewActivity.class);
		assertEquals(102, quiz.getIntExtra("fromType", 0));
		assertEquals("/exam/list?id=3", quiz.getStringExtra("intentParams"));
		js(web, "jumWebview", "/act/detail/?id=12&name=书法课");
		assertEquals("12", started(home, SpecialEventDetailsActivity.class).getStringExtra("activeId"));
		js(web, "jumWebview", "/place/detail/?id=7");
		assertEquals("7", started(home, PavilionDetailsActivity.class).getStringExtra("placeId"));
		tap(page.findViewById(R.id.rightimageview_layout));
		started(home, SelfCenterActivity.class);

		// The left button switches back to the home tab and resets the indicator to 0.
		tap(page.findViewById(R.id.leftimageview_layout));
		assertTrue(shown(home) instanceof HomePageFragment);
		assertEquals(0, FragmentIndicator.mCurIndicator);
	}
}
