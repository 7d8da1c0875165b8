/*
 * Robolectric tests of commenting on a place and of the comment list pages. A fake MediaStore
 * provider lists JPEGs written by the test, and SelectPictureActivity picks from it or from its
 * camera. The comment screen then copies, shrinks, turns (as EXIF says) and uploads each photo
 * before the photo appears in its grid. The photo viewer can delete uploads, and submitting checks
 * the stars and the text length before opening the comment list page. Opening the comment screen
 * signed out always goes through login first, and tests that read pixel sizes or colours run in
 * native graphics mode.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Screens.SEED_MOBILE;
import static com.telratra.culturemap.Screens.colour;
import static com.telratra.culturemap.Screens.gallery;
import static com.telratra.culturemap.Screens.jpeg;
import static com.telratra.culturemap.Screens.js;
import static com.telratra.culturemap.Screens.loggedCode;
import static com.telratra.culturemap.Screens.open;
import static com.telratra.culturemap.Screens.png;
import static com.telratra.culturemap.Screens.signIn;
import static com.telratra.culturemap.Screens.size;
import static com.telratra.culturemap.Screens.started;
import static com.telratra.culturemap.Screens.takePhoto;
import static com.telratra.culturemap.Screens.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.telratra.culturemap.mvc.controller.CommentPhotoActivity;
import com.telratra.culturemap.mvc.controller.CommentWebViewActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.PavilionCommentActivity;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.SelectPictureActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventCommentActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** Issue 10, jobs 4 and 5, and issue 5's picker: commenting on a place with photos, the comment list. */
@RunWith(RobolectricTestRunner.class)
public class PlaceCommentJobsTest {

	@After
	public void closeScreens() {
		// Finishes every screen opened, so none carries into the next test.
		Screens.closeScreens();
	}

