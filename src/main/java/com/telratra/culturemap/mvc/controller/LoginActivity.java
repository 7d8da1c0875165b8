/*
 * Signs a user in with a mobile number and password, then sends them on to the screen picked by
 * the loginType extra. initIntentParam reads loginType and the extras that screen needs, and
 * initView builds the form and attaches the listeners. The login button strips spaces, checks both
 * fields, shows the loading dialog and posts the credentials. On success the response listener
 * stores the returned User as the current user, starts the matching screen and finishes this one.
 * The back icon and the hardware back key share loginBackIntent, which reopens some source screens
 * before finishing.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private Context mContext;
	private Dialog mDialog;
	private SystemBarTintManager manager;

	/**
	 * Both are refilled from the fields, with spaces removed, on each login click and sent as the
	 * request parameters.
	 */
	private String userName = "";
	private String userPassword = "";
	/**
	 * Built only from a successful response's retData and then handed to User.setCurrentUser.
	 */
	private User user;
	private String loginUrl = "https://app.example/user/userLogin";

	private EditText userNameEditText;
	private EditText userPasswordEditText;
	private TextView loginButtonTextView;
	private RelativeLayout backIconLayout;
	private ImageView clearNameIconImageView;
	private ImageView clearPasswordIconImageView;
	private TextView forgetPasswordTextview;
	private TextView quickRegisterTextview;

	/**
	 * Set just before leaving for RegisterPhoneActivity: 1 from the forgot-password link, 0 from
	 * quick register.
	 */
	private int pageType = 1;
	// 登录成功或返回时要跳转的目标页面
	private int loginType = 0;
	private String specialEventName = " ";// 专题活动名称
	private String activeId = "";// 活动id
	private String intentParams = "";// 各种接口链接
	private String pavilionName = ""; // 展馆名称
	private String placeId = ""; // 博物馆id

	private int screenWidth = 0;
	private int screenHeight = 0;

	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		// With no loginType extra the value is 0, and loginType then picks the destination in both
		// loginResponseListener and loginBackIntent.
		loginType = intent.getIntExtra("loginType", 0);
		// The special-event detail and comment routes both need the event name and id, so they are
		// read for either type.
		if (loginType == Static.LOGIN_FROM_SPECIALEVENTDETAIS || loginType == Static.LOGIN_FROM_SPECIALEVENTCOMMENT) {
			// getStringExtra returns null when the extra is missing, which replaces the field's
			// default.
			specialEventName = intent.getStringExtra("specialEventName");
			activeId = intent.getStringExtra("activeId");
		}
		// The special-event detail route also reads the pavilion extras, so it shares this branch
		// with the pavilion comment route.
		if (loginType == Static.LOGIN_FROM_SPECIALEVENTDETAIS || loginType == Static.LOGIN_FROM_PAVILIONCOMMENT) {
			pavilionName = intent.getStringExtra("pavilionName");
			placeId = intent.getStringExtra("placeId");
		}
		// Read for every loginType, because both web view routes forward it on success or back.
		intentParams = intent.getStringExtra("intentParams");
	}

	@Override
	public void initView() {
		mContext = LoginActivity.this;
		// The dialog is made once here and reused: shown on each login click, dismissed by either
		// callback.
		mDialog = Util.createLoadingDialog(mContext, "登录中...");
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.white);
		setContentView(R.layout.activity_login);

		backIconLayout = (RelativeLayout) findViewById(R.id.back_icon_layout);
		userNameEditText = (EditText) findViewById(R.id.username_edittext);
		userNameEditText.clearFocus();
		userPasswordEditText = (EditText) findViewById(R.id.userpassword_edittext);

		clearNameIconImageView = (ImageView) findViewById(R.id.clearname_icon);
		clearPasswordIconImageView = (ImageView) findViewById(R.id.clearpassword_icon);
		loginButtonTextView = (TextView) findViewById(R.id.loginbutton);

		forgetPasswordTextview = (TextView) findViewById(R.id.forgetpassword_textview);
		quickRegisterTextview = (TextView) findViewById(R.id.quickregister_textview);

		// Listeners are attached only after setContentView and findViewById, because each field
		// here is null before that.
		backIconLayout.setOnClickListener(backIconClickListener);
		userNameEditText.addTextChangedListener(userNameTextWatcher);
		userPasswordEditText
				.addTextChangedListener(userPasswordTextWatcher);
		clearNameIconImageView.setOnClickListener(clearNameIconClickListener);
		clearPasswordIconImageView
				.setOnClickListener(clearPasswordIconClickListener);
		loginButtonTextView.setOnClickListener(loginButtonClickListener);
		forgetPasswordTextview.setOnClickListener(forgetPasswordClickListener);
		quickRegisterTextview.setOnClickListener(quickRegisterClickListener);
	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loginBackIntent();
		}
	};

	// edittext输入 exittext后面的×点击消失
	TextWatcher userNameTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// INVISIBLE rather than GONE keeps the icon's space, so the field does not shift as
			// text is typed or cleared.
			if (s.length() == 0) {
				clearNameIconImageView.setVisibility(View.INVISIBLE);
			} else {
				clearNameIconImageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};
	
	
	// edittext输入 exittext后面的×点击消失
	TextWatcher userPasswordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.length() == 0) {
				clearPasswordIconImageView.setVisibility(View.INVISIBLE);
			} else {
				clearPasswordIconImageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	View.OnClickListener clearNameIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Setting empty text fires userNameTextWatcher, which hides this clear icon again.
			userNameEditText.setText("");
		}
	};
	
	View.OnClickListener clearPasswordIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Setting empty text fires userPasswordTextWatcher, which hides this clear icon.
			userPasswordEditText.setText("");
		}
	};

	View.OnClickListener forgetPasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pageType = 1;
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterPhoneActivity.class);
			intent.putExtra("pageType", pageType);
			startActivity(intent);
			// Finishing here takes the login page off the back stack, so leaving the register flow
			// does not return to it.
			finish();
		}
	};

	View.OnClickListener quickRegisterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			pageType = 0;
			Intent intent = new Intent();
			intent.setClass(LoginActivity.this, RegisterPhoneActivity.class);
			intent.putExtra("pageType", pageType);
			startActivity(intent);
			// Same as the forgot-password link but with pageType 0, so RegisterPhoneActivity opens
			// in its other mode.
			finish();
		}
	};

	View.OnClickListener loginButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 输入不能空格、去空格
			userName = userNameEditText.getText().toString().replaceAll(" ", "");
			userPassword = userPasswordEditText.getText().toString()
					.replaceAll(" ", "");

			// No request is sent unless both fields pass validation; the dialog is shown only when
			// a request follows.
			if (validUserInput()) {
				if (mContext != null && mDialog != null) {
					mDialog.show();
				}
				HttpParams httpParams = new HttpParams();
				// The server takes the number under "mobile" and the password under "password",
				// both already stripped of spaces.
				httpParams.add("mobile", userName);
				httpParams.add("password", userPassword);

				sendHttpPost(loginUrl, httpParams, loginResponseListener,
						loginErrorListener);
			}
		}
	};

	Response.Listener<JSONObject> loginResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// Any exception from dismissing is swallowed, so the response is still handled.
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
			}
			// optInt gives 0 when retCode is absent or not numeric, so a nonzero code, or an answer
			// without retData, takes the error branch.
			Log.e(TAG, "retCode = " + response.optInt("retCode"));
			String msg = response.optString("retMsg");
			JSONObject data = response.optJSONObject("retData");
			if (response.optInt("retCode") == 0 && data != null) {
				user = new User();

				// optString yields an empty string for any missing key, so a sparse retData still
				// builds a User.
				user.setScore(data.optString("score"));
				user.setSex(data.optString("sex"));
				user.setPhone(data.optString("phone"));
				user.setAvatar(data.optString("avatar"));
				user.setNick(data.optString("nick"));
				user.setToken(data.optString("token"));
				user.setName(data.optString("name"));

				// This stores the user as the current one; other screens, such as
				// ModifyPasswordActivity, read it from there.
				User.setCurrentUser(user);
				Log.e(getActvityTag(), "loginType = " + loginType);
				Intent intent = new Intent();
				// A loginType with no case here starts nothing, and the page still finishes below.
				switch (loginType) {
				case Static.LOGIN_FROM_SELFCENTER:
					intent.setClass(LoginActivity.this,
							SelfCenterActivity.class);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_SPECIALEVENTDETAIS:
					// 专题活动
					intent.putExtra("specialEventName", specialEventName);
					intent.putExtra("activeId", activeId);
					// The image extra is not kept in a field, so it is copied straight from the
					// intent that opened this page.
					intent.putExtra("specialEventImage", getIntent().getStringExtra("specialEventImage"));
					intent.setClass(LoginActivity.this,
							SpecialEventDetailsActivity.class);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_WEBVIEW:
					intent.putExtra("intentParams", intentParams);
					intent.setClass(LoginActivity.this, WebViewActivity.class);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_ACTIVEMESSAGE:
					intent.setClass(LoginActivity.this,
							ActiveMessageActivity.class);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_PAVILIONCOMMENT:
					// 解说参观：评论列表
					intent.setClass(LoginActivity.this,
							PavilionCommentActivity.class);
					intent.putExtra("pavilionName", pavilionName);
					intent.putExtra("placeId", placeId);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_SPECIALEVENTCOMMENT:
					// 专题活动：评论列表
					intent.putExtra("specialEventName", specialEventName);
					intent.putExtra("activeId", activeId);
					intent.setClass(LoginActivity.this,
							SpecialEventCommentActivity.class);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_KNOWLEDGEWEBVIEW:
					// 展馆知识
					intent.putExtra("intentParams", intentParams);
					intent.setClass(LoginActivity.this,
							KnowledgeWebViewActivity.class);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_COMMENTWEBVIEW:
					intent.putExtra("intentParams", intentParams);
					// putExtras copies every extra of the incoming intent, so the comment screen
					// gets all it was given plus intentParams.
					intent.putExtras(getIntent());
					intent.setClass(LoginActivity.this, CommentWebViewActivity.class);
					startActivity(intent);
					break;
				case Static.LOGIN_FROM_CREDITRECORD:
					// 个人中心的积分记录
					intent.setClass(LoginActivity.this, CreditRecordActivity.class);
					startActivity(intent);
					break;
				}
				// Runs for every successful login, whichever case matched.
				LoginActivity.this.finish();// 登陆成功了就关闭登陆页面
			} else {

				// On a nonzero code or missing retData the server's retMsg is shown and the form
				// stays filled for a retry.
				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	Response.ErrorListener loginErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// On a network error the dialog is closed and the error is shown; the page stays
			// open for a retry.
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
			}
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();

		}
	};

	private boolean validUserInput() {
		boolean flag = false;
		// Checked in order: the password is checked only when the name check returns true, so at
		// most one field fails per click.
		if (Util.isEmptyValid(userNameEditText, "请输入手机号")) {

			if (Util.isEmptyValid(userPasswordEditText, "请输入密码")) {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 点击返回按钮
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			loginBackIntent();
			// Returning true consumes the key, so the default back handling does not also finish
			// the activity.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 返回按钮
	private void loginBackIntent() {
		Intent intent = new Intent();
		Log.e(getActvityTag(), "loginType = " + loginType);
		// Only these three source screens are reopened on back; for every other loginType the page
		// just finishes.
		switch (loginType) {
		case Static.LOGIN_FROM_SPECIALEVENTDETAIS:
			// 专题活动
			intent.putExtra("specialEventName", specialEventName);
			intent.putExtra("activeId", activeId);
			intent.putExtra("specialEventImage", getIntent().getStringExtra("specialEventImage"));
			intent.setClass(LoginActivity.this,
					SpecialEventDetailsActivity.class);
			startActivity(intent);
			break;
		case Static.LOGIN_FROM_WEBVIEW:
			intent.putExtra("intentParams", intentParams);
			intent.setClass(LoginActivity.this, WebViewActivity.class);
			startActivity(intent);
			break;
		case Static.LOGIN_FROM_COMMENTWEBVIEW:
			intent.putExtra("intentParams", intentParams);
			intent.putExtras(getIntent());
			intent.setClass(LoginActivity.this, CommentWebViewActivity.class);
			startActivity(intent);
			break;
		}
		finish();
	}
}
