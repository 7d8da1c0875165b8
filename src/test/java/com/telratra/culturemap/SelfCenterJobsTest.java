/*
 * Drives the self-centre screens under Robolectric: profile and nickname editing with log-out, the
 * avatar picker and crop, account security with phone and password changes, feedback, the credit
 * record and the activity-message lists. Each test signs a user in first, either a fresh one
 * through the register screens or the seed user through a login intent, then opens a screen with
 * Screens.open and waits for its answers with Await.until or awaitToast. Where an answer or a
 * network failure cannot be produced on demand, the tests fetch a screen's private Volley listener
 * field by name and call it directly, so those names must match the activity code. Screens opened
 * in one test are closed after it, before the next test starts.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Await.awaitNext;
import static com.telratra.culturemap.Await.awaitToast;
import static com.telratra.culturemap.Screens.click;
import static com.telratra.culturemap.Screens.login;
import static com.telratra.culturemap.Screens.newMobile;
import static com.telratra.culturemap.Screens.open;
import static com.telratra.culturemap.Screens.prefs;
import static com.telratra.culturemap.Screens.register;
import static com.telratra.culturemap.Screens.rows;
import static com.telratra.culturemap.Screens.scrollToEnd;
import static com.telratra.culturemap.Screens.signIn;
import static com.telratra.culturemap.Screens.smsStep;
import static com.telratra.culturemap.Screens.text;
import static com.telratra.culturemap.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.model.CreditRecord;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.AccoutSafeActivity;
import com.telratra.culturemap.mvc.controller.ActiveMessageActivity;
import com.telratra.culturemap.mvc.controller.CreditRecordActivity;
import com.telratra.culturemap.mvc.controller.FeedBackActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.ModifyPasswordActivity;
import com.telratra.culturemap.mvc.controller.ModifyPhoneNumberActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.Predicate;

/** Issue 9, jobs 4-8: self centre, account security, feedback, credit record, activity messages. */
@RunWith(RobolectricTestRunner.class)
public class SelfCenterJobsTest {

	/**
	 * Runs after every test; the countdown test also calls Screens.closeScreens itself partway
	 * through.
	 */
	@After
	public void closeScreens() {
		Screens.closeScreens();
	}

	/** A new user, registered through the register screens and so signed in; returns the mobile. */
	private static String signUp() {
		String mobile = newMobile();
		// This is the old password the account-security test types before changing it to a new
		// one.
		register(mobile, "abcdef");
		return mobile;
	}

	private static void signInSeedUser() {
		// loginType 1 is the same extra the self centre is shown to send to LoginActivity when it
		// needs a login.
		signIn(new Intent().putExtra("loginType", 1));
	}

	/** Hands the screen's own response listener a JSON answer, as Volley would. */
	@SuppressWarnings("unchecked")
	private static void answer(Activity a, String listener, String json) throws Exception {
		// getDeclaredField searches only the screen's own class, so a listener declared in a
		// superclass would throw NoSuchFieldException. The tests assert straight after this
		// returns, so they rely on onResponse updating the screen within the call.
		Field f = a.getClass().getDeclaredField(listener);
		f.setAccessible(true);
		((Response.Listener<JSONObject>) f.get(a)).onResponse(new JSONObject(json));
	}

