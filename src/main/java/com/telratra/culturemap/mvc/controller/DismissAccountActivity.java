/*
 * Cancels the logged-in user's account. initView reloads the user from storage and sends anyone
 * without a token to the login page. Otherwise a button opens a confirm dialog, a yes sends a POST
 * with the token, and the response listener either clears the stored login like a logout and
 * closes the page, or leaves the page open. The listeners are field initialisers, so they exist
 * before onCreate runs initView and before any request is sent.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import org.json.JSONObject;

/**
 * 注销账号：确认后注销当前用户的账号，并同退出登录一样清除登录信息；未登录时转到登录页面
 */
public class DismissAccountActivity extends BaseActivity {
	private Context mContext;
	private CustomTitileView customTitileView;
	private SystemBarTintManager manager;
	private Dialog mDialog;
	private Dialog confirmDismissDialog;
	private User user;

	/**
	 * Endpoint for the cancel request, posted with the token as its only parameter.
	 */
	private String dismissAccountUrl = "https://app.example/user/cancelAccount";

	@Override
	public void initView() {
		mContext = this;
		// The reload comes first so a login or logout saved elsewhere is picked up instead of a
		// stale cached user.
		User.getCurrentUserFromSharePreference();
		user = User.getCurrentUser();
		// An empty token means the user is not logged in. Returning here, before setContentView,
		// means no layout or loading dialog is ever created for that case.
		if ("".equals(user.getToken())) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		// Created once here and shown only while the cancel request is in flight.
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		setContentView(R.layout.activity_dismissaccount);

		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);

		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);

		findViewById(R.id.dismissbutton).setOnClickListener(dismissButtonClickListener);
	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	View.OnClickListener dismissButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			confirmDismiss();
		}
	};

	private void confirmDismiss() {
		// The dialog is built on the first tap and reused on later ones.
		if (confirmDismissDialog == null) {
			confirmDismissDialog = new AlertDialog.Builder(this)
					.setMessage(getString(R.string.msg_dismiss_account))
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Closed before sending, so only the loading dialog is visible
									// during the request.
									dialog.dismiss();
									sendDismissAccountRequest();
								}
							})
					.setNeutralButton(R.string.btn_no,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
		}
		confirmDismissDialog.show();
	}

	private void sendDismissAccountRequest() {
		// Shown before sending. Both listeners dismiss it, so it closes on success, on a server
		// error and on a network failure.
		mDialog.show();
		HttpParams httpParams = new HttpParams();
		httpParams.add("token", user.getToken());
		sendHttpPost(dismissAccountUrl, httpParams, dismissAccountResponseListener, dismissAccountErrorListener);
	}

	Response.Listener<JSONObject> dismissAccountResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject jsonObject) {
			mDialog.dismiss();
			// The server's message is shown whatever the outcome, before retCode is checked.
			Toast.makeText(mContext, jsonObject.optString("retMsg"), Toast.LENGTH_SHORT).show();
			// Only retCode 0 logs out and closes the page. Any other code leaves the user logged
			// in and on this page, free to try again.
			if (jsonObject.optInt("retCode") == 0) {
				// 同退出登录
				User.setCurrentUser(new User());
				// Also clears the stored avatar URL and message count, which setCurrentUser does
				// not touch.
				CultureMapApplication.getInstance().sharedPreferencesSave.setString("USER_AVATAR_URL", "");
				CultureMapApplication.getInstance().sharedPreferencesSave.setInt("messageTotal", 0);
				finish();
			}
		}
	};

	Response.ErrorListener dismissAccountErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			// A network failure changes no stored state and keeps the page open.
			mDialog.dismiss();
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
		}
	};
}
