/*
 * Runs a two-second launch screen that records the display size, restores any stored user and
 * token, and asks the server for basic client info before moving on. The request and the timer are
 * independent. HomeActivity opens and this screen finishes after 2000 ms whether or not the
 * response has arrived, and a late response only updates the stored values.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.model.Client;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Util;

import org.json.JSONObject;

public class SplashScreenActivity extends BaseActivity {

	private ImageView splashScreenPage;
	private User user;
	private String token;
	private Client client;
	private Handler handler = new Handler();
	/**
	 * Base endpoint; sendBasicInfoRequest appends the query string to this field itself.
	 */
	private String url = "https://app.example/index/api";
	private int messageTotal = 0;
	private String downLoadUrl = "";
	private String newVersion = "";
	private String downLoadDesc = "";
	private Context mContext;
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * Values are written only when retData and retData.client are both objects; otherwise the
	 * values stored earlier stay untouched. Missing keys fall back to optInt's 0 and optString's
	 * empty string, and those defaults are saved too.
	 */
	Response.Listener<JSONObject> basicInfoResponseListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			Log.e(TAG, "response = " + response.toString());
			if (response.optJSONObject("retData") == null || response.optJSONObject("retData").optJSONObject("client") == null) {
				return;
			}
			messageTotal = ((JSONObject) response.opt("retData")).optInt("messageTotal");
			downLoadUrl = ((JSONObject)response.opt("retData")).optJSONObject("client").optString("url");
			newVersion = ((JSONObject)response.opt("retData")).optJSONObject("client").optString("version");
			downLoadDesc = ((JSONObject)response.opt("retData")).optJSONObject("client").optString("desc");

			CultureMapApplication.getInstance().sharedPreferencesSave.setInt("messageTotal", messageTotal);
			CultureMapApplication.getInstance().sharedPreferencesSave.setString("downLoadUrl", downLoadUrl);
			CultureMapApplication.getInstance().sharedPreferencesSave.setString("newVersion", newVersion);
			CultureMapApplication.getInstance().sharedPreferencesSave.setString("downLoadDesc", downLoadDesc);
		}
	};

	Response.ErrorListener basicInfoErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e(getActvityTag(), "error----------- = " + error.toString());
		}
	};

	@Override
	public void initView() {
		setContentView(R.layout.activity_splashscreen);
		mContext = this;

		WindowManager windowManager = getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Raw pixel size of the default display, saved as ints in shared preferences.
		CultureMapApplication.getInstance().sharedPreferencesSave.setInt("screenWidth", screenWidth);
		CultureMapApplication.getInstance().sharedPreferencesSave.setInt("screenHeight", screenHeight);

		splashScreenPage = (ImageView) findViewById(R.id.splashscreen_page);
		splashScreenPage.setBackgroundResource(R.drawable.splash_image);

		//查询本地是否有保存user
		User.getCurrentUserFromSharePreference();
		// Read after the preferences load on the line above; the token defaults to an empty string
		// when none is stored.
		user = User.getCurrentUser();
		token = CultureMapApplication.getInstance().sharedPreferencesSave.getString("token", "");

		sendBasicInfoRequest();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(SplashScreenActivity.this, HomeActivity.class);
				startActivity(intent);
				// Finishing removes the splash from the back stack, so pressing back in
				// HomeActivity does not return here.
				SplashScreenActivity.this.finish();
			}
		}, 2000);
	}

	private void sendBasicInfoRequest() {
		// For example, with no saved token the query ends in "&token=" with an empty value. Each
		// call appends to url, and initView calls this once.
		url += "?platform=Android&version=" + Util.getVersion() + "&imei=" + Util.getIMEI(mContext) + "&token=" + token;
		sendHttpGet(url, basicInfoResponseListener, basicInfoErrorListener);
	}
}
