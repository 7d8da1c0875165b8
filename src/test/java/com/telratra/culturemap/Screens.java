/*
 * Static helpers shared by the job tests: opening screens and destroying them afterwards, reading
 * the intents screens start, tapping, calling the page bridge, drawing a window to PNG and
 * sampling its pixels, faking a camera photo, reaching into the app's Volley queue, reading codes
 * from the server log and going through the register and login screens. The only shared state is
 * OPENED, which open() fills and closeScreens() empties, so each test must end with closeScreens.
 * Helpers that act on the UI mostly idle the main Looper afterwards, so posted work has run before
 * the caller asserts; type and click do not, and their callers wait with Await.until.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Await.awaitNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.RegisterNameActivity;
import com.telratra.culturemap.mvc.controller.RegisterPhoneActivity;
import com.telratra.culturemap.mvc.controller.SelectPictureActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsPhotoActivity;
import com.telratra.culturemap.util.SharedPreferencesSave;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/** What the jobs' tests share: screens opened and closed, taps, texts, list rows, the page bridge, signing in. */
final class Screens {

	/**
	 * The seed user's mobile and password, used by signIn.
	 */
	static final String SEED_MOBILE = "13800000000", SEED_PASSWORD = "123456";

	/**
	 * Controllers of every screen opened since the last closeScreens, in opening order.
	 */
	private static final List<ActivityController<?>> OPENED = new ArrayList<>();

	private Screens() {
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and becoming
		// visible, so its views are laid out on return.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		OPENED.add(c);
		return c.get();
	}

	/**
	 * Destroys the screens opened: their requests are cancelled, so no answer reaches the next test, and the tab
	 * fragments (singletons) leave the test's HomeActivity.
	 */
	static void closeScreens() {
		// Destroying runs each screen's teardown; clearing lets the next test start with none
		// recorded.
		OPENED.forEach(ActivityController::destroy);
		OPENED.clear();
	}

