/*
 * Drives the settings, about-us, user-agreement, dismiss-account, privacy and permission screens
 * under Robolectric by clicking their rows and checking what they show or start. A click's outcome
 * is followed by building the next screen with next, which takes the intent the first screen
 * started, so chains of screens run with no real task stack. Tests that need an account create one
 * over HTTP with register, then sign it in with signIn, which puts the returned token on a new
 * current User. Preferences set through prefs decide whether a newer version is offered. Files
 * written into the cache, files and database folders decide the size the clear-cache row shows.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Screens.loggedCode;
import static com.telratra.culturemap.Screens.newMobile;
import static com.telratra.culturemap.Screens.prefs;
import static com.telratra.culturemap.Screens.started;
import static com.telratra.culturemap.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.AboutUsActivity;
import com.telratra.culturemap.mvc.controller.DismissAccountActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;
import com.telratra.culturemap.mvc.controller.SetingActivity;
import com.telratra.culturemap.mvc.controller.SettingActivity;
import com.telratra.culturemap.mvc.controller.UserAgreementActivity;
import com.telratra.culturemap.privacy.PrivacyActivity;
import com.telratra.culturemap.privacy.manage.SystemPermissionManageActivity;
import com.telratra.culturemap.privacy.manage.detail.PermissionDetailActivity;
import com.telratra.culturemap.util.DataCleanManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import permission.PermissionItem;

/** Settings, about us, user agreement, dismiss account, privacy and the permission screens (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/**
	 * The Robolectric application, used for its folders, its strings and for granting or denying
	 * permissions.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void settingsShowsAndClearsTheCacheAndOpensItsRows() throws Exception {
		// A signed-in account lets the self-center screen's requests fill in the credit text
		// awaited below.
		signIn(register());
		// A newer version than the V1.0 the app shows, so the about-us row must carry its update
		// mark.
		prefs().setString("newVersion", "1.1");
		// 2048 bytes in the external cache, counted in the shown size and expected to be deleted
		// by the clear.
		File junk = new File(app.getExternalCacheDir(), "junk");
		try (OutputStream out = new FileOutputStream(junk)) {
			out.write(new byte[2048]);
		}
		SelfCenterActivity self = Robolectric.buildActivity(SelfCenterActivity.class).setup().get();
		// both its answers (initView and onPageResume) land, and Volley keeps them in the app's cache
		Await.until(() -> text(self, R.id.credit_textview).length() > 0);
		// A fixed extra second lets the later answer be written to the cache before the size is
		// computed below.
		long settled = System.currentTimeMillis() + 1000;
		Await.until(() -> System.currentTimeMillis() > settled);
		self.findViewById(R.id.seting_layout).performClick();
		Activity setting = next(self, SettingActivity.class);
		TextView size = setting.findViewById(R.id.wipecathe_textview);
		// The expected text adds the junk file to whatever the answers left in the internal cache;
		// for example 2048 + 1024 bytes would format as 3.00KB, as the folder test below shows.
		assertEquals(DataCleanManager.getFormatSize(2048 + DataCleanManager.getFolderSize(app.getCacheDir())), size.getText().toString());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.aboutus_imageview).getVisibility());

		setting.findViewById(R.id.wipecathe_layout).performClick();
		// The clear starts by showing a progress dialog.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// the clear runs off the main thread, and its answer comes 2 s after it ends
		Await.until(() -> {
			// Each check advances the paused main looper by 2 s, so the delayed answer can run
			// once the background clear ends; without idling it would never run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			return !ShadowDialog.getLatestDialog().isShowing();
		});
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(app.getString(R.string.msg_clear_success), ShadowToast.getTextOfLatestToast());
		// After a clear the row shows an empty size, the same text as a size of zero.
		assertEquals("", size.getText().toString());
		assertFalse(junk.exists());

		setting.findViewById(R.id.aboutus_layout).performClick();
		// getNextStartedActivity removes the intent it returns, so each click's intent is checked
		// in turn.
		assertEquals(AboutUsActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.dismiss_layout).performClick();
		assertEquals(DismissAccountActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.privacy_layout).performClick();
		assertEquals(PrivacyActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		// back taps the title bar's left button, not the system back key.
		back(setting);
		assertTrue(setting.isFinishing());
	}

	@Test
	public void aboutUsOffersTheNewVersionAndTheAgreement() throws Exception {
		// Preferences supply the offered version, the download link and the text shown in the
		// update dialog.
		prefs().setString("newVersion", "1.1");
		prefs().setString("downLoadUrl", "https://app.example/download/culturemap-1.1.apk");
		prefs().setString("downLoadDesc", "1.新增音频收藏");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.aboutus_layout).performClick();
		Activity about = next(setting, AboutUsActivity.class);
		assertEquals("V1.0", text(about, R.id.version_textview));
		assertEquals("1.1", text(about, R.id.newversion_textview));
		assertEquals(View.VISIBLE, about.findViewById(R.id.versionupdate_imageview).getVisibility());

		about.findViewById(R.id.versionupdate_layout).performClick();
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		// The title joins a fixed prefix to the newVersion preference.
		assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
		assertEquals("1.新增音频收藏", shadowOf(update).getMessage().toString());
		update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// peek leaves the intent in place, so the next line still gets it.
		Await.until(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download has to have written a non-empty file under the external Download folder
		// before the install intent is checked.
		assertTrue(new File(app.getExternalFilesDir("Download"), "culturemap.apk").length() > 0);

		about.findViewById(R.id.userargeement_textview).performClick();
		next(about, UserAgreementActivity.class);
	}

	@Test
	public void nothingIsClearedAtSizeZeroNorOfferedWhenTheVersionsMatch() {
		// The same version as the installed V1.0, so nothing is offered; the cache is also empty
		// here.
		prefs().setString("newVersion", "1.0");
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("", text(setting, R.id.wipecathe_textview));
		assertEquals(View.INVISIBLE, setting.findViewById(R.id.aboutus_imageview).getVisibility());
		setting.findViewById(R.id.wipecathe_layout).performClick();
		// Two seconds of idling gives any delayed work the chance to show a dialog or toast before
		// asserting there is none.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());

		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertEquals(View.INVISIBLE, about.findViewById(R.id.versionupdate_imageview).getVisibility());
		about.findViewById(R.id.versionupdate_layout).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void bothSettingsScreensCountTheAppsCacheFilesAndDatabases() throws Exception {
		// One kilobyte in each of the cache, files and database folders: 3 × 1024 = 3072 bytes,
		// which both screens must show as 3.00KB.
		for (File file : new File[] { new File(app.getCacheDir(), "page"), new File(app.getFilesDir(), "track"), app.getDatabasePath("culturemap") }) {
			// The databases folder may not exist yet, and FileOutputStream does not create
			// parents.
			file.getParentFile().mkdirs();
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(new byte[1024]);
			}
		}
		assertEquals("3.00KB", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.wipecathe_textview));
		assertEquals("3.00KB", text(Robolectric.buildActivity(SetingActivity.class).setup().get(), R.id.wipecathe_textview));
	}

	@Test
	public void leavingWhileTheCacheIsClearedTakesTheCleaningDialogAlong() throws Exception {
		File junk = new File(app.getExternalCacheDir(), "junk");
		// Both settings screens have to dismiss the dialog when they are destroyed mid-clear.
		for (Class<? extends Activity> screen : List.of(SettingActivity.class, SetingActivity.class)) {
			// Written anew each round because the previous round's clear deleted it.
			try (OutputStream out = new FileOutputStream(junk)) {
				out.write(new byte[2048]);
			}
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			controller.get().findViewById(R.id.wipecathe_layout).performClick();
			Dialog cleaning = ShadowDialog.getLatestDialog();
			assertTrue(cleaning.isShowing());
			back(controller.get());
			// Destroying the activity is what must take the still-showing dialog down with it.
			controller.pause().stop().destroy();
			assertFalse(cleaning.isShowing());
			// the clear itself goes on to its end
			Await.until(() -> !junk.exists());
		}
	}

	@Test
	public void userAgreementWalksBackThenCloses() {
		Activity agreement = Robolectric.buildActivity(UserAgreementActivity.class).setup().get();
		WebView page = agreement.findViewById(R.id.useragreement_webview);
		assertEquals("https://app.example/mobile/agreement.html", shadowOf(page).getLastLoadedUrl());
		// Two history entries let the WebView go back once.
		shadowOf(page).pushEntryToHistory("https://app.example/mobile/agreement.html");
		shadowOf(page).pushEntryToHistory("https://app.example/mobile/privacy.html");
		// The first tap goes back a page instead of closing the screen.
		back(agreement);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(agreement.isFinishing());
		// Nothing is left to go back to, so this tap finishes the screen.
		back(agreement);
		assertTrue(agreement.isFinishing());
	}

	@Test
	public void dismissAccountCancelsItAndSignsOut() throws Exception {
		// A User that never signed in sends the screen straight to login before anything else is
		// shown.
		User.setCurrentUser(new User());
		Activity signedOut = Robolectric.buildActivity(DismissAccountActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(signedOut).getNextStartedActivity().getComponent().getClassName());
		assertTrue(signedOut.isFinishing());

		String mobile = register();
		signIn(mobile);
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.dismiss_layout).performClick();
		Activity dismiss = next(setting, DismissAccountActivity.class);
		dismiss.findViewById(R.id.dismissbutton).performClick();
		// Confirms the dismissal in the alert dialog the button opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(dismiss::isFinishing);
		assertEquals("账号已注销", ShadowToast.getTextOfLatestToast());
		// Reloads the user from shared preferences so the check below sees what was saved, not the
		// object in memory.
		User.getCurrentUserFromSharePreference();
		assertEquals("", User.getCurrentUser().getToken());
		// A login for the dismissed number must now get retCode 1001 instead of a token.
		assertEquals(1001, post("/user/userLogin", "mobile=" + mobile + "&password=123456", null).getInt("retCode"));
	}

	@Test
	public void privacyOpensTheSystemPermissions() {
		Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		privacy.findViewById(R.id.ll_system_permission).performClick();
		next(privacy, SystemPermissionManageActivity.class);
	}

	@Test
	public void grantedAndDeniedPermissionsShowDifferently() {
		// One granted and one denied permission, so both states are rendered side by side.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		Activity list = Robolectric.buildActivity(SystemPermissionManageActivity.class).setup().get();
		TextView location = list.findViewById(R.id.tv_location_state);
		TextView camera = list.findViewById(R.id.tv_camera_state);
		assertEquals("已允许", location.getText().toString());
		assertTrue(location.isSelected());
		assertEquals("未允许", camera.getText().toString());
		assertFalse(camera.isSelected());
		assertNotEquals(location.getCurrentTextColor(), camera.getCurrentTextColor());

		list.findViewById(R.id.ll_location).performClick();
		Activity detail = next(list, PermissionDetailActivity.class);
		// The detail screen's intent carries the PermissionItem as a serializable extra, with the
		// granted flag taken from the list.
		assertTrue(((PermissionItem) detail.getIntent().getSerializableExtra("permission_detail")).isGranted());
		assertEquals("允许访问位置信息", text(detail, R.id.tv_permission_title));
	}

	@Test
	public void permissionDetailOpensTheSystemSettingsAndClosesTheList() {
		shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		Activity list = Robolectric.buildActivity(SystemPermissionManageActivity.class).setup().get();
		list.findViewById(R.id.ll_camera).performClick();
		Activity detail = next(list, PermissionDetailActivity.class);
		assertEquals("未允许使用相机", text(detail, R.id.tv_permission_title));
		assertEquals(app.getString(R.string.txt_permission_camera_desc), text(detail, R.id.tv_permission_desc));
		assertEquals(app.getString(R.string.txt_manage_permission_camera_desc), text(detail, R.id.tv_manage_desc));
		// Checks the icon by the resource its drawable was made from.
		assertEquals(R.mipmap.icon_permission_camera, shadowOf(((ImageView) detail.findViewById(R.id.iv_permission_icon)).getDrawable()).getCreatedFromResId());

		detail.findViewById(R.id.btn_open_settings).performClick();
		Intent settings = shadowOf(detail).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertTrue(detail.isFinishing());
		// Opening the system settings finishes the permission list as well as the detail screen.
		assertTrue(list.isFinishing());
	}

	/** The screen the activity started last, built from its intent. */
	private static Activity next(Activity from, Class<? extends Activity> screen) {
		// Built from the recorded intent, the new screen gets the extras the old one put in, which
		// the permission tests read back.
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	private static void back(Activity activity) {
		// The screens share this title-bar id for their back button.
		activity.findViewById(R.id.leftimageview_layout).performClick();
	}

	private static void signIn(String mobile) throws Exception {
		// Uses the fixed password register gives every account; the token is read from retData.
		JSONObject data = post("/user/userLogin", "mobile=" + mobile + "&password=123456", null).getJSONObject("retData");
		User user = new User();
		user.setPhone(mobile);
		user.setToken(data.getString("token"));
		User.setCurrentUser(user);
	}

	/** A new account on the backend stand-in (captcha, SMS code, check, register), so that cancelling it spares the seed user. */
	private static String register() throws Exception {
		String mobile = newMobile();
		HttpURLConnection graph = open("/user/getGraphCode", "", null);
		// Reading the body sends the request, so the cookie header can be read after it.
		graph.getInputStream().close();
		// Keeps only the name=value part of the cookie; the value after '=' is what the captcha is
		// logged under.
		String cookie = graph.getHeaderField("Set-Cookie").split(";")[0];
		String captcha = loggedCode("captcha " + cookie.substring(cookie.indexOf('=') + 1) + " ");
		// Only the SMS step sends the captcha session's cookie; later steps need none.
		post("/user/sendSms", "mobile=" + mobile + "&code=" + captcha + "&type=0&kind=1", cookie);
		post("/user/checkCode", "mobile=" + mobile + "&code=" + loggedCode("sms " + mobile + " ") + "&kind=1", null);
		post("/user/userRegister", "mobile=" + mobile + "&password=123456&nickname=test", null);
		return mobile;
	}

	private static JSONObject post(String path, String form, String cookie) throws Exception {
		// Reads the whole body as UTF-8 JSON; a body that is not a JSON object throws
		// JSONException.
		return new JSONObject(new String(open(path, form, cookie).getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	private static HttpURLConnection open(String path, String form, String cookie) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL("https://app.example" + path).openConnection();
		// Writing output turns the request into a POST, even for the empty form of the captcha
		// step.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (cookie != null) {
			connection.setRequestProperty("Cookie", cookie);
		}
		try (OutputStream out = connection.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Returned unread, so callers can take headers or the body.
		return connection;
	}
}
