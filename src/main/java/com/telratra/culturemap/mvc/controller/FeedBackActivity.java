/*
 * Collects free-text feedback and posts it with the current user's token. A text watcher shows the
 * live character count. Submitting rejects text that is empty or only spaces, shows the loading
 * dialog and posts. A response with retCode 0 closes the screen, and retMsg is shown as a toast
 * either way. A network error only closes the dialog.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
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

public class FeedBackActivity extends BaseActivity {
	private Context mContext;
	private CustomTitileView customTitileView;
	private SystemBarTintManager manager;
	private Dialog mDialog;
	private EditText feedBackEditText;
	private TextView limitTextView;
	private TextView submitButtonTextView;
	private User user;

	private String token = "";
	private String feedBackUrl = "https://culture.example/user/addFeedback";
	/**
	 * Holds the text captured at the last submit tap, used only for the blank check.
	 */
	private String feedBackContent = "";

	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
	}

	@Override
	public void initView() {
		mContext = this;
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		setContentView(R.layout.activity_feedback);

		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		
		feedBackEditText = (EditText) findViewById(R.id.feedback_edittext);
		limitTextView = (TextView) findViewById(R.id.limit_textview);
		submitButtonTextView = (TextView) findViewById(R.id.submitbutton);


		// The counter starts at 0 before the watcher is attached, since setText on an empty field
		// does not fire it.
		limitTextView.setText("0");
		feedBackEditText.addTextChangedListener(feedBackTextWatcher);

		initCustomTitleView();
		// The user is read once here, and its token is sent with every submission.
		user = User.getCurrentUser();

		submitButtonTextView.setOnClickListener(submitButtonClickListener);
	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	TextWatcher feedBackTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			// Shows the length of the whole current text, not the size of the change. Typing "abc"
			// shows 3.
			String str = charSequence.toString();
			if (str == null || str.length() == 0) {
				limitTextView.setText("0");
			} else {
				limitTextView.setText(str.length() + "");
			}
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	};

	View.OnClickListener submitButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			feedBackContent = feedBackEditText.getText().toString();
			// Only plain spaces are stripped for this check, so "   " is rejected while text
			// holding a tab or line break is sent.
			if (feedBackContent == null || "".equals(feedBackContent)) {
				Toast.makeText(FeedBackActivity.this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
			} else if (!"".equals(feedBackContent.replaceAll(" ", ""))) {
				sendFeedBackRequest();
			} else {
				Toast.makeText(FeedBackActivity.this, "请输入反馈意见", Toast.LENGTH_SHORT).show();
			}
		}
	};

	Response.Listener<JSONObject> feedBackResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject jsonObject) {
			// Any exception while closing the dialog is swallowed, so the reply is still handled.
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
			String retMsg = jsonObject.optString("retMsg");
			// retCode 0 finishes the activity. The toast below still shows retMsg in both cases.
			if (jsonObject != null && jsonObject.optInt("retCode") == 0) {
				finish();
			}

			Toast.makeText(mContext, retMsg, Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * On a network failure the dialog is closed, and the user sees no message.
	 */
	Response.ErrorListener feedBackErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError volleyError) {
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			} catch (Exception e) {

			}
		}
	};

	private void sendFeedBackRequest() {
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}
		HttpParams httpParams = new HttpParams();
		// The text is read from the field again, so it is posted as typed, spaces included.
		httpParams.add("content", feedBackEditText.getText().toString());
		httpParams.add("token", user.getToken());
		sendHttpPost(feedBackUrl, httpParams, feedBackResponseListener, feedBackErrorListener);
	}

	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

}