	/** The intent the activity started last, which must open this screen. */
	static Intent started(Activity from, Class<?> cls) {
		// Each call takes one intent from the shadow's record, so a screen asked for twice needs
		// two starts.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	static void tap(View v) {
		v.performClick();
		// Idling runs the work the click posted, such as fragment switches or started activities.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		// Unlike tap, no idle follows; callers wait for the outcome with Await.until.
		a.findViewById(id).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What a page's script does: window.fragmentIntentOperate.getJSParams(name, params). */
	static void js(WebView web, String name, String params) {
		// The bridge object the activity registered under this name; getJSParams is found and
		// invoked by reflection.
		Object bridge = shadowOf(web).getJavascriptInterface("fragmentIntentOperate");
		try {
			Method m = bridge.getClass().getMethod("getJSParams", String.class, String.class);
			// setAccessible lets the call through even when the bridge's class is not public.
			m.setAccessible(true);
			m.invoke(bridge, name, params);
		} catch (ReflectiveOperationException e) {
			// Any reflection failure fails the test.
			throw new AssertionError(e);
		}
		// Idling lets screens the bridge starts or UI work it posts happen before the caller
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the gallery the activity started last: it shows these many pictures and counts the first. */
	static void gallery(Activity from, int pictures) {
		Activity gallery = open(SpecialEventDetailsPhotoActivity.class, started(from, SpecialEventDetailsPhotoActivity.class));
		// The counter reads "1/N" for the first of N pictures.
		assertEquals("1/" + pictures, text(gallery, R.id.imageindex_textview));
		assertEquals(pictures, ((ViewPager) gallery.findViewById(R.id.vpEventPhoto)).getAdapter().getCount());
	}

	/** Draws the screen's window into target/screens/NAME.png, as the start command does, and reads that PNG back. */
	static Bitmap png(Activity a, String name) throws IOException {
		// Idling first finishes pending layout, so the window has its size before it is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View window = a.getWindow().getDecorView();
		// The bitmap matches the decor view, whose origin is the window's, so window coordinates
		// index it directly.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The path is relative to the test's working directory; mkdirs makes the folder when
		// missing.
		File file = new File("target/screens", name + ".png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Reading the file back gives the pixels exactly as the PNG stores them.
		return BitmapFactory.decodeFile(file.getPath());
	}

	/** The colour the PNG shows a quarter into the view, half way down. */
	static int colour(Bitmap png, View v) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		// The view's window position plus a quarter of its width and half its height: a 24x24 view
		// at (40, 300) is sampled at (46, 312).
		return png.getPixel(at[0] + v.getWidth() / 4, at[1] + v.getHeight() / 2);
	}

	/**
	 * Takes a photo in the picker: taps its camera button and answers as the camera would, having written a 1600x1200
	 * JPEG, its EXIF turned 90 degrees, to the file the request names. Gives the path the picker hands back.
	 */
	@SuppressWarnings("unchecked")
	static String takePhoto(SelectPictureActivity picker) throws IOException {
		// The camera button starts the capture for a result; that request carries the output URI
		// to write.
		tap(picker.findViewById(R.id.btn_camera));
		Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File shot = File.createTempFile("shot", ".jpg");
		// The JPEG is written to a temp file, then copied to the URI the request named.
		jpeg(shot, 1600, 1200, ExifInterface.ORIENTATION_ROTATE_90);
		try (OutputStream out = picker.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(shot.toPath(), out);
		}
		// Delivers RESULT_OK to the picker as the camera would; the picker must then finish with
		// result code 100.
		shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
		assertTrue(picker.isFinishing());
		assertEquals(100, shadowOf(picker).getResultCode());
		// The chosen paths come back as a serializable list; the first is the photo.
		return ((List<String>) shadowOf(picker).getResultIntent().getSerializableExtra("intent_selected_picture")).get(0);
	}

	/** Writes a solid blue JPEG of this size to the file, its EXIF giving this orientation. */
	static void jpeg(File file, int width, int height, int orientation) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// A single solid colour fills the picture.
		bitmap.eraseColor(0xff3366cc);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The orientation is set afterwards through ExifInterface, since compress writes no EXIF.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	/** The width and height of the picture at this URL (file:// for a picture on the device). */
	static int[] size(String url) throws IOException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Only the header is decoded, so no pixels are loaded; outWidth and outHeight stay -1 if
		// it cannot be decoded.
		bounds.inJustDecodeBounds = true;
		try (InputStream in = new URL(url).openStream()) {
			BitmapFactory.decodeStream(in, null, bounds);
		}
		return new int[] {bounds.outWidth, bounds.outHeight};
	}

	/** The rows the adapter shows, without the pull labels (the list's header and footer rows). */
	static int rows(ListView list) {
		// No adapter counts as no rows; otherwise the pull rows are taken off, e.g. 17 - 1 - 1 =
		// 15.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static View row(ListView list, int position) {
		// A null convertView makes the adapter build a fresh row, not the one on screen, so it has
		// no window position.
		return list.getAdapter().getView(position, null, list);
	}

	static void scrollToEnd(ListView list) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Selects the last row before the footer: with a count of 17 and one footer, position 15.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** The app's request queue: stopped, it holds the requests sent, as a slow network would, until it starts again. */
	static RequestQueue requests() {
		// The queue comes from RequestManager's private static getter.
		return ReflectionHelpers.callStaticMethod(RequestManager.class, "getRequestQueue");
	}

	/** The request the stopped queue holds whose URL has this part, cancelled: its answer is left to the test. */
	static Request<?> held(RequestQueue requests, String part) {
		Request<?> found = null;
		// mCurrentRequests holds requests added and not yet finished; the last one whose URL has
		// the part wins.
		for (Request<?> request : ReflectionHelpers.<Set<Request<?>>>getField(requests, "mCurrentRequests")) {
			found = request.getUrl().contains(part) ? request : found;
		}
		// A cancelled request is not delivered when the queue starts again; with no match, found
		// is null and the call throws, failing the test.
		found.cancel();
		return found;
	}

	static SharedPreferencesSave prefs() {
		return CultureMapApplication.getInstance().sharedPreferencesSave;
	}

	/** The last code the stand-in logged under this prefix ("captcha <session> " or "sms <mobile> "). */
	static String loggedCode(String prefix) {
		String code = null;
		try {
			// The whole log is read on each call and the last matching line wins, so the latest
			// code is returned; null when none matches.
			for (String line : Files.readAllLines(Paths.get(System.getProperty("backend.log")))) {
				code = line.startsWith(prefix) ? line.substring(prefix.length()) : code;
			}
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
		return code;
	}

	static String captcha() {
		// Takes the text after the first '=' of the session cookie, up to any second one, as the
		// session in the log prefix.
		return loggedCode("captcha " + CultureMapApplication.sessionCookie.split("=")[1] + " ");
	}

	static String newMobile() {
		// 10000000 plus a value below 90000000 always has eight digits, giving an eleven-digit
		// number starting 139 that differs from run to run.
		return "139" + (10000000 + new Random().nextInt(90000000));
	}

	/** The SMS step of a phone screen: types the captcha, asks for the code, and once the next captcha has come types the code in. */
	static void smsStep(Activity a, String mobile) {
		// The captcha is read from the log only after its image has arrived, so the code typed is
		// for the image shown.
		Await.until(() -> ((ImageView) a.findViewById(R.id.getimagecode)).getDrawable() != null);
		type(a, R.id.phonenumber_edittext, mobile);
		type(a, R.id.imagecode_edittext, captcha());
		click(a, R.id.getverifycode);
		// The disabled button shows the code request was sent; the cleared captcha field shows the
		// next captcha has come.
		Await.until(() -> !a.findViewById(R.id.getverifycode).isEnabled());
		Await.until(() -> text(a, R.id.imagecode_edittext).isEmpty());
		// The SMS code is then read from the log line for this mobile.
		type(a, R.id.verifycode_edittext, loggedCode("sms " + mobile + " "));
	}

	/** Registers a new user through the two register screens; returns the self-centre intent. */
	static Intent register(String mobile, String password) {
		RegisterPhoneActivity phone = open(RegisterPhoneActivity.class, new Intent().putExtra("pageType", 0));
		smsStep(phone, mobile);
		click(phone, R.id.nextbutton);
		// awaitNext waits for the intent the phone screen starts and opens the name screen from
		// it.
		RegisterNameActivity name = open(RegisterNameActivity.class, awaitNext(phone));
		type(name, R.id.nickname_edittext, "新用户");
		type(name, R.id.newpassword_edittext, password);
		type(name, R.id.confirmpassword_edittext, password);
		click(name, R.id.registerbutton);
		return awaitNext(name);
	}

	/** Logs in from a login screen opened with this intent; returns that screen. */
	static LoginActivity login(Intent intent, String mobile, String password) {
		LoginActivity login = open(LoginActivity.class, intent);
		type(login, R.id.username_edittext, mobile);
		type(login, R.id.userpassword_edittext, password);
		click(login, R.id.loginbutton);
		return login;
	}

	/** The seed user signs in on the login screen this intent opens; gives the screen it opens next. */
	static Intent signIn(Intent toLogin) {
		return awaitNext(login(toLogin, SEED_MOBILE, SEED_PASSWORD));
	}
}
