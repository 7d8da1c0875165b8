/*
 * Gives every AbstractBaseFragmentActivity hook an empty default so subclasses override only what
 * they need, and adds toast and log helpers. sendHttpGet and sendHttpPost wrap the caller's
 * listeners in HttpRequestGet or HttpRequestPost. Each request gets a retry policy of
 * Static.TIMEOUT_TIME with zero retries and is queued through RequestManager together with this
 * activity.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.http.HttpRequestGet;
import com.telratra.culturemap.http.HttpRequestPost;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.util.Static;

import org.json.JSONObject;

public class BaseFragmentActivity extends AbstractBaseFragmentActivity {

	public void gotoBackActivity(Intent intent) {
		// With CLEAR_TOP, if the target activity is already in the task, the activities above it
		// are finished and the existing instance is brought forward instead of a new copy being
		// stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void initIntentParam(Intent intent) {
	}

	@Override
	public void beforeInitView() {
	}

	@Override
	public void initView() {
	}

	@Override
	public void setViewStatus() {
	}

	@Override
	public void onPageResume() {
	}

	@Override
	public void onPagePause() {
	}

	@Override
	public void onPageDestroy() {
	}

	@Override
	public String getActvityTag() {
		// Returns the inherited TAG. The request helpers below use it to label their URL logs.
		return this.TAG;
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void resetFont() {
	}

	public void showToast(CharSequence text) {
		Toast.makeText(BaseFragmentActivity.this, text, Toast.LENGTH_SHORT)
				.show();
	}

	public void showLog(String msg) {
		Log.i(TAG, msg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	/**
	 * get请求
	 *
	 * @param url
	 *            请求地址
	 * @param responseListener
	 *            回调监听器
	 * @param errorListener
	 *            错误监听器
	 */
	public void sendHttpGet(String url,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		Log.e(getActvityTag(), "url = " + url);
		HttpRequestGet httpRequestGet = new HttpRequestGet(url,
				responseListener, errorListener);
		// Zero retries: a request that exceeds Static.TIMEOUT_TIME goes straight to errorListener
		// and is never resent.
		httpRequestGet.setRetryPolicy(new DefaultRetryPolicy(Static.TIMEOUT_TIME, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(httpRequestGet, this);
	}

	/**
	 * Post请求
	 *
	 * @param url
	 *            请求地址
	 * @param httpParams
	 *            请求参数
	 * @param responseListener
	 *            回调监听器
	 * @param errorListener
	 *            错误监听器
	 */
	public void sendHttpPost(String url, HttpParams httpParams,
			Response.Listener<JSONObject> responseListener,
			Response.ErrorListener errorListener) {
		Log.e(getActvityTag(), "url = " + url);
		HttpRequestPost httpRequestPost = new HttpRequestPost(url,
				responseListener, errorListener, httpParams);
		// Same timeout and no-retry rule as the GET helper. httpParams are handed to
		// HttpRequestPost with the listeners.
		httpRequestPost.setRetryPolicy(new DefaultRetryPolicy(Static.TIMEOUT_TIME, 0,
				DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(httpRequestPost, this);
	}
}
