/*
 * Subclasses supply the page hooks, and the lifecycle overrides here decide when each one runs, so
 * a subclass never calls them itself.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.telratra.culturemap.http.RequestManager;

/**
 * 页面基类：onCreate 中依次调用 initIntentParam、beforeInitView、initView、setViewStatus，
 * onResume/onPause/onDestroy 对应 onPageResume/onPagePause/onPageDestroy，
 * 销毁时取消以本页面为标记的网络请求
 */
public abstract class AbstractBaseFragmentActivity extends AppCompatActivity {

	/**
	 * Evaluated per instance to the subclass's simple name, for example AMapActivity.
	 */
	protected String TAG = getClass().getSimpleName();

	public abstract void initIntentParam(Intent intent);

	public abstract void beforeInitView();

	public abstract void initView();

	public abstract void setViewStatus();

	public abstract void onPageResume();

	public abstract void onPagePause();

	public abstract void onPageDestroy();

	public abstract String getActvityTag();

	public abstract Activity getActivity();

	public abstract void resetFont();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Intent extras are read first so every later hook, including initView, can use them.
		initIntentParam(getIntent());
		beforeInitView();
		initView();
		setViewStatus();
		// Runs last, once the views exist and their state is set.
		resetFont();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Called after super.onResume, so the page is already resumed when the hook runs.
		onPageResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		onPagePause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		onPageDestroy();
		// Runs after the subclass's onPageDestroy, so teardown code in that hook still runs before
		// the page's requests are cancelled.
		RequestManager.cancelAll(this);
	}
}
