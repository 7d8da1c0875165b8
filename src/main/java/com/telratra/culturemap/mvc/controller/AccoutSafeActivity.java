/*
 * Account security screen that shows the current user's phone number, masked by
 * Util.phoneNumberReplace, with rows leading to the phone-number and password change screens. The
 * phone screen is started for a result. When it returns MODIFYPHONENUMBER_RESULT_CODE, the new
 * number is shown and the profile is fetched again by a POST carrying the token. A successful
 * reply replaces the global current user. Both response handlers dismiss the shared loading dialog
 * if it is showing.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.socialize.utils.Log;
import com.telratra.culturemap.R;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import org.json.JSONObject;

/**
 * 
 * 
 * 安全管理页面
 *
 *
 */
public class AccoutSafeActivity extends BaseActivity {
	
	private CustomTitileView customTitileView;
	
	private Context mContext;
	
	private Dialog mDialog;
	
	/**
	 * Profile endpoint, posted by getUserInfoRequest with only the token as a parameter.
	 */
	private String getUserInfoUrl = "https://culture.example/user/getUserInfo";
	
	private SystemBarTintManager manager;
	
	private RelativeLayout currentPhoneNumberLayout;
	private RelativeLayout currentPasswordLayout;
	
	private TextView currentPhoneNumberTextView;
	
	/**
	 * Set when the activity object is constructed, before initView runs, so User.getCurrentUser()
	 * must already be non-null. Overwritten by the number returned from the modify screen.
	 */
	private String newPhoneNumber = User.getCurrentUser().getPhone();
	
	
	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.activity_accountsafe);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		// Created once and reused. The profile listeners below only dismiss it.
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		initCustomTitleView();
		
		currentPhoneNumberLayout = (RelativeLayout) findViewById(R.id.currentphonenumber_layout);
		currentPhoneNumberLayout.setOnClickListener(currentPhoneNumberClickListener);
		
		currentPhoneNumberTextView = (TextView) findViewById(R.id.currentphonenumber_textview);
		currentPhoneNumberTextView.setText(""+Util.phoneNumberReplace(User.getCurrentUser().getPhone()));
		
		currentPasswordLayout = (RelativeLayout) findViewById(R.id.currentpassword_layout);
		currentPasswordLayout.setOnClickListener(currentPasswordClickListener);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked; request code 0 is not. data is dereferenced, so the
		// modify screen must return an Intent with a "newPhoneNumber" extra together with this
		// code.
		if(resultCode==ModifyPhoneNumberActivity.MODIFYPHONENUMBER_RESULT_CODE){
			newPhoneNumber = data.getStringExtra("newPhoneNumber");
			currentPhoneNumberTextView.setText(""+Util.phoneNumberReplace(newPhoneNumber));
			
			Log.e(TAG, "newPhoneNumber = "+newPhoneNumber);
			
			// Fetches the profile again so the stored current user picks up the changed phone
			// number.
			getUserInfoRequest();
		}
	}

	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			AccoutSafeActivity.this.finish();
		}
	};
	
	View.OnClickListener currentPhoneNumberClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AccoutSafeActivity.this, ModifyPhoneNumberActivity.class);
			// Request code 0. onActivityResult tells results apart by result code alone.
			startActivityForResult(intent,0);
		}
	};
	
	View.OnClickListener currentPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(AccoutSafeActivity.this, ModifyPasswordActivity.class);
			startActivity(intent);
		}
	};
	
	
	
	private void getUserInfoRequest(){
		HttpParams httpParams = new HttpParams();
		httpParams.add("token", User.getCurrentUser().getToken());
		sendHttpPost(getUserInfoUrl, httpParams, getUserInfoResponseListener, getUserInfoErrorListener);
	}
	
	Response.Listener<JSONObject> getUserInfoResponseListener = new Response.Listener<JSONObject>(){

		@Override
		public void onResponse(JSONObject response) {
			try{
				// Any exception from the dismiss is swallowed, so a failure there never stops the
				// response handling below.
				if(mContext!=null&&mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}catch(Exception e){
			}
			// Read before the retCode check but used only when retCode is 0.
			JSONObject data = response.optJSONObject("retData");
			if(response.optInt("retCode") == 0){
				
				// The new User holds only these seven values from retData, including a token taken
				// from the response. optString turns any missing key into an empty string.
				User user = new User();
				user.setScore(data.optString("score"));
				user.setSex(data.optString("sex"));
				user.setPhone(data.optString("phone"));
				user.setAvatar(data.optString("avatar"));
				user.setNick(data.optString("nick"));
				user.setName(data.optString("name"));
				user.setToken(data.optString("token"));
				
				User.setCurrentUser(user);
			}
		}
	};
	
	Response.ErrorListener getUserInfoErrorListener = new Response.ErrorListener(){

		@Override
		public void onErrorResponse(VolleyError error) {
			try{
				if(mContext!=null&&mDialog!=null&&mDialog.isShowing()){
					mDialog.dismiss();
				}
			}catch(Exception e){
			}
			// Any request error shows a short toast and leaves the current user unchanged.
			Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
		}
	};
	
}
