/*
 * Colours the status bar of one activity with a colour resource.
 */
package com.telratra.culturemap.widget;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏着色
 */
public class SystemBarTintManager {

	private Activity activity;

	public SystemBarTintManager(Activity activity) {
		this.activity = activity;
	}

	public void setStatusBarTintResource(int colorRes) {
		Window window = activity.getWindow();
		// The status bar colour only shows when translucent status is cleared and the window draws
		// system bar backgrounds, so both flags are set before the colour.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
	}
}
