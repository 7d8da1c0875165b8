/*
 * Adds toast and view helpers on top of BaseFragmentActivity. showError and showMessage both route
 * to the inherited showToast, while initShowToast keeps its own reusable toast.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

/**
 * 普通页面基类：页面模板与网络请求同 BaseFragmentActivity，另有提示与视图的辅助方法
 */
public class BaseActivity extends BaseFragmentActivity {

	// 可重复使用的提示，新的提示替换旧的
	private Toast toast;

	public void initShowToast(Context context, String msg) {
		if (toast == null) {
			// The first call fixes the context, and later calls reuse this toast and only change
			// its text.
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}

	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}
	}

	public void showError(String msg) {
		showToast(msg);
	}

	public void showMessage(String msg) {
		showToast(msg);
	}

	public Context getContext() {
		return this;
	}

	/**
	 * setContentView 设置的根视图
	 */
	public View getContentView() {
		// Child 0 of the android.R.id.content frame is the root view given to setContentView.
		// Before any setContentView it is null.
		return ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
	}
}
