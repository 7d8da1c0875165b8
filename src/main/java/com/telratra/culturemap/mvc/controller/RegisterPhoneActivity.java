/*
 * Runs the screen that verifies a phone number by SMS code before registering or resetting a
 * password. The opening intent sets pageType, and pageType sets kind, which goes with both the SMS
 * request and the code check. A graphic code is fetched on start and after every SMS attempt; the
 * phone number and that code together request an SMS through GetVerifyCodeQry. A successful
 * request starts a 60-step countdown on mhandler that keeps the SMS button disabled. The "next"
 * button posts the phone number and SMS code, and success opens the next page for the current
 * pageType.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.tcpip.HttpQry;
import com.telratra.culturemap.tcpip.Jresp;
import com.telratra.culturemap.tcpip.Qry;
import com.telratra.culturemap.tcpip.YibanAsyTask;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//获取验证码界面
public class RegisterPhoneActivity extends BaseActivity {

	private Context mContext;

	private SystemBarTintManager manager;
	private RelativeLayout backIconLayout;
	private EditText phoneNumberEditText;
	private EditText imageCodeEditText;
	private EditText verifyCodeEditText;
	private ImageView clearPhoneNumberIconImageView;
	private ImageView clearImageCodeIconImageView;
	private ImageView clearVerifyCodeIconImageView;
	private TextView nextButtonTextView;
	private TextView getVerifyCodeTextView;
	private TextView quickLoginTextview;
	private ImageView getImageCodeImageView;
	private Dialog mDialog;

	private String phoneNumber = ""; // 手机号码
	private String imageCode = ""; // 图形验证码值
	private String verifyCode = ""; // 短信验证码值

	/**
	 * Countdown counter, in seconds, for the SMS button; the runnable decrements it and the
	 * handler's message 1 resets it to 60.
	 */
	private int time = 60;// 时间控制
	private Bitmap imageBitmap; // base64的图片
	private String getImageCodeUrl = "https://culture.example/user/getGraphCode";// 获取图形验证码接口
	private String getVerifyCodeUrl = "https://culture.example/user/sendSms";// 获取验证码接口
	private String checkVerifyCodeUrl = "https://culture.example/user/checkCode";// 检测验证码接口
	/**
	 * Created once in initView and reused for every SMS request, so it reads the phoneNumber and
	 * imageCode fields at query time.
	 */
	private GetVerifyCodeQry getVerifyCodeQry;

	/**
	 * Lets the first graphic code load keep the code field as it is, while later reloads empty it.
	 */
	private boolean isFirstGetImageVerifyCode = true;// 第一次获取图形验证码
	
	private int pageType = 0;//页面的类型 ：0 注册， 1 忘记密码
	
	/**
	 * Follows pageType: initIntentParam sets "3" when pageType is 1 and "1" for any other value.
	 */
	private String kind = "1";//1注册 ，3忘记密码
	
	
	/**
	 * A missing "pageType" extra reads as 0, so such a launch behaves as registration with kind
	 * "1".
	 */
	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		pageType = intent.getIntExtra("pageType", 0);
		Log.e(getActvityTag(), "pageType = "+pageType);
		if(pageType==1){
			kind = "3";
		}else{
			kind = "1";
		}
	}

	@Override
	public void initView() {

		mContext = this;
		// The loading dialog is built before setContentView and is only shown while the code-check
		// request is pending.
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.white);
		setContentView(R.layout.activity_registerphone);
		backIconLayout = (RelativeLayout) this.findViewById(R.id.back_icon_layout);
		phoneNumberEditText = (EditText) this.findViewById(R.id.phonenumber_edittext);
		phoneNumberEditText.clearFocus();
		imageCodeEditText = (EditText) this.findViewById(R.id.imagecode_edittext);
		verifyCodeEditText = (EditText) this.findViewById(R.id.verifycode_edittext);
		clearPhoneNumberIconImageView = (ImageView) this.findViewById(R.id.clearphonenumber_icon);
		clearImageCodeIconImageView = (ImageView) this.findViewById(R.id.clearimagecode_icon);
		clearVerifyCodeIconImageView = (ImageView) this.findViewById(R.id.clearverifycode_icon);
		nextButtonTextView = (TextView) this.findViewById(R.id.nextbutton);
		getVerifyCodeTextView = (TextView) this.findViewById(R.id.getverifycode);
		quickLoginTextview = (TextView) this.findViewById(R.id.quicklogin_textview);
		getImageCodeImageView = (ImageView) this.findViewById(R.id.getimagecode);

		backIconLayout.setOnClickListener(backIconClickListener);
		phoneNumberEditText.addTextChangedListener(phoneNumberTextWatcher);
		imageCodeEditText.addTextChangedListener(imageCodeTextWatcher);
		verifyCodeEditText.addTextChangedListener(verifyCodeTextWatcher);
		clearPhoneNumberIconImageView.setOnClickListener(clearPhoneNumberIconClickListener);
		clearImageCodeIconImageView.setOnClickListener(clearImageCodeIconClickListener);
		clearVerifyCodeIconImageView.setOnClickListener(clearVerifyCodeIconClickListener);
		getVerifyCodeTextView.setOnClickListener(getVerifyCodeClickListener);
		nextButtonTextView.setOnClickListener(nextButtonClickListener);
		quickLoginTextview.setOnClickListener(quickLoginClickListener);
		getImageCodeImageView.setOnClickListener(getImageCodeClickListener);
		// Must exist before the SMS button can be tapped, since the click listener calls doQuery
		// on it without a null check.
		getVerifyCodeQry = new GetVerifyCodeQry();

		// Loads the first graphic code immediately so the user can type it before asking for an
		// SMS.
		getImageCodeRequest();
	}

	/**
	 * Posts with empty params; the reply is decoded by getImageCodeResponseListener, and failures
	 * are handled by an empty listener, so the old image stays.
	 */
	private void getImageCodeRequest() {
		HttpParams httpParams = new HttpParams();
		sendHttpPost(getImageCodeUrl, httpParams, getImageCodeResponseListener, getImageCodeErrorListener);
	}

	// 返回键
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RegisterPhoneActivity.this.finish();
			cancelToast();
		}
	};

	// 手机号码输入框的输入监听
	TextWatcher phoneNumberTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The clear icon only shows while the field holds text; clearing through the icon
			// fires this watcher again and hides it.
			if (s.length() == 0) {
				clearPhoneNumberIconImageView.setVisibility(View.INVISIBLE);
			} else {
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

	// 图形验证码的输入监听
	TextWatcher imageCodeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				clearImageCodeIconImageView.setVisibility(View.INVISIBLE);
			} else {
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

	// 验证码的输入监听
	TextWatcher verifyCodeTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s.length() == 0) {
				clearVerifyCodeIconImageView.setVisibility(View.INVISIBLE);
			} else {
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

	// 手机号码清除键
	View.OnClickListener clearPhoneNumberIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			phoneNumberEditText.setText("");
		}
	};

	// 图形验证码清除键
	View.OnClickListener clearImageCodeIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			imageCodeEditText.setText("");
		}
	};

	// 验证码清除键
	View.OnClickListener clearVerifyCodeIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			verifyCodeEditText.setText("");
		}
	};

	// 获取短信验证码
	View.OnClickListener getVerifyCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Both checks must pass, phone format first, before the SMS is requested; the helpers
			// are given the context and error text, so any message comes from them.
			if (Util.isInputPhoneNumValid(mContext, phoneNumberEditText)) {
				if (Util.isEmptyValid(imageCodeEditText, "请输入图形验证码")) {
					// Spaces are removed so a number typed as "138 0000 0000" is sent as
					// "13800000000".
					phoneNumber = phoneNumberEditText.getText().toString().replace(" ", "");
					imageCode = imageCodeEditText.getText().toString().replace(" ", "");
					getVerifyCodeQry.doQuery();
				}

			}
		}
	};

	// 倒计时
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// The value is decremented before it is shown, so the first tick displays 59 and the
			// sixtieth displays 0.
			getVerifyCodeTextView.setText(String.valueOf(--time));
			// Reschedules itself every second before checking the end, so the callback removal
			// below must follow it, or the loop would keep running.
			mhandler.postDelayed(runnable, 1000);
			// Runs once time reaches -1: the pending tick is dropped and message 1 replaces the
			// "-1" text with "获取", restores the colour and resets time to 60.
			if (time < 0) {
				mhandler.removeCallbacks(runnable);
				mhandler.sendEmptyMessage(1);
				getVerifyCodeTextView.setEnabled(true);
			}
		}
	};

	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getVerifyCodeTextView.setText("获取");
				time = 60;
				getVerifyCodeTextView.setTextColor(getResources().getColor(R.color.blue));
				break;
			}
		}
	};

	/**
	 * 获取短信验证码
	 * 
	 */
	final class GetVerifyCodeQry implements Qry {

		@Override
		public void doQuery() {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("mobile", phoneNumber);
			// The graphic code goes through Util.encode, while the phone number is sent as typed,
			// minus spaces.
			params.put("code", Util.encode(imageCode));
			Log.e(TAG, "imageCode = " + imageCode);
			Log.e(TAG, "Util.encode(imageCode) = " + Util.encode(imageCode));
			params.put("type", "0");
			// kind很重要，1代表用户注册
			params.put("kind", kind);
			// The request runs through YibanAsyTask, which receives this Qry so the reply returns
			// to showSuggestMsg or showError.
			new YibanAsyTask(RegisterPhoneActivity.this, this).execute(new HttpQry(getVerifyCodeUrl, params));
		}

		@Override
		public boolean showSuggestMsg(Jresp result) {

			Log.e(TAG, "result = " + result);
			// With a null result nothing happens: no countdown, no toast and no new graphic code.
			if (result != null) {
				// 0表示成功，不为0都是失败
				if (result.response == 0) {
					// Only a response of 0 starts the countdown and disables the button; any other
					// code just shows the server message.
					mhandler.post(runnable);
					getVerifyCodeTextView.setEnabled(false);
					getVerifyCodeTextView.setTextColor(getResources().getColor(R.color.disable_verifycode));
				}
				// A new graphic code is requested after every non-null reply, success or not, so
				// each SMS attempt needs a fresh code.
				getImageCodeRequest();
				Toast.makeText(RegisterPhoneActivity.this, result.message, Toast.LENGTH_SHORT).show();
			}
			return false;
		}

		@Override
		public void showResult(JSONObject jsonObj) {

		}

		@Override
		public void showError(int errCode, String msg) {
			Toast.makeText(RegisterPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Handles an SMS reply given as raw JSON with retCode and retMsg, running the same countdown
	 * and graphic-code refresh as showSuggestMsg.
	 */
	Response.Listener<JSONObject> getVerifyCodeResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.e(getActvityTag(), "response = " + response.toString());
			String msg = response.optString("retMsg");

			if (response != null) {
				// 0表示成功，不为0都是失败
				int retCode = response.optInt("retCode");
				if (retCode == 0) {
					mhandler.post(runnable);
					getVerifyCodeTextView.setEnabled(false);
					getVerifyCodeTextView.setTextColor(getResources().getColor(R.color.disable_verifycode));
				}
			}
			getImageCodeRequest();
			Toast.makeText(RegisterPhoneActivity.this, msg, Toast.LENGTH_SHORT).show();
		}
	};

	Response.ErrorListener getVerifyCodeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	// 快捷登陆
	View.OnClickListener quickLoginClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The toast is cancelled before leaving so it does not stay over the login screen.
			cancelToast();
			Intent intent = new Intent();
			intent.setClass(RegisterPhoneActivity.this, LoginActivity.class);
			RegisterPhoneActivity.this.startActivity(intent);
			RegisterPhoneActivity.this.finish();
		}
	};

	// 下一步
	View.OnClickListener nextButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only emptiness is checked here, not phone format; the format check is done only by
			// the SMS button.
			if (Util.isEmptyValid(phoneNumberEditText, "请输入手机号")) {
				if (Util.isEmptyValid(verifyCodeEditText, "请输入验证码")) {
					phoneNumber = phoneNumberEditText.getText().toString().replace(" ", "");
					verifyCode = verifyCodeEditText.getText().toString().replace(" ", "");
					// The dialog stays up until the check's success or error listener dismisses
					// it.
					if (mContext != null && mDialog != null) {
						mDialog.show();
					}
					HttpParams httpParams = new HttpParams();
					httpParams.add("mobile", phoneNumber);
					httpParams.add("code", verifyCode);
					
					// kind must match the one sent with the SMS request, as both come from the
					// same field.
					httpParams.add("kind", kind);
					sendHttpPost(checkVerifyCodeUrl, httpParams, checkVerifyCodeResponseListener,
							checkVerifyCodeErrorListener);
				}
			}
		}
	};

	Response.Listener<JSONObject> checkVerifyCodeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			try {
				// Dismissal is wrapped in try/catch, so a failure while closing the dialog cannot
				// stop the reply from being handled.
				if (mContext != null && mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			String msg = response.optString("retMsg");

			if (response != null) {
				int retCode = response.optInt("retCode");
				if (retCode == 0) {
					cancelToast();
					Intent intent = new Intent();
					intent.putExtra("phoneNumber", phoneNumber);
					// pageType 1 goes on to ForgetPasswordActivity, any other value to
					// RegisterNameActivity; both get the number as "phoneNumber".
					if(pageType==1){
						intent.setClass(RegisterPhoneActivity.this, ForgetPasswordActivity.class);
					}else{
						intent.setClass(RegisterPhoneActivity.this, RegisterNameActivity.class);
					}
					RegisterPhoneActivity.this.startActivity(intent);
					// Finishing means Back from the next page does not return to this screen.
					RegisterPhoneActivity.this.finish();
				} else {
					// Any non-zero retCode keeps the user here and shows the server's retMsg.
					initShowToast(RegisterPhoneActivity.this, msg);
				}
			}
		}
	};

	Response.ErrorListener checkVerifyCodeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			try {
				if (mContext != null && mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
					}
				}
			} catch (Exception e) {
			}
			// Any network or server failure shows one fixed message; the error details are not
			// read.
			Toast.makeText(RegisterPhoneActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
		}
	};

	// 获取图形验证码
	View.OnClickListener getImageCodeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			getImageCodeRequest();
		}
	};

	Response.Listener<JSONObject> getImageCodeResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			// A reply without a "retData" object leaves the current image and code field as they
			// are.
			JSONObject jsonObject = response.optJSONObject("retData");
			if (jsonObject == null) {
				return;
			}
			String imageString = jsonObject.optString("image");
			// 去掉base64图片数据中逗号及之前的前缀
			imageString = imageString.substring(imageString.indexOf(",") + 1);
			imageBitmap = stringtoBitmap(imageString);
			getImageCodeImageView.setImageBitmap(imageBitmap);
			// After the first load, each new image empties the typed graphic code, since the
			// earlier code no longer matches.
			if (isFirstGetImageVerifyCode) {
				isFirstGetImageVerifyCode = false;
			} else {
				imageCodeEditText.setText("");
			}

		}
	};

	Response.ErrorListener getImageCodeErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {

		}
	};

	/**
	 * Returns null when decoding throws; BitmapFactory also returns null for bytes it cannot read,
	 * and setImageBitmap then shows no image.
	 */
	public Bitmap stringtoBitmap(String string) {
		// 将字符串转换成Bitmap类型
		Bitmap bitmap = null;
		try {
			// Base64.DEFAULT expects standard Base64 and throws IllegalArgumentException on bad
			// input, which the catch absorbs.
			byte[] bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onPageDestroy() {
		super.onPageDestroy();
		// Removes any pending countdown tick so the runnable does not keep touching this screen's
		// views after it is destroyed.
		mhandler.removeCallbacks(runnable);
	}

}
