/*
 * Lets a user set a new password for the phone number passed in the "phoneNumber" intent extra.
 * Each of the two password fields has a clear icon whose visibility follows whether the field has
 * text. Submitting first runs validUserInput, which fills newPassword and confirmPassword with
 * space-stripped copies. Only when it passes is the dialog shown and mobile plus newPassword
 * posted. retCode 0 closes the screen, any other code shows retMsg, and a Volley error shows a
 * fixed message. A quick-login link opens the login screen instead.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
	private Context mContext;
	private Dialog mDialog;
	private SystemBarTintManager manager;
	private RelativeLayout backIconLayout;
	private EditText newPasswordEditText;
	private EditText confirmPasswordEditText;
	private ImageView clearNewPasswordIconImageView;
	private ImageView clearConfirmPasswordIconImageView;
	private TextView submitButtonTextView;
	private TextView quickLoginTextview;
	private User user;
	/**
	 * Overwritten in initIntentParam. If the extra is absent, getStringExtra returns null and that
	 * null is what gets posted.
	 */
	private String phoneNumber = "";
	/**
	 * Set only by validUserInput. The request sends this space-stripped value, not the raw field
	 * text.
	 */
	private String newPassword = "";
	private String confirmPassword = "";
	private String forgetPasswordUrl = "https://culture.example/user/resetPassword";

	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		this.phoneNumber = intent.getStringExtra("phoneNumber");
		Log.e(this.TAG, "phoneNumber = " + phoneNumber);
	}

	@Override
	public void initView() {
		mContext = this;
		mDialog = Util.createLoadingDialog(mContext, "加载中...");

		manager = new SystemBarTintManager(this);
		// Here the status bar is tinted before setContentView, and with white rather than the
		// yellow used by the other screens.
		Util.systemBarTint(manager, R.color.white);
		setContentView(R.layout.activity_forgetpassword);

		backIconLayout = (RelativeLayout) findViewById(R.id.back_icon_layout);
		newPasswordEditText = (EditText) findViewById(R.id.newpassword_edittext);
		newPasswordEditText.clearFocus();
		confirmPasswordEditText = (EditText) findViewById(R.id.confirmpassword_edittext);
		clearNewPasswordIconImageView = (ImageView) findViewById(R.id.clearnewpassword_icon);
		clearConfirmPasswordIconImageView = (ImageView) findViewById(R.id.clearconfirmpassword_icon);
		submitButtonTextView = (TextView) findViewById(R.id.registerbutton);
		quickLoginTextview = (TextView) findViewById(R.id.quicklogin_textview);

		backIconLayout.setOnClickListener(backIconClickListener);
		newPasswordEditText.addTextChangedListener(newPasswordTextWatcher);
		confirmPasswordEditText.addTextChangedListener(confirmPasswordTextWatcher);

		clearNewPasswordIconImageView.setOnClickListener(clearNewPasswordIconClickListener);
		clearConfirmPasswordIconImageView.setOnClickListener(clearconfirmPasswordIconClickListener);

		submitButtonTextView.setOnClickListener(submitButtonClickListener);
		quickLoginTextview.setOnClickListener(quickLoginClickListener);
	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	TextWatcher newPasswordTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// The clear icon is hidden while the field is empty and shown once it has text.
			// INVISIBLE keeps its layout space, so the field does not shift.
			if (charSequence.length() == 0) {
				clearNewPasswordIconImageView.setVisibility(View.INVISIBLE);
			} else {
				clearNewPasswordIconImageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};
	TextWatcher confirmPasswordTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			if (charSequence.length() == 0) {
				clearConfirmPasswordIconImageView.setVisibility(View.INVISIBLE);
			} else {
				clearConfirmPasswordIconImageView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};
	View.OnClickListener clearNewPasswordIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Emptying the field fires the watcher above, which hides this icon again.
			newPasswordEditText.setText("");
		}
	};
	View.OnClickListener clearconfirmPasswordIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			confirmPasswordEditText.setText("");
		}
	};

	View.OnClickListener quickLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Opens the login screen with no extra flags or extras and closes this one.
			Intent intent = new Intent();
			intent.setClass(ForgetPasswordActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	};

	View.OnClickListener submitButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Nothing is sent and no dialog appears unless every check in validUserInput passes.
			if (validUserInput()) {
				if (mContext != null && mDialog != null) {
					mDialog.show();
				}
				HttpParams httpParams = new HttpParams();
				// The phone number comes from the intent, and the password is the value
				// validUserInput stored.
				httpParams.add("mobile", phoneNumber);
				httpParams.add("newPassword", newPassword);
				Log.e(TAG, "phoneNumber = " + phoneNumber);
				sendHttpPost(forgetPasswordUrl, httpParams, resetPasswordResponseListener, resetPasswordErrorListener);
			}
		}
	};

	Response.Listener<JSONObject> resetPasswordResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
			String retMsg = jsonObject.optString("retMsg");
			// On success the screen closes with no toast. Any other retCode leaves the form open
			// and shows the server's message.
			if (jsonObject != null && jsonObject.optInt("retCode") == 0) {
				finish();
			} else {
				Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
			}

		}
	};
	Response.ErrorListener resetPasswordErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
			// Every Volley error, whatever its cause, shows the same fixed message.
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * Checks run in a fixed order and stop at the first failure, each with its own toast. First
	 * both fields go through Util.isEmptyValid (the second is skipped if the first fails), then
	 * the new password length, then the confirmation length, then equality, all after removing
	 * spaces. Example: "abc 123" and "abc123" both become "abc123", length 6 and equal, so the
	 * result is true. "12345" fails the first length check.
	 */
	private boolean validUserInput() {
		boolean isValid = false;
		if (Util.isEmptyValid(newPasswordEditText, "请输入新密码") && Util.isEmptyValid(confirmPasswordEditText, "请再次输入密码")) {
			newPassword = newPasswordEditText.getText().toString().replaceAll(" ", "");
			confirmPassword = confirmPasswordEditText.getText().toString().replaceAll(" ", "");
			if (newPassword.length() < 6) {
				Toast.makeText(mContext, "密码少于6位", Toast.LENGTH_SHORT).show();
			} else if (confirmPassword.length() < 6) {
				Toast.makeText(mContext, "确认密码少于6位", Toast.LENGTH_SHORT).show();
			} else {
				if (!newPassword.equals(confirmPassword)) {
					Toast.makeText(mContext, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
				} else {
					isValid = true;
				}
			}
		}
		return isValid;
	}
}
