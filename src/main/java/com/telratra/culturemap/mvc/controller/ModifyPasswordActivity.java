/*
 * Changes the signed-in user's password. The form takes the old password, a new one and a
 * confirmation, and the submit button posts them with the current user's token. initIntentParam
 * reads that token from User.getCurrentUser(), so a user must be set before this screen opens.
 * validUserInput checks the three fields in order, strips spaces, enforces a six-character minimum
 * and a matching confirmation, and stores the stripped values that the submit listener then sends.
 * On retCode 0 the screen shows a success toast and closes; otherwise it shows retMsg and stays
 * open.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity {

	private Context mContext;
	private Dialog mDialog;
	private SystemBarTintManager manager;
	private User user;

	/**
	 * Read once at start and sent with every submit; a sign-in made later in this screen's life is
	 * not picked up.
	 */
	private String token = "";
	/**
	 * These three are set only inside validUserInput, after all the empty checks pass, and stay as
	 * stale values when a check fails.
	 */
	private String oldPassword = "";
	private String newPassword = "";
	private String confirmPassword = "";

	private String modifyPasswordUrl = "https://app.example/user/modifyPassword";
	private EditText oldPasswordEditText;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	private ImageView clearOldPasswordIconImageView;
	private ImageView clearNewPasswordIconImageView;
	private ImageView clearConfirmPasswordIconImageView;
	private TextView submitButtonTextView;

	private CustomTitileView customTitileView;

	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		// getToken is called directly on the result, so the current user must already be set when
		// this screen opens.
		token = User.getCurrentUser().getToken();
	}

	@Override
	public void initView() {
		mContext = ModifyPasswordActivity.this;
		// Shown when a request goes out and dismissed by either callback.
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		setContentView(R.layout.activity_modifypassword);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);

		oldPasswordEditText = (EditText) findViewById(R.id.oldpassword_edittext);
		oldPasswordEditText.clearFocus();
		newPasswordEditText = (EditText) findViewById(R.id.newpassword_edittext);
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmpassword_edittext);

		clearOldPasswordIconImageView = (ImageView) findViewById(R.id.clearoldpassword_icon);
		clearNewPasswordIconImageView = (ImageView) findViewById(R.id.clearnewpassword_icon);
		clearConfirmPasswordIconImageView = (ImageView) findViewById(R.id.clearconfirmpassword_icon);

		submitButtonTextView = (TextView) findViewById(R.id.submitbutton);

		// Also sets the title bar's left button to backIconClickListener, which finishes the
		// screen.
		initCustomTitleView();
		oldPasswordEditText.addTextChangedListener(oldPasswordTextWatcher);
		newPasswordEditText.addTextChangedListener(newPasswordTextWatcher);
		confirmPasswordEditText
				.addTextChangedListener(confirmPasswordTextWatcher);

		clearOldPasswordIconImageView
				.setOnClickListener(clearOldPasswordIconClickListener);
		clearNewPasswordIconImageView
				.setOnClickListener(clearNewPasswordIconClickListener);
		clearConfirmPasswordIconImageView
				.setOnClickListener(clearconfirmPasswordIconClickListener);
		submitButtonTextView.setOnClickListener(submitButtonClickListener);
	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}
	};

	// edittext输入 exittext后面的×点击消失
	TextWatcher oldPasswordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// INVISIBLE keeps the icon's space, so the field layout does not shift as text is
			// typed or cleared.
			if (s.length() == 0) {
				clearOldPasswordIconImageView.setVisibility(View.INVISIBLE);
			} else {
				clearOldPasswordIconImageView.setVisibility(View.VISIBLE);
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
	TextWatcher newPasswordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.length() == 0) {
				clearNewPasswordIconImageView.setVisibility(View.INVISIBLE);
			} else {
				clearNewPasswordIconImageView.setVisibility(View.VISIBLE);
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
	TextWatcher confirmPasswordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.length() == 0) {
				clearConfirmPasswordIconImageView.setVisibility(View.INVISIBLE);
			} else {
				clearConfirmPasswordIconImageView.setVisibility(View.VISIBLE);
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

	View.OnClickListener clearOldPasswordIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Setting empty text fires the field's watcher, which hides this clear icon again.
			oldPasswordEditText.setText("");
		}
	};

	View.OnClickListener clearNewPasswordIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			newPasswordEditText.setText("");
		}
	};

	View.OnClickListener clearconfirmPasswordIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			confirmPasswordEditText.setText("");
		}
	};

	View.OnClickListener submitButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// validUserInput must run first: it fills oldPassword and newPassword, which the
			// request below sends.
			if (validUserInput()) {
				if (mContext != null && mDialog != null) {
					mDialog.show();
				}
				HttpParams httpParams = new HttpParams();
				// confirmPassword is only compared in validation and is not sent; the server gets
				// the token, old password and new password.
				httpParams.add("token", token);
				httpParams.add("oldPassword", oldPassword);
				httpParams.add("newPassword", newPassword);

				sendHttpPost(modifyPasswordUrl, httpParams,
						modifyPasswordResponseListener, modifyPasswordErrorListener);
			}
		}
	};


	Response.Listener<JSONObject> modifyPasswordResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				// An exception from dismissing is swallowed, so the result toast still shows.
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
			}
			String msg = response.optString("retMsg");
			if (response != null && response.optInt("retCode") == 0) {
				Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
				// Closing on success returns the user to the screen that opened this one.
				finish();
			} else {

				Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};

	Response.ErrorListener modifyPasswordErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Only the dialog is closed; the form stays filled so the user can submit again.
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {
			}
		}
	};

	private boolean validUserInput() {
		boolean flag = false;

		// The empty checks run in order, old, new, then confirmation, and the first one that
		// returns false ends validation.
		if (Util.isEmptyValid(oldPasswordEditText, "请输入原密码")) {

			if (Util.isEmptyValid(newPasswordEditText, "请输入新密码")) {

				if (Util.isEmptyValid(confirmPasswordEditText, "请再次输入密码")) {
					// 输入不能空格、去空格
					oldPassword = oldPasswordEditText.getText().toString()
							.replaceAll(" ", "");
					newPassword = newPasswordEditText.getText().toString()
							.replaceAll(" ", "");
					confirmPassword = confirmPasswordEditText.getText()
							.toString().replaceAll(" ", "");
					// Lengths are counted after spaces are removed: "ab c12" becomes "abc12", five
					// characters, and fails the six-character minimum.
					if (oldPassword.length() < 6) {
						Toast.makeText(mContext, "密码少于6位", Toast.LENGTH_SHORT)
								.show();
					} else if (newPassword.length() < 6) {
						Toast.makeText(mContext, "新密码少于6位", Toast.LENGTH_SHORT)
								.show();
					} else if (confirmPassword.length() < 6) {
						Toast.makeText(mContext, "确认密码少于6位",
								Toast.LENGTH_SHORT).show();
					} else if (!newPassword.equals(confirmPassword)) {
						Toast.makeText(mContext, "两次密码输入不一致",
								Toast.LENGTH_SHORT).show();
					} else {
						flag = true;
					}

				}
			}
		}
		return flag;
	}

	/**
	 * Must run after setContentView, because the title view is looked up in the inflated layout.
	 */
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

}
