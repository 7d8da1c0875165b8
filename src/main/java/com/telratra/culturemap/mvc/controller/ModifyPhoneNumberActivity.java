/*
 * Lets a signed-in user replace their phone number through a server flow in three steps: load a
 * Base64 image captcha, send an SMS code request carrying the new number and the captcha text,
 * then check the SMS code and, if it passes, submit the new number with the user's token. initView
 * wires the text watchers and click listeners, then immediately requests the first captcha. Click
 * handlers copy the typed values into fields, and the later request callbacks and query read them
 * from there. After an SMS code is sent, a Handler-driven countdown disables the button. On
 * success the new number is stored in shared preferences and returned to the caller with
 * MODIFYPHONENUMBER_RESULT_CODE.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.tcpip.HttpQry;
import com.telratra.culturemap.tcpip.Jresp;
import com.telratra.culturemap.tcpip.Qry;
import com.telratra.culturemap.tcpip.YibanAsyTask;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPhoneNumberActivity extends BaseActivity {
	
	private CustomTitileView customTitileView;
	private EditText phoneNumberEditText;
	private EditText imageCodeEditText;
	private EditText verifyCodeEditText;
	
	private ImageView clearPhoneNumberIconImageView;
	private ImageView clearImageCodeIconImageView;
	private ImageView clearVerifyCodeIconImageView;
	private TextView modifyButtonTextView;
	private TextView getVerifyCodeTextView;
	private ImageView getImageCodeImageView;
	private TextView currentPhoneNumberTextView;
	
	/**
	 * Set from the edit text on each button click with spaces stripped, then read by
	 * GetVerifyCodeQry and the modify callbacks, so it always holds the value from the most recent
	 * click.
	 */
	private String newPhoneNumber = "";
	private String imageCode = "";
	private String verifyCode = "";
	
	/**
	 * Countdown seconds for the SMS button; the runnable decrements before displaying, so the
	 * first value shown is 59, and message 1 puts it back to 60.
	 */
	private int time = 60;
	
	private String getImageCodeUrl = "https://culture.example/user/getGraphCode";
	private String getVerifyCodeUrl = "https://culture.example/user/sendSms";
	private String checkVerifyCodeUrl = "https://culture.example/user/checkCode";
	private String modifyPhoneNumberUrl = "https://culture.example/user/modifyPhone";
	
	/**
	 * Lets the first captcha load leave the captcha field alone, while every reload after it
	 * empties the field.
	 */
	private boolean isFirstGetImageVerifyCode = true;
	
	private Bitmap imageBitmap;
	
	private Context mContext;

	private Dialog mDialog;
	
	private int pageType = 0;
	
	/**
	 * Sent as "kind" with both the SMS request and the code check; initIntentParam sets it from
	 * pageType.
	 */
	private String kind = "1";
	
	public static final int MODIFYPHONENUMBER_RESULT_CODE = 100;
	
	private SystemBarTintManager manager;
	
	/**
	 * Each run decrements and shows the count, then reposts itself one second later. Starting from
	 * 60, runs show 59 down to 0, and the 61st run shows -1. That run removes the repost it has
	 * just queued, sends message 1 to restore the label, and re-enables the button.
	 */
	private Runnable runnable = new Runnable(){
		@Override
		public void run(){
			getVerifyCodeTextView.setText(String.valueOf(--time));
			mhandler.postDelayed(runnable, 1000);
			if (time < 0) {
				mhandler.removeCallbacks(runnable);
				mhandler.sendEmptyMessage(1);
				getVerifyCodeTextView.setEnabled(true);
			}
		}
	};
	
	/**
	 * Built without a Looper argument, so it posts to the thread that constructs the activity,
	 * which lets the runnable and message 1 touch views directly.
	 */
	private Handler mhandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Restores the label, time and color together so the next countdown starts again
				// from 60.
				getVerifyCodeTextView.setText("获取");
				time = 60;
				getVerifyCodeTextView.setTextColor(getResources().getColor(
						R.color.blue));
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		// A missing extra reads as 0, so only an explicit pageType of 1 selects kind "3"; any
		// other value gives "1".
		pageType = intent.getIntExtra("pageType", 0);
		Log.e(getActvityTag(), "pageType = " + pageType);
		if (pageType == 1) {
			kind = "3";
		}
		else {
			kind = "1";
		}
	}
	
	@Override
	public void initView() {
		mContext = this;
		// The loading dialog is created here but shown only while the final modify request is
		// pending.
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		setContentView(R.layout.activity_modifyphonenumber);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		
		// Created before the listeners are attached, because the SMS button's click handler calls
		// it.
		getVerifyCodeQry = new GetVerifyCodeQry();
		
		phoneNumberEditText = (EditText)findViewById(R.id.phonenumber_edittext);
		phoneNumberEditText.clearFocus();
		imageCodeEditText = (EditText)findViewById(R.id.imagecode_edittext);
		verifyCodeEditText = (EditText)findViewById(R.id.verifycode_edittext);
		
		clearPhoneNumberIconImageView = (ImageView)findViewById(R.id.clearphonenumber_icon);
		clearImageCodeIconImageView = (ImageView)findViewById(R.id.clearimagecode_icon);
		clearVerifyCodeIconImageView = (ImageView)findViewById(R.id.clearverifycode_icon);
		modifyButtonTextView = (TextView)findViewById(R.id.modifybutton);
		getVerifyCodeTextView = (TextView)findViewById(R.id.getverifycode);
		getImageCodeImageView = (ImageView)findViewById(R.id.getimagecode);
		currentPhoneNumberTextView = (TextView)findViewById(R.id.currentphonenumber_textview);
		
		currentPhoneNumberTextView.setText(Util.phoneNumberReplace(User.getCurrentUser().getPhone()));
		 
		initCustomTitleView();
		
		phoneNumberEditText.addTextChangedListener(phoneNumberTextWatcher);
		imageCodeEditText.addTextChangedListener(imageCodeTextWatcher);
		verifyCodeEditText.addTextChangedListener(verifyCodeTextWatcher);
		
		clearPhoneNumberIconImageView.setOnClickListener(clearPhoneNumberIconClickListener);
		clearImageCodeIconImageView.setOnClickListener(clearImageCodeIconClickListener);
		clearVerifyCodeIconImageView.setOnClickListener(clearVerifyCodeIconClickListener);
		getVerifyCodeTextView.setOnClickListener(getVerifyCodeClickListener);
		modifyButtonTextView.setOnClickListener(modifyButtonClickListener);
		getImageCodeImageView.setOnClickListener(getImageCodeClickListener);
	
		// The first captcha request goes out as soon as the views exist; because
		// isFirstGetImageVerifyCode is still true, its response does not clear the captcha field.
		getImageCodeRequest();
	}
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ModifyPhoneNumberActivity.this.finish();
		}
	};
	/**
	 * Each of these watchers hides its field's clear icon with INVISIBLE when the text becomes
	 * empty, which keeps the icon's layout space, and shows it again once any character is
	 * present.
	 */
	TextWatcher phoneNumberTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				clearPhoneNumberIconImageView.setVisibility(View.INVISIBLE);
			}
			else {
				clearPhoneNumberIconImageView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	TextWatcher imageCodeTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				clearImageCodeIconImageView.setVisibility(View.INVISIBLE);
			}
			else {
				clearImageCodeIconImageView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	TextWatcher verifyCodeTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				clearVerifyCodeIconImageView.setVisibility(View.INVISIBLE);
			}
			else {
				clearVerifyCodeIconImageView.setVisibility(View.VISIBLE);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	
	View.OnClickListener clearPhoneNumberIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			phoneNumberEditText.setText("");
		}
	};
	View.OnClickListener clearImageCodeIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			imageCodeEditText.setText("");
		}
	};
	
	View.OnClickListener clearVerifyCodeIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			verifyCodeEditText.setText("");
		}
	};
	
	View.OnClickListener getVerifyCodeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The SMS request is sent only when the phone number passes Util.isInputPhoneNumValid
			// and the captcha field is non-empty.
			if (Util.isInputPhoneNumValid(mContext, phoneNumberEditText) && Util.isEmptyValid(imageCodeEditText, "图形验证码")) {
				// Spaces are stripped, so "138 0000 0000" becomes "13800000000". The fields must
				// be assigned before doQuery because the query reads them rather than taking
				// arguments.
				newPhoneNumber = phoneNumberEditText.getText().toString().replace(" ", "");
				imageCode = imageCodeEditText.getText().toString().replace(" ", "");
				
				getVerifyCodeQry.doQuery();
			}
		}
	};
	Response.Listener<JSONObject> getVerifyCodeResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.e(getActvityTag(), "response = " + response.toString());
			String msg = response.optString("retMsg");
			// A retCode of 0 starts the countdown and greys out the button. The captcha is
			// reloaded and the server message is shown whatever the result.
			if (response != null && response.optInt("retCode") == 0) {
				mhandler.post(runnable);
				getVerifyCodeTextView.setEnabled(false);
				getVerifyCodeTextView.setTextColor(getResources().getColor(R.color.disable_verifycode));
			}
			getImageCodeRequest();
			Toast.makeText(ModifyPhoneNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	};
	Response.ErrorListener getVerifyCodeErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	
	
	View.OnClickListener modifyButtonClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only non-emptiness is checked here. The SMS code is first verified at the check
			// endpoint, and the number change is sent only if that check returns retCode 0.
			if (Util.isEmptyValid(phoneNumberEditText, "请输入手机号") && Util.isEmptyValid(verifyCodeEditText, "请输入验证码")) {

				newPhoneNumber = phoneNumberEditText.getText().toString().replace(" ", "");
				verifyCode = verifyCodeEditText.getText().toString().replace(" ", "");
				
				HttpParams httpParams = new HttpParams();
				httpParams.add("mobile", newPhoneNumber);
				httpParams.add("code", verifyCode);
				httpParams.add("kind", kind);
				sendHttpPost(checkVerifyCodeUrl, httpParams, checkVerifyCodeResponseListener, checkVerifyCodeErrorListener);
			}
		}
	};
	Response.Listener<JSONObject> checkVerifyCodeResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			String msg = response.optString("retMsg");
			// A retCode of 0 leads to sendModifyPhoneNumber; any other code only shows the server
			// message and keeps the user on the page.
			if (response != null && response.optInt("retCode") == 0) {
				sendModifyPhoneNumber();
			}
			else {
				Toast.makeText(ModifyPhoneNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		}
	};
	Response.ErrorListener checkVerifyCodeErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Toast.makeText(ModifyPhoneNumberActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	};
	
	
	View.OnClickListener getImageCodeClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			getImageCodeRequest();
		}
	};
	
	Response.Listener<JSONObject> getImageCodeResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// If retData is absent, the current image and captcha field are left unchanged.
			if (response.optJSONObject("retData") == null) {
				return;
			}
			
			String imageString = response.optJSONObject("retData").optString("image");
			// Keeps only the text after the first comma, so "data:image/png;base64,AAAA" becomes
			// "AAAA". With no comma, indexOf gives -1, the start index becomes 0, and the whole
			// string is kept.
			imageString = imageString.substring(imageString.indexOf(",") + 1);
			// 将字符串转换成Bitmap类型
			imageBitmap = stringtoBitmap(imageString);
			// stringtoBitmap can return null, and that null is passed straight to setImageBitmap.
			getImageCodeImageView.setImageBitmap(imageBitmap);
			// The first image load leaves the image code field alone; every later refresh clears it.
			if (isFirstGetImageVerifyCode) {
				isFirstGetImageVerifyCode = false;
			}
			else {
				imageCodeEditText.setText("");
			}
			
		}
	};
	Response.ErrorListener getImageCodeErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		}
	};
	
	private void getImageCodeRequest() {
		HttpParams httpParams = new HttpParams();
		sendHttpPost(getImageCodeUrl, httpParams, getImageCodeResponseListener, getImageCodeErrorListener);
	}
	
	/**
	* 将字符串转换成Bitmap类型
	*/
	public Bitmap stringtoBitmap(String string) {
		Bitmap bitmap = null;
		try {
			byte[] bitmapArray;
			// 这里的string就是Json解析得到的图片字符串
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	Response.Listener<JSONObject> modifyPhoneNumberListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.e(TAG, "response = " + response.toString());
			try {
				// Both result paths dismiss the dialog that sendModifyPhoneNumber showed, guarded
				// so that a dialog already gone cannot stop the result handling.
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			catch (Exception e) {
			}
			String msg = response.optString("retMsg");
			if (response != null && response.optInt("retCode") == 0) {
				// On success the new number is stored under "phone" and returned in the
				// "newPhoneNumber" extra before the activity finishes. On failure a fresh captcha
				// is loaded instead, and the server message is shown in both cases.
				CultureMapApplication.getInstance().sharedPreferencesSave.setString("phone", newPhoneNumber);
				Intent intent = new Intent();
				intent.putExtra("newPhoneNumber", newPhoneNumber);
				setResult(MODIFYPHONENUMBER_RESULT_CODE, intent);
				finish();
			}
			else {
				getImageCodeRequest();
			}
			Toast.makeText(ModifyPhoneNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	};
	
	Response.ErrorListener modifyPhoneNumberErrorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				if (mContext != null && mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
			catch (Exception e) {
			}
			Toast.makeText(ModifyPhoneNumberActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	};
	
	private void sendModifyPhoneNumber() {
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}
		HttpParams httpParams = new HttpParams();
		// Sends the current user's old number alongside the new one and the session token.
		// newPhoneNumber holds the value from the last modify click, because that click is what
		// triggered the code check.
		httpParams.add("mobile", User.getCurrentUser().getPhone());
		httpParams.add("newMobile", newPhoneNumber);
		httpParams.add("token", User.getCurrentUser().getToken());
		sendHttpPost(modifyPhoneNumberUrl, httpParams, modifyPhoneNumberListener, modifyPhoneNumberErrorListener);
	}
	
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView)findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

	private GetVerifyCodeQry getVerifyCodeQry;
	
	/**
	 * Builds the SMS request from the newPhoneNumber, imageCode and kind fields, passing the
	 * captcha text through Util.encode with a fixed type of "0". YibanAsyTask runs it and reports
	 * back through the Qry callbacks on this object.
	 */
	final class GetVerifyCodeQry implements Qry {

		@Override
		public void doQuery() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", newPhoneNumber);
			params.put("code", Util.encode(imageCode));
			Log.e(TAG, "imageCode = " + imageCode);
			Log.e(TAG, "Util.encode(imageCode) = " + Util.encode(imageCode));
			params.put("type", "0");
			params.put("kind", kind);
			new YibanAsyTask(ModifyPhoneNumberActivity.this, this).execute(new HttpQry(getVerifyCodeUrl, params));
		}

		@Override
		public void showResult(JSONObject jsonObj) {

		}

		@Override
		public boolean showSuggestMsg(Jresp result) {
			Log.e(TAG, "result = " + result.toString());
			// A response of 0 starts the countdown and disables the button. For any non-null
			// result the captcha is reloaded and the result message shown, matching
			// getVerifyCodeResponseListener.
			if (result != null ) {
				if (result.response == 0) {
					mhandler.post(runnable);
					getVerifyCodeTextView.setEnabled(false);
					getVerifyCodeTextView.setTextColor(getResources().getColor(R.color.disable_verifycode));
				}
				getImageCodeRequest();
				Toast.makeText(ModifyPhoneNumberActivity.this, result.message, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public void showError(int errCode, String msg) {
			// Only the message is shown here. The captcha is not reloaded and the button stays
			// enabled, so the user can retry at once.
			Toast.makeText(ModifyPhoneNumberActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onPageDestroy() {
		super.onPageDestroy();
		// Removes any pending countdown run so the runnable stops touching this page's views once
		// it is destroyed.
		mhandler.removeCallbacks(runnable);
	}

}
