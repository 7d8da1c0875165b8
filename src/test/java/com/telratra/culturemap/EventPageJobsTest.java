/*
 * Exercises the event details page and the screens it reaches: sharing, web bridge calls, the
 * sign-in round trip, commenting with photos, the photo gallery and the map. The web view is
 * driven through js, which calls a bridge method with a query-string argument. started returns the
 * intent the page started for an expected class, and a test builds that screen from it when it
 * needs to. Sign-in comes from signIn with the seed account. Photo tests write JPEGs with a chosen
 * EXIF orientation, pass intents through a parcel as Android would, and compare the sizes written
 * or sent.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Screens.SEED_MOBILE;
import static com.telratra.culturemap.Screens.SEED_PASSWORD;
import static com.telratra.culturemap.Screens.click;
import static com.telratra.culturemap.Screens.jpeg;
import static com.telratra.culturemap.Screens.js;
import static com.telratra.culturemap.Screens.loggedCode;
import static com.telratra.culturemap.Screens.size;
import static com.telratra.culturemap.Screens.takePhoto;
import static com.telratra.culturemap.Screens.started;
import static com.telratra.culturemap.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.amap.api.maps.MapView;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.AMapActivity;
import com.telratra.culturemap.mvc.controller.CommentPhotoActivity;
import com.telratra.culturemap.mvc.controller.CommentWebViewActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.PavilionDetailsActivity;
import com.telratra.culturemap.mvc.controller.PavilionSearchActivity;
import com.telratra.culturemap.mvc.controller.SelectPictureActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventCommentActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsPhotoActivity;
import com.telratra.culturemap.mvc.controller.WebViewActivity;
import com.telratra.culturemap.widget.TouchImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

/** Issue 10 jobs 7 to 10: the event page, its share and bridge, commenting with photos, the gallery, the map. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventPageJobsTest {

	/**
	 * Event 101's image address: it is passed in as specialEventImage and must come back unchanged
	 * after login.
	 */
	private static final String IMAGE = "https://app.example/images/event-101.png";

	@Test
	public void eventPageLoadsWithTheTokenSharesAndItsBridgeOpensScreens() throws Exception {
		// Signing in first means the page adds the new token to the address it loads.
		String token = signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
		SpecialEventDetailsActivity page = eventPage();
		WebView web = (WebView) page.findViewById(R.id.specialeventdetails_webview);
		assertEquals("https://culturemap.example/mobile/#/act/detail/?id=101&token=" + token, shadowOf(web).getLastLoadedUrl());
		// A link away from the page is overridden, returning true, and handed to a new screen
		// whose data is that address.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
		assertEquals("https://elsewhere.example/", shadowOf(page).getNextStartedActivity().getDataString());

		// share: the board, then a platform's result (issue 7: a share reports back)
		page.findViewById(R.id.specialeventcomment_imageview).performClick();
		// Item 5 of the share board produces the toast checked next. The share intent arrives
		// wrapped in a chooser, so the text is read from its EXTRA_INTENT.
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(5);
		assertEquals("收藏成功啦", ShadowToast.getTextOfLatestToast());
		Intent sent = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/act/detail/?id=101&share=1"));
		page.findViewById(R.id.specialeventcomment_imageview).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
		assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast());
		// Removing this share intent from the queue keeps it from being mistaken for the first
		// bridge screen below.
		shadowOf(page).getNextStartedActivity();

		// Each bridge call must start one particular screen; the extras checked are the ones that
		// screen is given.
		js(web, "place_list", "type=1&stage=2");
		Intent next = started(page, PavilionSearchActivity.class);
		assertEquals(203, next.getIntExtra("fromType", 0));
		assertEquals("type=1&stage=2", next.getStringExtra("intentParams"));
		js(web, "jumWebview", "/place/detail/?id=8");
		assertEquals("8", started(page, PavilionDetailsActivity.class).getStringExtra("placeId"));
		js(web, "jumWebview", "/act/order/?id=101");
		assertEquals("活动报名", started(page, WebViewActivity.class).getStringExtra("webviewName"));
		js(web, "jumWebview", "/act/comment/list/?id=101");
		assertEquals("101", started(page, CommentWebViewActivity.class).getStringExtra("activeId"));
		js(web, "act_comment_add", "k=101");
		assertEquals("101", started(page, SpecialEventCommentActivity.class).getStringExtra("activeId"));

		// job 10: the map call opens the map at that point
		js(web, "map", "address=北京市东城区文化路1号&longitude=116.41&latitude=39.91");
		// The map screen is built from the started intent, and its MapView text must hold the
		// address and both coordinates.
		AMapActivity map = Robolectric.buildActivity(AMapActivity.class, started(page, AMapActivity.class)).setup().get();
		String shown = ((MapView) map.findViewById(R.id.map)).getText().toString();
		assertTrue(shown, shown.contains("北京市东城区文化路1号") && shown.contains("116.41") && shown.contains("39.91"));
	}

	@Test
	public void eventPageBridgeOpensNothingForAnUnknownPageOrAMapWithoutItsPoint() throws Exception {
		SpecialEventDetailsActivity page = eventPage();
		WebView web = (WebView) page.findViewById(R.id.specialeventdetails_webview);
		js(web, "jumWebview", "");
		js(web, "jumWebview", "/act/gift/?id=101");
		js(web, "map", "address=北京市东城区文化路1号");
		js(web, "map", "address=北京市东城区文化路1号&longitude=&latitude=39.91");
		// One null after all four calls shows that none of them queued an intent: an empty path,
		// an unknown path, a map call without coordinates and one with an empty longitude.
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void loginFromTheEventPageComesBackWithTheShareImage() throws Exception {
		SpecialEventDetailsActivity page = eventPage();
		WebView web = (WebView) page.findViewById(R.id.specialeventdetails_webview);
		// With no signed-in user, the token parameter is left empty.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("?id=101&token="));
		js(web, "login", "");
		Intent toLogin = started(page, LoginActivity.class);
		assertEquals(2, toLogin.getIntExtra("loginType", 0));
		// The page finishes when login starts, so the way back is a new event page started from
		// the login screen.
		assertTrue(page.isFinishing());

		// back from login returns to the event, with its image
		LoginActivity back = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		// Backing out of login must still reopen the event with the image address it was given.
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(IMAGE, started(back, SpecialEventDetailsActivity.class).getStringExtra("specialEventImage"));

		// A second login screen, built from the same intent, now signs in; it reopens event 101
		// with its image, and the reopened page loads with the new token.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		String token = signIn(login);
		Intent again = started(login, SpecialEventDetailsActivity.class);
		assertEquals("101", again.getStringExtra("activeId"));
		assertEquals(IMAGE, again.getStringExtra("specialEventImage"));
		SpecialEventDetailsActivity reopened = Robolectric.buildActivity(SpecialEventDetailsActivity.class, again).setup().get();
		assertTrue(shadowOf((WebView) reopened.findViewById(R.id.specialeventdetails_webview)).getLastLoadedUrl().endsWith("&token=" + token));
	}

	@Test
	public void commentOnAnEventWithPhotos() throws Exception {
		// sign-in gate
		Activity gate = Robolectric.buildActivity(SpecialEventCommentActivity.class, commentIntent()).setup().get();
		Intent toLogin = started(gate, LoginActivity.class);
		assertEquals(6, toLogin.getIntExtra("loginType", 0));
		assertEquals("101", toLogin.getStringExtra("activeId"));
		// Without a user the comment screen starts login with loginType 6 and the event id, and
		// closes itself.
		assertTrue(gate.isFinishing());

		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
		SpecialEventCommentActivity comment = Robolectric.buildActivity(SpecialEventCommentActivity.class, commentIntent()).setup().get();
		GridView grid = (GridView) comment.findViewById(R.id.uploadimage_gridview);
		EditText input = (EditText) comment.findViewById(R.id.commentinput_edittext);
		View submit = comment.findViewById(R.id.submitcomment_textview);
		submit.performClick();
		assertEquals("请填写评价", ShadowToast.getTextOfLatestToast());
		input.setText("太短了 不够十个字");
		submit.performClick();
		// Empty text is refused first, then a short text, each with its own toast and with nothing
		// submitted.
		assertEquals("评价内容少于十个字", ShadowToast.getTextOfLatestToast());

		// a photo from the album: left as it is, uploaded upright (its EXIF said rotated), shown
		Intent picker = tapCell(comment, grid, 0);
		assertEquals(SelectPictureActivity.class.getName(), picker.getComponent().getClassName());
		// Cell 0 is the add cell while there are no photos, and it opens the picker allowing 9
		// pictures.
		assertEquals(9, picker.getExtras().getInt("intent_max_num"));
		// a tiny picture picked with it is refused: not written back, not uploaded, not shown
		String tiny = picture("tiny", ExifInterface.ORIENTATION_NORMAL, 24, 24);
		byte[] tinyBytes = Files.readAllBytes(Paths.get(tiny));
		String photo = picture("rotated", ExifInterface.ORIENTATION_ROTATE_90, 80, 40);
		byte[] photoBytes = Files.readAllBytes(Paths.get(photo));
		// A 24x24 picture and an 80x40 one marked rotate-90 are picked together.
		pick(comment, picker, tiny, photo);
		assertEquals("请选择清晰的图片上传", ShadowToast.getTextOfLatestToast());
		// The refused file's bytes on disk are unchanged.
		assertArrayEquals(tinyBytes, Files.readAllBytes(Paths.get(tiny)));
		// 2 cells: the one accepted photo plus the add cell.
		Await.until(() -> grid.getAdapter().getCount() == 2);
		assertArrayEquals(photoBytes, Files.readAllBytes(Paths.get(photo)));
		// With one photo the add cell moves to position 1 and allows 9 − 1 = 8 more.
		assertEquals(8, tapCell(comment, grid, 1).getExtras().getInt("intent_max_num"));

		// a tapped photo opens CommentPhotoActivity, which deletes it
		Intent view = tapCell(comment, grid, 0);
		assertTrue(view.getStringArrayListExtra("mImageUrlList").get(0).startsWith("https://app.example/upload/"));
		int[] written = size(view.getStringArrayListExtra("mImageUrlList").get(0));
		// The upload is taller than it is wide, so the 80x40 picture was turned to 40x80 by its
		// rotate-90 EXIF.
		assertTrue(written[0] + "x" + written[1], written[0] < written[1]);
		ActivityController<CommentPhotoActivity> photoScreen = Robolectric.buildActivity(CommentPhotoActivity.class, view).setup();
		CommentPhotoActivity photos = photoScreen.get();
		photos.findViewById(R.id.imagedelete_imageview).performClick();
		// idle lets the delete confirmation appear before it is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		photos.findViewById(R.id.confirm_delete_textview).performClick();
		assertTrue(photos.isFinishing());
		// The result is parcelled before being handed back, so the comment screen receives copies
		// and not the photo screen's own lists.
		shadowOf(comment).receiveResult(view, shadowOf(photos).getResultCode(), parcelled(shadowOf(photos).getResultIntent()));
		photoScreen.pause().stop().destroy();
		// Only the add cell is left after the delete.
		assertEquals(1, grid.getAdapter().getCount());

		// nine photos: the tenth is not offered
		String[] nine = new String[9];
		for (int i = 0; i < 9; i++) {
			nine[i] = picture("p" + i, ExifInterface.ORIENTATION_NORMAL, 80, 40);
		}
		pick(comment, tapCell(comment, grid, 0), nine);
		// Nine pictures plus the add cell make 10 cells.
		Await.until(() -> grid.getAdapter().getCount() == 10);
		// Cell 9 is the add cell, and with nine photos it hides its image, so no tenth can be
		// added.
		assertEquals(View.GONE, grid.getAdapter().getView(9, null, grid).findViewById(R.id.child_iv).getVisibility());

		input.setText("书法课很有意思，老师讲得清楚");
		submit.performClick();
		Await.until(() -> comment.isFinishing());
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		Intent list = started(comment, CommentWebViewActivity.class);
		assertEquals(206, list.getIntExtra("fromType", 0));
		// A long enough text submits; the screen finishes and opens the comment list with fromType
		// 206 for event 101.
		assertEquals("101", list.getStringExtra("activeId"));
	}

	@Test
	public void anUpsideDownAlbumPhotoIsUploadedTurnedRoundNotSideways() throws Exception {
		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
		SpecialEventCommentActivity comment = Robolectric.buildActivity(SpecialEventCommentActivity.class, commentIntent()).setup().get();
		GridView grid = (GridView) comment.findViewById(R.id.uploadimage_gridview);
		pick(comment, tapCell(comment, grid, 0), picture("upside-down", ExifInterface.ORIENTATION_ROTATE_180, 80, 40));
		Await.until(() -> grid.getAdapter().getCount() == 2);
		// ROTATE_180 keeps the 80x40 shape: a half turn swaps no sides, so the upload stays wide.
		assertArrayEquals(new int[] {80, 40}, size(tapCell(comment, grid, 0).getStringArrayListExtra("mImageUrlList").get(0)));
	}

	@Test
	public void aPhotoTakenInThePickerIsTurnedUploadedShownAndSentWithTheEventComment() throws Exception {
		signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
		SpecialEventCommentActivity comment = Robolectric.buildActivity(SpecialEventCommentActivity.class, commentIntent()).setup().get();
		GridView grid = (GridView) comment.findViewById(R.id.uploadimage_gridview);
		Intent toPicker = tapCell(comment, grid, 0);
		SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, toPicker).setup().get();
		String photo = takePhoto(picker);
		// The picker's own result is handed over unparcelled here.
		shadowOf(comment).receiveResult(toPicker, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		Await.until(() -> grid.getAdapter().getCount() == 2);
		// the comment screen leaves the photo as taken, and shows and uploads a sixteenth of it, turned as its EXIF says
		assertArrayEquals(new int[] {1600, 1200}, size("file://" + photo));
		assertEquals(75, ((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_iv)).getDrawable().getIntrinsicWidth());

		((EditText) comment.findViewById(R.id.commentinput_edittext)).setText("现场拍的照片，课堂气氛很好");
		comment.findViewById(R.id.submitcomment_textview).performClick();
		Await.until(comment::isFinishing);
		// The logged text after the comment marker for the seed mobile parses as a JSON array of
		// the sent image addresses, one here.
		JSONArray sent = new JSONArray(loggedCode("comment " + SEED_MOBILE + " "));
		assertEquals(1, sent.length());
		assertArrayEquals(new int[] {75, 100}, size(sent.getString(0)));
	}

	@Test
	public void galleryCountsSwipesZoomsAndMarksAFailedImage() throws Exception {
		SpecialEventDetailsActivity page = eventPage();
		WebView web = (WebView) page.findViewById(R.id.specialeventdetails_webview);
		// Four entries: two images, one that is not a photo and is dropped, and one missing image,
		// so the counter counts out of 3.
		js(web, "gallery", IMAGE + "?url=1," + IMAGE + "?url=2,not-a-photo,https://app.example/images/missing.jpg?url=3");
		Intent photos = started(page, SpecialEventDetailsPhotoActivity.class);
		Activity gallery = Robolectric.buildActivity(SpecialEventDetailsPhotoActivity.class, photos).setup().get();
		TextView counter = (TextView) gallery.findViewById(R.id.imageindex_textview);
		ViewPager pager = (ViewPager) gallery.findViewById(R.id.vpEventPhoto);
		assertEquals("1/3", counter.getText().toString());

		// each page the pager makes goes in front of the ones before: page 1, then page 0
		TouchImageView image = (TouchImageView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.image);
		// A drawable and a laid-out width are both needed before the matrix scale means anything.
		Await.until(() -> image.getDrawable() != null && image.getWidth() > 0);
		float fitted = scale(image);
		pinch(image);
		// The pinch must raise the x scale of the image matrix above the fitted value.
		assertTrue(scale(image) > fitted);

		// page 2, made when page 1 shows, goes in front of them all
		pager.setCurrentItem(1);
		assertEquals("2/3", counter.getText().toString());
		// Page 2 is the missing image; once it is made as child 0, its no-data layout must show
		// and its image must be hidden.
		Await.until(() -> pager.getChildAt(0).findViewById(R.id.linearNoData).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.image).getVisibility());
	}

	// ---- helpers

	private static SpecialEventDetailsActivity eventPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialEventDetailsActivity.class)
				.putExtra("specialEventName", "青少年书法体验课").putExtra("activeId", "101").putExtra("specialEventImage", IMAGE);
		// Each call builds a fresh, fully set-up details page for event 101 with no signed-in
		// state of its own.
		return Robolectric.buildActivity(SpecialEventDetailsActivity.class, intent).setup().get();
	}

	private static Intent commentIntent() {
		return new Intent().putExtra("specialEventName", "青少年书法体验课").putExtra("activeId", "101");
	}

	/** Logs the seed user in on a login screen; returns the new token. */
	private static String signIn(LoginActivity login) {
		type(login, R.id.username_edittext, SEED_MOBILE);
		type(login, R.id.userpassword_edittext, SEED_PASSWORD);
		click(login, R.id.loginbutton);
		// The login answer comes back asynchronously, so the wait lasts until User reports a
		// signed-in user before the token is read.
		Await.until(User::isLogin);
		return User.getCurrentUser().getToken();
	}

	/**
	 * The intent a screen starts, as Android hands it on: parcelled when started (Robolectric alone would hand
	 * the started screen the very lists the comment screen keeps).
	 */
	private static Intent parcelledStart(Runnable start) {
		// A one-element array holds the result because the anonymous monitor can only capture
		// effectively final locals.
		Intent[] started = new Intent[1];
		Instrumentation.ActivityMonitor monitor = new Instrumentation.ActivityMonitor() {
			@Override
			public Instrumentation.ActivityResult onStartActivity(Intent intent) {
				started[0] = parcelled(intent);
				// Returning null lets the start go on as normal, so the activity's started queue
				// still receives the plain intent.
				return null;
			}
		};
		InstrumentationRegistry.getInstrumentation().addMonitor(monitor);
		start.run();
		// The monitor is removed right after this one start, so later starts are not copied.
		InstrumentationRegistry.getInstrumentation().removeMonitor(monitor);
		return started[0];
	}

	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinding to position 0 makes createFromParcel read from the start; without it the read
		// would begin past the written data.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Taps a cell of the photo grid; returns the screen it asks for. */
	private static Intent tapCell(Activity comment, GridView grid, int position) {
		Intent asked = parcelledStart(() -> grid.getAdapter().getView(position, null, grid).findViewById(R.id.child_iv).performClick());
		// The plain intent is dropped from the queue so that a later started or
		// getNextStartedActivity call does not see it.
		shadowOf(comment).getNextStartedActivity();
		return asked;
	}

	/** The picker hands back album pictures (resultCode 101). */
	private static void pick(Activity comment, Intent picker, String... paths) {
		// The list is copied into an ArrayList because putExtra takes a string list only as an
		// ArrayList.
		ArrayList<String> chosen = new ArrayList<String>(java.util.Arrays.asList(paths));
		shadowOf(comment).receiveResult(picker, 101, new Intent().putExtra("intent_selected_picture", chosen));
	}

	/** A JPEG of this size whose EXIF gives this orientation. */
	private static String picture(String name, int orientation, int width, int height) throws Exception {
		// The file goes in the app's cache directory, and a name used again overwrites the earlier
		// file.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		jpeg(file, width, height, orientation);
		return file.getPath();
	}

	private static float scale(TouchImageView image) {
		float[] values = new float[9];
		image.getImageMatrix().getValues(values);
		// MSCALE_X is the matrix's horizontal scale; comparing it before and after a gesture shows
		// a zoom.
		return values[Matrix.MSCALE_X];
	}

	/** Two fingers spread apart over the image. */
	private static void pinch(View view) {
		long t = SystemClock.uptimeMillis();
		// Fingers start 20 px either side of the centre and move 25 px further out on each of five
		// moves, ending at cx ± 145, so the gap goes from 40 px to 290 px.
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, cx - 20, cy, cx - 20, cy, 1));
		// The pointer index is packed into the action with ACTION_POINTER_INDEX_SHIFT, so this
		// down, and the later up, name pointer 1, the second finger.
		view.dispatchTouchEvent(touch(t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy, 2));
		for (int i = 1; i <= 5; i++) {
			view.dispatchTouchEvent(touch(t + 10 + 20 * i, MotionEvent.ACTION_MOVE, cx - 20 - 25 * i, cy, cx + 20 + 25 * i, cy, 2));
		}
		view.dispatchTouchEvent(touch(t + 200, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 145, cy, cx + 145, cy, 2));
		// The final up carries only pointer 0, since the second finger has already lifted.
		view.dispatchTouchEvent(touch(t + 210, MotionEvent.ACTION_UP, cx - 145, cy, cx - 145, cy, 1));
	}

	private static MotionEvent touch(long time, int action, float x0, float y0, float x1, float y1, int pointers) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		// Only the first pointers entries are used, so a one-pointer event ignores the second
		// point.
		float[][] at = { { x0, y0 }, { x1, y1 } };
		for (int i = 0; i < pointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = at[i][0];
			coords[i].y = at[i][1];
			coords[i].pressure = 1;
			coords[i].size = 1;
		}
		// Down time and event time are both set to time; the remaining arguments give zero meta
		// and button state, precision 1 and zero device, edge flags, source and flags.
		return MotionEvent.obtain(time, time, action, pointers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}
}
