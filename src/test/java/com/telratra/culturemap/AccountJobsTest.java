/*
 * Robolectric tests of logging in, registering in two steps and resetting a forgotten password,
 * driven through the real screens. Screens helpers open activities, type into fields and click
 * views, and Await helpers wait for a toast or for the next activity a screen starts. Where a
 * backend answer or a network failure is hard to provoke, a test pulls the activity's private
 * Volley listener by reflection and calls it directly. Registration tests take fresh numbers from
 * newMobile, and login tests use the seeded account.
 */
package com.telratra.culturemap;

import static com.telratra.culturemap.Await.awaitNext;
import static com.telratra.culturemap.Await.awaitToast;
import static com.telratra.culturemap.Screens.SEED_MOBILE;
import static com.telratra.culturemap.Screens.SEED_PASSWORD;
import static com.telratra.culturemap.Screens.captcha;
import static com.telratra.culturemap.Screens.click;
import static com.telratra.culturemap.Screens.login;
import static com.telratra.culturemap.Screens.newMobile;
import static com.telratra.culturemap.Screens.open;
import static com.telratra.culturemap.Screens.prefs;
import static com.telratra.culturemap.Screens.register;
import static com.telratra.culturemap.Screens.smsStep;
import static com.telratra.culturemap.Screens.text;
import static com.telratra.culturemap.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.mvc.controller.ActiveMessageActivity;
import com.telratra.culturemap.mvc.controller.CommentWebViewActivity;
import com.telratra.culturemap.mvc.controller.CreditRecordActivity;
import com.telratra.culturemap.mvc.controller.ForgetPasswordActivity;
import com.telratra.culturemap.mvc.controller.KnowledgeWebViewActivity;
import com.telratra.culturemap.mvc.controller.LoginActivity;
import com.telratra.culturemap.mvc.controller.PavilionCommentActivity;
import com.telratra.culturemap.mvc.controller.RegisterNameActivity;
import com.telratra.culturemap.mvc.controller.RegisterPhoneActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventCommentActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.mvc.controller.WebViewActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Issue 9, jobs 1-3: log in, register, forgotten password; with the input checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@After
	public void closeScreens() {
		// Runs after every test, so screens left open by one test do not reach the next.
		Screens.closeScreens();
	}

	@Test
	public void loginSavesTheUserAndOpensTheScreenThatAskedByLoginType() {
		// targets[type - 1] is the screen expected for that loginType, from 1 for
		// SelfCenterActivity to 9 for CreditRecordActivity.
		Class<?>[] targets = { SelfCenterActivity.class, SpecialEventDetailsActivity.class, WebViewActivity.class,
				ActiveMessageActivity.class, PavilionCommentActivity.class, SpecialEventCommentActivity.class,
				KnowledgeWebViewActivity.class, CommentWebViewActivity.class, CreditRecordActivity.class };
		for (int type = 1; type <= 9; type++) {
			// Every intent carries all three extras, so the checks below pick out the extra each
			// type must forward: activeId for 2 and 6, placeId for 5, and intentParams for 3, 7
			// and 8.
			Intent asked = new Intent().putExtra("loginType", type).putExtra("activeId", "7")
					.putExtra("placeId", "3").putExtra("intentParams", "page");
			// The mobile is typed with spaces, and the login must still succeed for all nine
			// types.
			LoginActivity login = login(asked, "138 0000 0000", SEED_PASSWORD);
			Intent next = awaitNext(login);
			assertEquals(targets[type - 1].getName(), next.getComponent().getClassName());
			if (type == 2 || type == 6) {
				assertEquals("7", next.getStringExtra("activeId"));
			} else if (type == 5) {
				assertEquals("3", next.getStringExtra("placeId"));
			} else if (type == 3 || type == 7 || type == 8) {
				assertEquals("page", next.getStringExtra("intentParams"));
			}
			// A successful login always finishes the login screen.
			assertTrue(login.isFinishing());
		}
		// After the loop the current user is the seeded account, and its token is the one saved
		// under "token" in the app preferences.
		assertEquals(SEED_MOBILE, User.getCurrentUser().getPhone());
		assertEquals(User.getCurrentUser().getToken(),
				prefs().getString("token", ""));
	}

	@Test
	public void backFromLoginReopensOnlyTheEventWebAndCommentPages() {
		// Types 0 to 9 alternate between the hardware back key (even) and the back icon (odd).
		// Only 2, 3 and 8 reopen a screen, and every type finishes the login screen.
		for (int type = 0; type <= 9; type++) {
			LoginActivity login = open(LoginActivity.class, new Intent().putExtra("loginType", type));
			if (type % 2 == 0) {
				login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			} else {
				click(login, R.id.back_icon_layout);
			}
			Intent next = shadowOf(login).getNextStartedActivity();
			Class<?> expected = type == 2 ? SpecialEventDetailsActivity.class
					: type == 3 ? WebViewActivity.class : type == 8 ? CommentWebViewActivity.class : null;
			// Compares class names, with null standing for nothing started.
			assertEquals(expected == null ? null : expected.getName(), next == null ? null : next.getComponent().getClassName());
			assertTrue(login.isFinishing());
		}
	}

	@Test
	public void loginRefusesEmptyFieldsAndShowsTheBackendsAnswerToAWrongPassword() {
		// A mobile made of one space counts as empty.
		LoginActivity login = login(new Intent().putExtra("loginType", 1), " ", SEED_PASSWORD);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		type(login, R.id.username_edittext, SEED_MOBILE);
		type(login, R.id.userpassword_edittext, "");
		click(login, R.id.loginbutton);
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// With both fields filled but the password wrong, the backend's message shows, the screen
		// stays open, nothing starts and no token is saved.
		type(login, R.id.userpassword_edittext, "654321");
		click(login, R.id.loginbutton);
		awaitToast("手机号或密码错误");
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", prefs().getString("token", ""));
	}

	@Test
	public void loginStaysOpenOnAnAnswerWithoutTheUserAndTellsOfANetworkError() throws Exception {
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("loginType", 1));
		// The private success listener is fed directly: neither an empty object nor a retCode 0
		// answer without user data may close the screen or save a token.
		Response.Listener<JSONObject> answer = ReflectionHelpers.getField(login, "loginResponseListener");
		answer.onResponse(new JSONObject());
		answer.onResponse(new JSONObject("{retCode:0,retMsg:'成功'}"));
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", prefs().getString("token", ""));
		// A NoConnectionError on the error listener shows the network message.
		ReflectionHelpers.<Response.ErrorListener>getField(login, "loginErrorListener").onErrorResponse(new NoConnectionError());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerWithCaptchaAndSmsCodeLandsSignedInInTheSelfCentre() {
		String mobile = newMobile();
		// register gives back the intent started after registration, which must open
		// SelfCenterActivity.
		Intent self = register(mobile, "abc 123");
		assertEquals(SelfCenterActivity.class.getName(), self.getComponent().getClassName());
		// getFlags must equal exactly NEW_TASK plus CLEAR_TOP, so any extra flag fails the test.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, self.getFlags());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertEquals(mobile, User.getCurrentUser().getPhone());
		// A new account gets the nickname "新用户" and is logged in at once.
		assertEquals("新用户", User.getCurrentUser().getNick());
		assertTrue(User.isLogin());
		// the password went without its space
		awaitNext(login(new Intent().putExtra("loginType", 1), mobile, "abc123"));
	}

	@Test
	public void registerPhoneStepRefreshesTheCaptchaCountsDownAndChecksItsInput() {
		RegisterPhoneActivity phone = open(RegisterPhoneActivity.class, new Intent());
		// Wait for the first captcha picture; clicking it must then fetch a different captcha
		// value.
		Await.until(() -> ((ImageView) phone.findViewById(R.id.getimagecode)).getDrawable() != null);
		String first = captcha();
		click(phone, R.id.getimagecode);
		Await.until(() -> !first.equals(captcha()));
		// The checks run in order: a 7-digit number is refused first, then a valid number with an
		// empty captcha box, then a wrong captcha that only the backend rejects.
		type(phone, R.id.phonenumber_edittext, "1380000");
		click(phone, R.id.getverifycode);
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
		String mobile = newMobile();
		type(phone, R.id.phonenumber_edittext, mobile);
		click(phone, R.id.getverifycode);
		assertEquals("请输入图形验证码", ShadowToast.getTextOfLatestToast());
		type(phone, R.id.imagecode_edittext, "0000");
		click(phone, R.id.getverifycode);
		awaitToast("图形验证码错误");
		// The SMS button stays enabled after a wrong captcha.
		assertTrue(phone.findViewById(R.id.getverifycode).isEnabled());
		// a new captcha comes, and its box empties for it
		Await.until(() -> text(phone, R.id.imagecode_edittext).isEmpty());

		smsStep(phone, mobile);
		// The countdown shows 59 right after the code is sent; 60 seconds of idle main-looper time
		// bring back "获取" and re-enable the button.
		assertEquals("59", text(phone, R.id.getverifycode));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取", text(phone, R.id.getverifycode));
		assertTrue(phone.findViewById(R.id.getverifycode).isEnabled());

		// a wrong SMS code: the backend's answer in the one reusable toast, which leaving cancels
		type(phone, R.id.verifycode_edittext, "000000");
		click(phone, R.id.nextbutton);
		awaitToast("短信验证码错误");
		// On the second wrong click the same Toast object is shown again, so the screen reuses one
		// toast; the shown count must rise before the two are compared.
		Toast toast = ShadowToast.getLatestToast();
		int toasts = ShadowToast.shownToastCount();
		click(phone, R.id.nextbutton);
		Await.until(() -> ShadowToast.shownToastCount() > toasts);
		assertSame(toast, ShadowToast.getLatestToast());
		click(phone, R.id.back_icon_layout);
		assertTrue(shadowOf(toast).isCancelled());
		assertTrue(phone.isFinishing());
	}

	@Test
	public void registerPhoneStepKeepsItsCaptchaOnAnErrorAnswerAndTellsOfANetworkError() throws Exception {
		RegisterPhoneActivity phone = open(RegisterPhoneActivity.class, new Intent());
		ImageView picture = phone.findViewById(R.id.getimagecode);
		Await.until(() -> picture.getDrawable() != null);
		Drawable shown = picture.getDrawable();
		// A retCode 1 answer to the captcha request must keep the picture already shown, checked
		// as the very same Drawable.
		ReflectionHelpers.<Response.Listener<JSONObject>>getField(phone, "getImageCodeResponseListener")
				.onResponse(new JSONObject("{retCode:1,retMsg:'系统繁忙'}"));
		assertSame(shown, picture.getDrawable());
		// A timeout while checking the SMS code shows the network message.
		ReflectionHelpers.<Response.ErrorListener>getField(phone, "checkVerifyCodeErrorListener").onErrorResponse(new TimeoutError());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerPhoneCountdownStopsWhenTheScreenCloses() {
		RegisterPhoneActivity phone = open(RegisterPhoneActivity.class, new Intent());
		smsStep(phone, newMobile());
		assertEquals("59", text(phone, R.id.getverifycode));
		Screens.closeScreens();
		// After closeScreens, five more seconds leave the label at 59, so the countdown stops
		// ticking once the screen is gone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("59", text(phone, R.id.getverifycode));
	}

	@Test
	public void registerNameStepChecksNicknamePasswordsAndTheAgreement() throws Exception {
		RegisterNameActivity name = open(RegisterNameActivity.class, new Intent().putExtra("phoneNumber", newMobile()));
		// Each row holds nickname, password, confirmation and the expected toast. The rows show
		// that the checks run in this order, and "abc" (3 characters) trips the 6-character
		// minimum.
		String[][] cases = { { "", "abcdef", "abcdef", "请输入昵称" }, { "小明", "abc", "abc", "密码少于6位" },
				{ "小明", "abcdef", "abc", "确认密码少于6位" }, { "小明", "abcdef", "abcdeg", "两次密码输入不一致" } };
		for (String[] c : cases) {
			type(name, R.id.nickname_edittext, c[0]);
			type(name, R.id.newpassword_edittext, c[1]);
			type(name, R.id.confirmpassword_edittext, c[2]);
			click(name, R.id.registerbutton);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		type(name, R.id.confirmpassword_edittext, "abcdef");
		// The agreement box starts checked: one click unchecks it and brings the agreement toast,
		// and the next click checks it again.
		click(name, R.id.useragreement_checkbox);
		click(name, R.id.registerbutton);
		assertEquals("请勾选用户协议", ShadowToast.getTextOfLatestToast());
		// the phone was never verified: the backend refuses
		click(name, R.id.useragreement_checkbox);
		click(name, R.id.registerbutton);
		// Nothing is started when the backend refuses.
		awaitToast("请先验证手机号");
		assertNull(shadowOf(name).getNextStartedActivity());
		// an answer without the user, and a network error, keep the step open and say so
		ReflectionHelpers.<Response.Listener<JSONObject>>getField(name, "registerResponseListener").onResponse(new JSONObject("{retCode:0,retMsg:'成功'}"));
		assertNull(shadowOf(name).getNextStartedActivity());
		ReflectionHelpers.<Response.ErrorListener>getField(name, "registerErrorListener").onErrorResponse(new NoConnectionError());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forgottenPasswordIsReplacedAndTheNewOneLogsIn() {
		String mobile = newMobile();
		// The account is registered with "first1" first, so there is a password to replace.
		register(mobile, "first1");
		LoginActivity login = open(LoginActivity.class, new Intent().putExtra("loginType", 1));
		click(login, R.id.forgetpassword_textview);
		// Opened from the intent that the forgotten-password link started, so the same phone
		// screen leads on to ForgetPasswordActivity after the SMS step.
		RegisterPhoneActivity phone = open(RegisterPhoneActivity.class, shadowOf(login).getNextStartedActivity());
		smsStep(phone, mobile);
		click(phone, R.id.nextbutton);
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, awaitNext(phone));
		type(forget, R.id.newpassword_edittext, "second2");
		type(forget, R.id.confirmpassword_edittext, "second2");
		click(forget, R.id.registerbutton);
		// Waiting for the reset screen to finish lets the new password be stored before the logins
		// below.
		Await.until(forget::isFinishing);

		// The old password must now fail; this login carries no loginType, and only its toast is
		// awaited.
		login(new Intent(), mobile, "first1");
		awaitToast("手机号或密码错误");
		// The new password logs in, and the current user is the reset account.
		awaitNext(login(new Intent().putExtra("loginType", 1), mobile, "second2"));
		assertEquals(mobile, User.getCurrentUser().getPhone());
	}

	@Test
	public void forgottenPasswordTellsOfANetworkError() {
		ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent().putExtra("phoneNumber", newMobile()));
		// A timeout on reset shows the network message and keeps the screen open for another try.
		ReflectionHelpers.<Response.ErrorListener>getField(forget, "resetPasswordErrorListener").onErrorResponse(new TimeoutError());
		assertEquals("网络异常", ShadowToast.getTextOfLatestToast());
		assertFalse(forget.isFinishing());
	}
}
