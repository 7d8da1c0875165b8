/*
 * Gives fragments shared helpers: short toasts built from text or from a custom view, and Volley
 * GET and POST requests that deliver JSON to the given listeners and are queued through
 * RequestManager together with this fragment. The four lifecycle hooks are empty defaults, so
 * subclasses override only the ones they need, and initView returns no view unless overridden.
 */
package com.telratra.culturemap.mvc.view;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.telratra.culturemap.http.HttpParams;
import com.telratra.culturemap.http.HttpRequestGet;
import com.telratra.culturemap.http.HttpRequestPost;
import com.telratra.culturemap.http.RequestManager;
import com.telratra.culturemap.util.Static;

import org.json.JSONObject;

public class BaseFragment extends AbstractBaseFragment {

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	public void initData() {

	}

	@Override
	public void initAction() {

	}

	@Override
	public void refreshView() {

	}

	/**
	 * 显示Toast
	 * 
	 * @param text
	 */
	public void showToast(String text) {
		// mContext may still be unset when a toast is requested, so it falls back to the hosting
		// activity.
		if (mContext == null) {
			mContext = getActivity();
		}
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示自定义Toast
	 */
	public void showToast(View view) {
		if (mContext == null) {
			mContext = getActivity();
		}
		Toast toastStart = new Toast(mContext);
		toastStart.setView(view);
		toastStart.setDuration(Toast.LENGTH_SHORT);
		// Centres the custom toast on screen with no x or y offset.
		toastStart.setGravity(Gravity.CENTER, 0, 0);
		toastStart.show();
	}

	public void sendHttpGet(String url, Response.Listener<JSONObject> successListener,
			Response.ErrorListener errorListener) {
		HttpRequestGet httpRequest = new HttpRequestGet(url, successListener, errorListener);
		// Zero retries means Volley makes a single attempt that fails after Static.TIMEOUT_TIME
		// milliseconds, so the backoff multiplier never comes into play.
		httpRequest.setRetryPolicy(new DefaultRetryPolicy(Static.TIMEOUT_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(httpRequest, this);
	}

	/**
	 * Http POST请求
	 * 
	 * @param url
	 * @param params
	 * @param successListener
	 * @param errorListener
	 */
	public void sendHttpPost(String url, HttpParams params, Response.Listener<JSONObject> successListener,
			Response.ErrorListener errorListener) {
		HttpRequestPost httpRequest = new HttpRequestPost(url, successListener, errorListener, params);
		/**
		 * 设置请求时间为10S（10000ms）
		 */
		httpRequest.setRetryPolicy(new DefaultRetryPolicy(Static.TIMEOUT_TIME, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		RequestManager.addRequest(httpRequest, this);
	}

}