	/** JPEG files of the given widths and heights in the device's DCIM folder, which MediaStore then lists. */
	private static List<String> pictures(int... sizes) throws Exception {
		// sizes holds width and height pairs, so i steps by two and the files are named p0, p2,
		// and so on; each is written with normal orientation, and tests change the EXIF tag
		// afterwards where they need it.
		File dir = new File(CultureMapApplication.getInstance().getExternalFilesDir(null), "DCIM");
		dir.mkdirs();
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < sizes.length; i += 2) {
			File f = new File(dir, "p" + i + ".jpg");
			jpeg(f, sizes[i], sizes[i + 1], ExifInterface.ORIENTATION_NORMAL);
			paths.add(f.getPath());
		}
		// Registers Media under the MediaStore authority, so any MediaStore query in the app
		// returns these paths; each call replaces the list.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY).paths = paths;
		return paths;
	}

	/** The device's media store, as the picker asks it: the paths of the pictures written here. */
	public static class Media extends ContentProvider {
		/**
		 * Set by pictures() once the provider is registered; query reads it, so it must be set
		 * before a picker opens.
		 */
		List<String> paths;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Each row has only a path, and MatrixCursor rejects a row whose length differs from
			// the column count, so the caller's projection must have exactly one column.
			MatrixCursor rows = new MatrixCursor(projection);
			for (String path : paths) {
				rows.addRow(new Object[] {path});
			}
			return rows;
		}

		@Override
		public boolean onCreate() {
			// Returning true marks the provider as loaded; the other operations are no-ops.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The place comment screen as the place page opens it: signed out, it sends the user to log in first. */
	private PavilionCommentActivity commentOnPlaceOne() {
		// Extras as the place page sends them: the place's name and its id "1".
		Intent toComment = new Intent(CultureMapApplication.getInstance(), PavilionCommentActivity.class);
		PavilionCommentActivity gate = open(PavilionCommentActivity.class, toComment.putExtra("pavilionName", "首都博物馆").putExtra("placeId", "1"));
		Intent toLogin = started(gate, LoginActivity.class);
		// loginType 5 makes the login screen return to the place comment screen.
		assertEquals(5, toLogin.getIntExtra("loginType", 0));
		assertTrue(gate.isFinishing());
		Intent back = signIn(toLogin);
		// The returning intent keeps placeId, so the reopened screen comments on the same place.
		assertEquals("1", back.getStringExtra("placeId"));
		return open(PavilionCommentActivity.class, back);
	}

	/** Taps the grid's camera cell; opens the picker it asks for. */
	private SelectPictureActivity picker(PavilionCommentActivity comment) {
		GridView grid = comment.findViewById(R.id.uploadimage_gridview);
		// The last cell of the upload grid is the add cell; tapping its image asks for the picker.
		tap(grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.child_iv));
		ShadowActivity.IntentForResult toPicker = shadowOf(comment).getNextStartedActivityForResult();
		// Request code 0 is the picker; the photo viewer below uses 1, which is how the two
		// results are told apart.
		assertEquals(0, toPicker.requestCode);
		return open(SelectPictureActivity.class, toPicker.intent);
	}

	/** Hands the picker's answer back to the comment screen. */
	private static void answer(PavilionCommentActivity comment, SelectPictureActivity picker) {
		// The picker's result code and data are handed to the comment screen's onActivityResult as
		// if the picker had closed.
		shadowOf(comment).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/** Taps the grid's camera cell, ticks the given pictures in the picker and hands its answer back. */
	private SelectPictureActivity pick(PavilionCommentActivity comment, int... rows) {
		SelectPictureActivity picker = picker(comment);
		GridView pictures = picker.findViewById(R.id.gridview);
		for (int row : rows) {
			pictures.performItemClick(null, row, 0);
		}
		tap(picker.findViewById(R.id.btn_ok));
		answer(comment, picker);
		return picker;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPlaceIsRatedWithPickedPhotosCompressedTurnedAndUploadedThenItsCommentListOpens() throws Exception {
		// A 1200x900 and a 300x200 picture; the first is tagged turned by 90 degrees.
		List<String> paths = pictures(1200, 900, 300, 200);
		ExifInterface exif = new ExifInterface(paths.get(0));
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		// Read after the EXIF edit, so the later check shows the album file itself is never
		// rewritten.
		byte[] original = Files.readAllBytes(Paths.get(paths.get(0)));
		PavilionCommentActivity comment = commentOnPlaceOne();
		GridView grid = comment.findViewById(R.id.uploadimage_gridview);
		// The picker's result lists the picked paths in the order they were ticked.
		assertEquals(paths, shadowOf(pick(comment, 0, 1)).getResultIntent().getSerializableExtra("intent_selected_picture"));
		// 3 cells are two photos and the add cell; the count is reached only once the upload has
		// finished.
		Await.until(() -> grid.getAdapter().getCount() == 3);
		// the album pictures are left as they are; their copies are uploaded, the first at half size (1200 is over 480) and, as its EXIF says, turned
		assertArrayEquals(original, Files.readAllBytes(Paths.get(paths.get(0))));
		// The smaller picture is left at its size.
		assertArrayEquals(new int[] {300, 200}, size("file://" + paths.get(1)));
		// each photo's cell is 80dp tall on the screen, as the add cell
		Bitmap png = png(comment, "place-comment");
		for (int cell = 0; cell < 3; cell++) {
			// Each cell is 80dp in pixels: a density of 1.0 gives 80, and a density of 2.0 gives
			// 160.
			assertEquals(Math.round(80 * comment.getResources().getDisplayMetrics().density), grid.getChildAt(cell).getHeight());
		}
		// The colour at the second cell of the rendered screen must be bluish (blue above 0xb0,
		// red below 0x60); the hex string is the failure message.
		int photo = colour(png, grid.getChildAt(1));
		assertTrue(Integer.toHexString(photo), Color.blue(photo) > 0xb0 && Color.red(photo) < 0x60);

		// a tapped photo opens the viewer with the uploaded copies; one is deleted there
		tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_iv));
		ShadowActivity.IntentForResult toPhotos = shadowOf(comment).getNextStartedActivityForResult();
		// Request code 1 marks the viewer's result.
		assertEquals(1, toPhotos.requestCode);
		assertTrue(toPhotos.intent.getStringArrayListExtra("mImageUrlList").get(1).startsWith("https://app.example/upload/"));
		// 1200 is over 480, so the first copy is halved to 600x450, and the 90-degree turn swaps
		// it to 450x600.
		assertArrayEquals(new int[] {450, 600}, size(toPhotos.intent.getStringArrayListExtra("mImageUrlList").get(0)));
		// The 300x200 copy is under the limit and keeps its size.
		assertArrayEquals(new int[] {300, 200}, size(toPhotos.intent.getStringArrayListExtra("mImageUrlList").get(1)));
		CommentPhotoActivity photos = open(CommentPhotoActivity.class, toPhotos.intent);
		// Delete and confirm, then back makes the viewer set its result, which goes back to the
		// comment screen.
		tap(photos.findViewById(R.id.imagedelete_imageview));
		tap(photos.findViewById(R.id.confirm_delete_textview));
		photos.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(comment).receiveResult(toPhotos.intent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		GridView shown = comment.findViewById(R.id.uploadimage_gridview);
		// Two cells left: the remaining photo and the add cell.
		assertEquals(2, shown.getAdapter().getCount());

		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(4);
		((EditText) comment.findViewById(R.id.commentinput_edittext)).setText("展品丰富，讲解细致，值得再来");
		tap(comment.findViewById(R.id.submitcomment_textview));
		// the screen finishes once it has opened the list: the list is the last screen it started (the viewer came before)
		Await.until(comment::isFinishing);
		// The viewer's intent was taken above, so the next started activity left is the list.
		Intent list = shadowOf(comment).getNextStartedActivity();
		assertEquals(CommentWebViewActivity.class.getName(), list.getComponent().getClassName());
		// fromType 205 with the place id opens that place's comment list.
		assertEquals(205, list.getIntExtra("fromType", 0));
		assertEquals("1", list.getStringExtra("placeId"));
		assertEquals("评论成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(comment.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anUpsideDownAlbumPictureIsUploadedTurnedRoundNotSideways() throws Exception {
		List<String> paths = pictures(1200, 900);
		ExifInterface exif = new ExifInterface(paths.get(0));
		// An 180-degree turn keeps width and height, unlike the 90-degree case.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
		exif.saveAttributes();
		PavilionCommentActivity comment = commentOnPlaceOne();
		GridView grid = comment.findViewById(R.id.uploadimage_gridview);
		pick(comment, 0);
		Await.until(() -> grid.getAdapter().getCount() == 2);
		tap(grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_iv));
		// Halved from 1200x900 to 600x450 and not swapped.
		assertArrayEquals(new int[] {600, 450}, size(shadowOf(comment).getNextStartedActivityForResult().intent.getStringArrayListExtra("mImageUrlList").get(0)));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoTakenInThePickerIsTurnedUploadedShownAndSentWithThePlaceComment() throws Exception {
		PavilionCommentActivity comment = commentOnPlaceOne();
		GridView grid = comment.findViewById(R.id.uploadimage_gridview);
		SelectPictureActivity picker = picker(comment);
		// a cancelled camera leaves the picker open
		tap(picker.findViewById(R.id.btn_camera));
		// The camera answers with RESULT_CANCELED and no data.
		shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(picker.isFinishing());
		// Takes a photo through the picker's camera and gives the photo's path.
		String photo = takePhoto(picker);
		answer(comment, picker);
		Await.until(() -> grid.getAdapter().getCount() == 2);
		// the comment screen leaves the photo as taken, and shows and uploads a sixteenth of it, turned as its EXIF says
		assertArrayEquals(new int[] {1600, 1200}, size("file://" + photo));
		// 1600x1200 divided by 16 on each side gives 100x75, and the turn makes it 75x100, so the
		// grid image is 75 wide.
		assertEquals(75, ((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.child_iv)).getDrawable().getIntrinsicWidth());

		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(5);
		((EditText) comment.findViewById(R.id.commentinput_edittext)).setText("拍下了展厅，值得一看再看");
		tap(comment.findViewById(R.id.submitcomment_textview));
		Await.until(comment::isFinishing);
		// The logged comment line after the prefix is a JSON array of the uploaded photo URLs sent
		// with the comment; here it has a single 75x100 photo.
		JSONArray sent = new JSONArray(loggedCode("comment " + SEED_MOBILE + " "));
		assertEquals(1, sent.length());
		assertArrayEquals(new int[] {75, 100}, size(sent.getString(0)));
	}

	@Test
	public void aCommentNeedsStarsAndTenCharactersAndATenthPhotoIsNotOffered() throws Exception {
		// Ten 120x100 pictures, one more than the picker allows.
		pictures(120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100, 120, 100);
		PavilionCommentActivity comment = commentOnPlaceOne();
		EditText text = comment.findViewById(R.id.commentinput_edittext);
		text.setText("展品丰富，讲解细致，值得再来");
		tap(comment.findViewById(R.id.submitcomment_textview));
		// With text but no stars, the stars toast shows.
		assertEquals("请选择合适数量的星星", ShadowToast.getTextOfLatestToast());
		((RatingBar) comment.findViewById(R.id.ratingBar)).setRating(3);
		// 8 characters and 5 spaces; spaces are not counted, so 8 is under ten and the comment is
		// refused.
		text.setText(" 展品 丰富 值得 再来 ");
		tap(comment.findViewById(R.id.submitcomment_textview));
		assertEquals("评价内容少于十个字", ShadowToast.getTextOfLatestToast());
		// Neither failed submission started a screen.
		assertNull(shadowOf(comment).getNextStartedActivity());

		// Ticking a tenth picture shows the limit toast, and only nine are returned.
		SelectPictureActivity picker = pick(comment, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9);
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals(9, ((List<?>) shadowOf(picker).getResultIntent().getSerializableExtra("intent_selected_picture")).size());
		GridView grid = comment.findViewById(R.id.uploadimage_gridview);
		// 10 cells are nine photos and the add cell.
		Await.until(() -> grid.getAdapter().getCount() == 10);
		// With nine photos the add cell's image is GONE, so no more can be added.
		assertEquals(View.GONE, grid.getAdapter().getView(9, null, grid).findViewById(R.id.child_iv).getVisibility());
	}

	@Test
	public void commentListsShowTheirPageOfferTheGalleryAndCommentingAndComeBackAfterLogin() throws Exception {
		User.setCurrentUser(new User()); // signed out, as log-out leaves it
		Intent toList = new Intent(CultureMapApplication.getInstance(), CommentWebViewActivity.class);
		// fromType 202 with placeId opens the place's comment list route; while signed out, its
		// token is empty.
		CommentWebViewActivity list = open(CommentWebViewActivity.class, toList.putExtra("fromType", 202).putExtra("placeId", "1"));
		WebView web = list.findViewById(R.id.jumpwebview);
		assertEquals("https://culture.example/mobile/#/place/comment/list/?id=1&token=&wifi=0", shadowOf(web).getLastLoadedUrl());
		// A foreign link goes to a view intent rather than into the list page.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
		assertEquals("https://elsewhere.example/", shadowOf(list).getNextStartedActivity().getDataString());
		// The comment icon opens the place comment screen for the same place.
		tap(list.findViewById(R.id.comment_imageview));
		assertEquals("1", started(list, PavilionCommentActivity.class).getStringExtra("placeId"));
		// The gallery bridge takes a comma-separated list of image URLs; here three images are
		// passed.
		js(web, "gallery", "https://app.example/img?url=a.png,https://app.example/img?url=b.png,https://app.example/img?url=c.png");
		gallery(list, 3);

		// login from the list, and back from the login screen, both return to the same list
		js(web, "login", "");
		Intent toLogin = started(list, LoginActivity.class);
		// loginType 8 makes both login and back from login return to this list.
		assertEquals(8, toLogin.getIntExtra("loginType", 0));
		assertTrue(list.isFinishing());
		LoginActivity leave = open(LoginActivity.class, toLogin);
		// Back from login restarts the list with its placeId.
		leave.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("1", started(leave, CommentWebViewActivity.class).getStringExtra("placeId"));
		CommentWebViewActivity again = open(CommentWebViewActivity.class, signIn(toLogin));
		String token = User.getCurrentUser().getToken();
		assertFalse(token.isEmpty());
		WebView page = again.findViewById(R.id.jumpwebview);
		assertEquals("https://culture.example/mobile/#/place/comment/list/?id=1&token=" + token + "&wifi=0", shadowOf(page).getLastLoadedUrl());

		// The same intent is reused with fromType 203 and activeId, so it opens the event's
		// comment list; its route takes activeId.
		CommentWebViewActivity event = open(CommentWebViewActivity.class, toList.putExtra("fromType", 203).putExtra("activeId", "2"));
		WebView eventPage = event.findViewById(R.id.jumpwebview);
		assertEquals("https://culture.example/mobile/#/act/comment/list?id=2&token=" + token + "&wifi=0", shadowOf(eventPage).getLastLoadedUrl());
		tap(event.findViewById(R.id.comment_imageview));
		// On the event list, the comment icon opens the event comment screen with activeId.
		assertEquals("2", started(event, SpecialEventCommentActivity.class).getStringExtra("activeId"));
	}
}