	private static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps the real ListView; header and footer counts used by the
		// helpers below refer to this inner list.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	private static View row(ListView list, int i) {
		// Index i counts data rows only: with one header view, row(list, 0) reads adapter position
		// 1.
		return Screens.row(list, list.getHeaderViewsCount() + i);
	}

	private static String rowText(ListView list, int i, int id) {
		// A row whose layout lacks the id gives a NullPointerException here, so the id must belong
		// to that row's kind of layout.
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}

	private static int count(ListView list, Predicate<CreditRecord> test) {
		int n = 0;
		for (int i = 0; i < rows(list); i++) {
			// Every data item is cast to CreditRecord, so this only suits the credit list; the
			// tests tell its record entries (a datetime), its total entry (a total score) and its
			// closing entry apart by which field is set.
			n += test.test((CreditRecord) list.getItemAtPosition(list.getHeaderViewsCount() + i)) ? 1 : 0;
		}
		return n;
	}

	/** A finger dragging the list down from its top. */
	private static void pullDown(View pull) {
		// Lets posted layout work run before the gesture, so the list has a size to drag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 50 }, { MotionEvent.ACTION_MOVE, 80 },
				{ MotionEvent.ACTION_MOVE, 400 }, { MotionEvent.ACTION_UP, 400 } }) {
			// Down at y 50, then moves to 80 and 400, then up at 400: a 350-pixel downward drag at
			// x 100, all with time 0.
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, e[0], 100, e[1], 0));
		}
		// Gives the release and the refresh it starts time to run on the main looper.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
	}

	/**
	 * Scrolls the list from its top to its end, where it asks for its next page, and loses that request as a dropped
	 * network would: Volley hands the screen's error listener an error. The spinner then must end, and the list scrolls
	 * back up.
	 */
	private static void failNextPage(Activity a, int id, String errorListener) {
		PullToRefreshListView pull = a.findViewById(id);
		ListView list = pull.getRefreshableView();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Selects the last data item: a list of 12 entries with one footer selects position 10.
		list.setSelection(list.getCount() - 1 - list.getFooterViewsCount());
		// Runs main-looper tasks one at a time until the list reports it is loading, capped at 100
		// tasks so a list that never asks for a page fails the assertion below instead of looping.
		for (int task = 0; task < 100 && !pull.isRefreshing(); task++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(pull.isRefreshing());
		// The real request is cancelled first so its answer cannot arrive later and refill the
		// page this call reports as lost.
		RequestManager.cancelAll(a);
		ReflectionHelpers.<Response.ErrorListener>getField(a, errorListener).onErrorResponse(new VolleyError());
		assertFalse(pull.isRefreshing());
		// Scrolling back to the top lets the test's next scrollToEnd reach the end again and ask
		// for the page once more.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	@Test
	public void selfCentreShowsTheProfileEditsTheNicknameAndLogsOut() {
		signUp();
		// With this stored, the settings marker is expected visible below.
		prefs().setString("newVersion", "1.1");
		SelfCenterActivity self = open(SelfCenterActivity.class, new Intent());
		// A credit text means the first user answer has landed.
		Await.until(() -> text(self, R.id.credit_textview).length() > 0);
		// the screen asks for the user twice on opening (initView and onPageResume): let the second answer land
		long settled = System.currentTimeMillis() + 1000;
		Await.until(() -> System.currentTimeMillis() > settled);
		// A freshly registered user shows 10 points and the default nickname.
		assertEquals("10分", text(self, R.id.credit_textview));
		assertEquals("新用户", text(self, R.id.usernick_textview));
		assertEquals(View.VISIBLE, self.findViewById(R.id.activemessage_red_imageview).getVisibility());
		assertEquals(View.VISIBLE, self.findViewById(R.id.setingmessage_imageview).getVisibility());

		click(self, R.id.usernick_textview);
		EditText nick = self.findViewById(R.id.usernick_edittext);
		assertEquals("新用户", nick.getText().toString());
		nick.setText("小<明");
		assertEquals("昵称不能使用‘<’", ShadowToast.getTextOfLatestToast());
		nick.setText("小> 明");
		assertEquals("昵称不能使用‘>’", ShadowToast.getTextOfLatestToast());
		// Both angle brackets are dropped from the field as they are typed, each with its own
		// toast, while the space stays.
		assertEquals("小 明", nick.getText().toString());
		click(self, R.id.submitusernick_layout);
		Await.until(() -> nick.getVisibility() == View.GONE);
		// The space kept in the field is gone from the saved nickname, both on screen and in the
		// preferences.
		assertEquals("小明", text(self, R.id.usernick_textview));
		assertEquals("小明", prefs().getString("nick", ""));

		click(self, R.id.logout_textview);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog's click handler run its log-out before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(self.isFinishing());
		// The default "x" makes the assertion pass only if log-out wrote an empty token; a removed
		// key would return "x".
		assertEquals("", prefs().getString("token", "x"));
		// With no user left, reopening the screen starts LoginActivity at once.
		Intent login = shadowOf(open(SelfCenterActivity.class, new Intent())).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("loginType", 0));
	}

	@Test
	public void avatarFromTheAlbumIsCroppedUploadedAndShownAndLeavesWithLogOut() throws Exception {
		signUp();
		SelfCenterActivity self = open(SelfCenterActivity.class, new Intent());
		Await.until(() -> text(self, R.id.credit_textview).length() > 0);
		click(self, R.id.roundhead_imageview);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming before any picture is chosen only shows the photo_null_info toast.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(self.getString(R.string.photo_null_info), ShadowToast.getTextOfLatestToast());

		dialog.findViewById(R.id.btnLocal).performClick();
		Intent pick = shadowOf(self).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Feeding the gallery's answer back makes the screen start a crop of the picked picture.
		shadowOf(self).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(self).getNextStartedActivity();
		assertEquals(picked, crop.getData());
		// the crop writes its picture where the screen asked
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		// A 160×160 red JPEG is written where the crop was told to put its output.
		Bitmap picture = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(self).receiveResult(crop, Activity.RESULT_OK, null);
		// The dialog's picture tag becomes "1" once the cropped picture is loaded; the next test
		// expects "0" when none is.
		Await.until(() -> "1".equals(dialog.findViewById(R.id.imgPhoto).getTag()));

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast("头像上传成功");
		// The uploaded avatar's address is kept in the preferences, then the picture is downloaded
		// as cultureMapAvatar.jpg beside the crop file.
		assertTrue(prefs().getString("USER_AVATAR_URL", "").startsWith("https://app.example/upload/"));
		Await.until(() -> prefs().getBoolean("USER_AVATAR_DOWNLOAD", false));
		assertTrue(new File(cropped.getParentFile(), "cultureMapAvatar.jpg").length() > 0);

		// after log-out, a new user without an avatar sees the default head, not this picture
		click(self, R.id.logout_textview);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		signUp();
		SelfCenterActivity next = open(SelfCenterActivity.class, new Intent());
		Await.until(() -> text(next, R.id.credit_textview).length() > 0);
		// As in the first test, a further second lets the screen's second user answer land before
		// the head is checked.
		long settled = System.currentTimeMillis() + 1000;
		Await.until(() -> System.currentTimeMillis() > settled);
		ImageView head = next.findViewById(R.id.roundhead_imageview);
		// The drawable must come from the default head resource, not from the file saved for the
		// earlier user.
		assertEquals(R.drawable.default_roundhead, shadowOf(head.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void avatarPickerLeavesACancelledPhotoOrCropUnused() throws Exception {
		signInSeedUser();
		// External storage is mounted so the photo button starts a camera activity, which is
		// cancelled next.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SelfCenterActivity self = open(SelfCenterActivity.class, new Intent());
		Await.until(() -> text(self, R.id.credit_textview).length() > 0);
		click(self, R.id.roundhead_imageview);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.btnPhoto).performClick();
		shadowOf(self).receiveResult(shadowOf(self).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// A cancelled photo starts no crop.
		assertNull(shadowOf(self).getNextStartedActivity());

		// the crop is cancelled: the picture an earlier crop left is not taken
		dialog.findViewById(R.id.btnLocal).performClick();
		Intent pick = shadowOf(self).getNextStartedActivity();
		shadowOf(self).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(self).getNextStartedActivity();
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		cropped.getParentFile().mkdirs();
		// A picture is placed at the crop path before the cancel, so the assertion below shows the
		// screen did not load it.
		Screens.jpeg(cropped, 700, 700, ExifInterface.ORIENTATION_NORMAL);
		shadowOf(self).receiveResult(crop, Activity.RESULT_CANCELED, null);
		long settled = System.currentTimeMillis() + 1000;
		Await.until(() -> System.currentTimeMillis() > settled);
		assertEquals("0", dialog.findViewById(R.id.imgPhoto).getTag());
	}

	@Test
	public void selfCentreAsksForLoginWithoutAUserOrWithAnExpiredToken() {
		// Without a current user, the screen starts LoginActivity straight away.
		Intent login = shadowOf(open(SelfCenterActivity.class, new Intent())).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		User expired = new User();
		// The backend refuses this token; the screen then finishes, starts a login and shows the
		// login-expired toast.
		expired.setToken("0000expired");
		User.setCurrentUser(expired);
		SelfCenterActivity self = open(SelfCenterActivity.class, new Intent());
		Await.until(self::isFinishing);
		login = shadowOf(self).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals(1, login.getIntExtra("loginType", 0));
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void accountSecurityChangesThePhoneNumberAndThePassword() {
		String mobile = signUp();
		AccoutSafeActivity safe = open(AccoutSafeActivity.class, new Intent());
		// The shown number keeps its first three characters and everything from index 7, with four
		// stars in place of indexes 3 to 6.
		assertEquals(mobile.substring(0, 3) + "****" + mobile.substring(7), text(safe, R.id.currentphonenumber_textview));
		click(safe, R.id.currentphonenumber_layout);
		Intent asked = shadowOf(safe).getNextStartedActivity();
		ModifyPhoneNumberActivity modify = open(ModifyPhoneNumberActivity.class, asked);
		String newMobile = newMobile();
		smsStep(modify, newMobile);
		click(modify, R.id.modifybutton);
		Await.until(modify::isFinishing);
		// Robolectric does not pass one activity's result to another opened separately, so the
		// modify screen's result code and intent are handed to the account screen here.
		shadowOf(safe).receiveResult(asked, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals(newMobile.substring(0, 3) + "****" + newMobile.substring(7), text(safe, R.id.currentphonenumber_textview));
		// The current user's phone is updated after the screen's own answer, so it is waited for.
		Await.until(() -> newMobile.equals(User.getCurrentUser().getPhone()));

		click(safe, R.id.currentpassword_layout);
		ModifyPasswordActivity password = open(ModifyPasswordActivity.class, shadowOf(safe).getNextStartedActivity());
		type(password, R.id.oldpassword_edittext, "abcdef");
		type(password, R.id.newpassword_edittext, "ghijkl");
		type(password, R.id.confirmpassword_edittext, "ghijkl");
		click(password, R.id.submitbutton);
		awaitToast("修改成功");
		assertTrue(password.isFinishing());
		// Logging in with the new phone and the new password shows both changes reached the
		// backend.
		awaitNext(login(new Intent().putExtra("loginType", 1), newMobile, "ghijkl"));
	}

	@Test
	public void modifyPhoneNumberKeepsItsCaptchaOnAnErrorAnswerAndTellsOfANetworkError() throws Exception {
		signInSeedUser();
		ModifyPhoneNumberActivity modify = open(ModifyPhoneNumberActivity.class, new Intent());
		ImageView picture = modify.findViewById(R.id.getimagecode);
		// The captcha picture arrives from the backend; its drawable is kept to compare with.
		Await.until(() -> picture.getDrawable() != null);
		Drawable shown = picture.getDrawable();
		answer(modify, "getImageCodeResponseListener", "{retCode:1,retMsg:'系统繁忙'}");
		// An error answer leaves the captcha picture as it was, the same drawable instance.
		assertSame(shown, picture.getDrawable());
		// Each error listener must show exactly one toast, the network-error text, and leave the
		// screen open.
		for (String listener : new String[] { "checkVerifyCodeErrorListener", "modifyPhoneNumberErrorListener" }) {
			int toasts = ShadowToast.shownToastCount();
			ReflectionHelpers.<Response.ErrorListener>getField(modify, listener).onErrorResponse(new TimeoutError());
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		}
		assertFalse(modify.isFinishing());
	}

	@Test
	public void modifyPhoneNumberCountdownStopsWhenTheScreenCloses() {
		signInSeedUser();
		ModifyPhoneNumberActivity modify = open(ModifyPhoneNumberActivity.class, new Intent());
		smsStep(modify, newMobile());
		// Sending the SMS starts the countdown on the button at 59.
		assertEquals("59", text(modify, R.id.getverifycode));
		Screens.closeScreens();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// Five seconds after the screens close the button still reads 59, so the countdown no
		// longer ticks.
		assertEquals("59", text(modify, R.id.getverifycode));
	}

	@Test
	public void modifyPasswordChecksItsInputAndTheBackendRefusesAWrongOldPassword() {
		signInSeedUser();
		ModifyPasswordActivity password = open(ModifyPasswordActivity.class, new Intent());
		// Each case is old, new and confirm input followed by the expected toast. "abc de" is six
		// characters with a space yet is refused as short, so a space does not count toward the
		// minimum.
		String[][] cases = { { "", "", "", "请输入原密码" }, { "123456", "", "", "请输入新密码" },
				{ "123456", "abcdef", "", "请再次输入密码" }, { "12345", "abcdef", "abcdef", "密码少于6位" },
				{ "123456", "abc de", "abc de", "新密码少于6位" }, { "123456", "abcdef", "abcde", "确认密码少于6位" },
				{ "123456", "abcdef", "abcdeg", "两次密码输入不一致" } };
		for (String[] c : cases) {
			type(password, R.id.oldpassword_edittext, c[0]);
			type(password, R.id.newpassword_edittext, c[1]);
			type(password, R.id.confirmpassword_edittext, c[2]);
			click(password, R.id.submitbutton);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// The new field still holds "abcdef" from the last case, so with these two the input
		// passes every local check and only the backend can refuse it.
		type(password, R.id.oldpassword_edittext, "654321");
		type(password, R.id.confirmpassword_edittext, "abcdef");
		click(password, R.id.submitbutton);
		awaitToast("原密码错误");
		assertFalse(password.isFinishing());
	}

	@Test
	public void feedbackCountsRefusesEmptyAndClosesOnceSent() {
		signInSeedUser();
		FeedBackActivity feedback = open(FeedBackActivity.class, new Intent());
		type(feedback, R.id.feedback_edittext, "  ");
		// The counter counts raw characters, two spaces giving 2, while submitting treats blank
		// input as empty.
		assertEquals("2", text(feedback, R.id.limit_textview));
		click(feedback, R.id.submitbutton);
		assertEquals("请输入反馈意见", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feedback_edittext, "地图很好用");
		// Five characters of text give a count of 5.
		assertEquals("5", text(feedback, R.id.limit_textview));
		click(feedback, R.id.submitbutton);
		awaitToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void creditRecordShowsTotalRulesAndMonthsAndLoadsTheNextPage() {
		signInSeedUser();
		CreditRecordActivity credits = open(CreditRecordActivity.class, new Intent());
		ListView list = list(credits, R.id.creditlist_listview);
		Await.until(() -> rows(list) > 0);
		// Data row 0 is the total entry, an item of the list rather than a ListView header view.
		View header = row(list, 0);
		assertEquals(User.getCurrentUser().getScore(),
				((TextView) header.findViewById(R.id.totalcredit_textview)).getText().toString());
		// Expanding the rules hides the expand control and shows the fold one.
		header.findViewById(R.id.getcredit_expand_layout).performClick();
		assertEquals(View.GONE, header.findViewById(R.id.getcredit_expand_layout).getVisibility());
		assertEquals(View.VISIBLE, header.findViewById(R.id.getcredit_fold_layout).getVisibility());
		// Row 1 is a month heading and row 2 a record with a signed score.
		assertTrue(rowText(list, 1, R.id.credittime_textview).matches("\\d{4}年\\d{2}月"));
		assertTrue(rowText(list, 2, R.id.score_textview).startsWith("+"));
		assertEquals(10, count(list, c -> c.getDatetime() != null));

		// The adapter is kept so the refresh can be detected by its replacement.
		ListAdapter shown = list.getAdapter();
		pullDown(credits.findViewById(R.id.creditlist_listview));
		Await.until(() -> list.getAdapter() != shown);
		// A refresh reloads the first page instead of appending it, so ten dated records remain.
		assertEquals(10, count(list, c -> c.getDatetime() != null));

		scrollToEnd(list);
		// Reaching the end appends the next page's records below the first.
		Await.until(() -> count(list, c -> c.getDatetime() != null) > 10);
		// one header and one footer around both pages
		assertEquals(1, count(list, c -> c.getTotalScore() != null));
		assertEquals(1, count(list, c -> "我是有底线的".equals(c.getTitle())));
		// The closing entry stays last after the second page is added.
		assertEquals("我是有底线的", ((CreditRecord) list.getItemAtPosition(list.getHeaderViewsCount() + rows(list) - 1)).getTitle());
	}

	@Test
	public void aNextPageLostOnTheNetworkEndsItsSpinnerAndIsAskedForAgain() {
		signInSeedUser();
		ActiveMessageActivity messages = open(ActiveMessageActivity.class, new Intent());
		ListView messageList = list(messages, R.id.activemessage_listview);
		// The first page holds ten messages; the fourteen in all need a second page.
		Await.until(() -> rows(messageList) == 10);
		failNextPage(messages, R.id.activemessage_listview, "activeMessageListViewErrorListener");
		scrollToEnd(messageList);
		// After the lost request, scrolling to the end asks again and the second page's four
		// messages arrive.
		Await.until(() -> rows(messageList) == 14);

		CreditRecordActivity credits = open(CreditRecordActivity.class, new Intent());
		ListView creditList = list(credits, R.id.creditlist_listview);
		Await.until(() -> rows(creditList) > 0);
		failNextPage(credits, R.id.creditlist_listview, "creditListViewErrorListener");
		scrollToEnd(creditList);
		Await.until(() -> count(creditList, c -> c.getDatetime() != null) > 10);
	}

	@Test
	public void creditAndMessageListsShowAnEmptyAnswerAndItemsMissingKeys() throws Exception {
		signUp();
		CreditRecordActivity credits = open(CreditRecordActivity.class, new Intent());
		ListView creditList = list(credits, R.id.creditlist_listview);
		Await.until(() -> rows(creditList) > 0);
		answer(credits, "creditListViewResponseListener",
				"{retCode:0,retData:{totalScore:'0',info:{commentScore:'5',recommendCommentScore:'20'},records:[]}}");
		// With no records the list keeps just its total entry and its closing entry.
		assertEquals(2, rows(creditList));
		answer(credits, "creditListViewResponseListener", "{retCode:0,retData:{totalScore:'5',info:{},"
				+ "records:[{month:'2026年11月'},{month:'2026年12月',list:[{title:'发表评论',datetime:'2026-12-01 09:00'}]}]}}");
		// Rows are the total, the month without a list key, the second month heading, its record
		// and the closing entry.
		assertEquals(5, rows(creditList));
		assertEquals("2026年12月", rowText(creditList, 2, R.id.credittime_textview));
		// The record has no score key, so its score text is empty.
		assertEquals("", rowText(creditList, 3, R.id.score_textview));

		ActiveMessageActivity messages = open(ActiveMessageActivity.class, new Intent());
		ListView messageList = list(messages, R.id.activemessage_listview);
		Await.until(() -> rows(messageList) > 0);
		answer(messages, "activeMessageListViewResponseListener", "{retCode:0,retData:{messages:[],totalPage:0}}");
		// An empty message list shows no rows, with no closing entry unlike the credit list.
		assertEquals(0, rows(messageList));
		answer(messages, "activeMessageListViewResponseListener",
				"{retCode:0,retData:{messages:[{message_id:'9',content:'新活动上线'}]}}");
		assertEquals(1, rows(messageList));
		assertEquals("新活动上线", rowText(messageList, 0, R.id.activemessage_textview));
		// A message without a time key shows an empty time and, with no read flag, the unread dot.
		assertEquals("", rowText(messageList, 0, R.id.messagetime_textView));
		assertEquals(View.VISIBLE, row(messageList, 0).findViewById(R.id.redicon_imageview).getVisibility());
	}

	@Test
	public void messageAndCreditListsShowTheBackendsAnswerToAnExpiredToken() {
		User expired = new User();
		expired.setToken("0000expired");
		User.setCurrentUser(expired);
		open(ActiveMessageActivity.class, new Intent());
		awaitToast("登录已失效，请重新登录");
		// Clearing the toasts keeps the second wait from matching the first screen's toast.
		ShadowToast.reset();
		open(CreditRecordActivity.class, new Intent());
		awaitToast("登录已失效，请重新登录");
	}

	@Test
	public void activityMessagesPageAndTheShownUnreadOnesAreMarkedRead() {
		signUp();
		// The stored unread total is 14 before the list opens, and drops to 0 once the shown
		// unread messages are marked read.
		prefs().setInt("messageTotal", 14);
		ActiveMessageActivity messages = open(ActiveMessageActivity.class, new Intent());
		ListView list = list(messages, R.id.activemessage_listview);
		Await.until(() -> rows(list) == 10);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.redicon_imageview).getVisibility());
		Await.until(() -> prefs().getInt("messageTotal", -1) == 0);

		// the backend now counts them read: the refreshed list shows no unread dot
		pullDown(messages.findViewById(R.id.activemessage_listview));
		Await.until(() -> row(list, 0).findViewById(R.id.redicon_imageview).getVisibility() == View.INVISIBLE);
		scrollToEnd(list);
		Await.until(() -> rows(list) == 14);
		// The fourteenth message is on the second page, not shown when marking happened, so it
		// still has its unread dot.
		assertEquals(View.VISIBLE, row(list, 13).findViewById(R.id.redicon_imageview).getVisibility());
	}
}
