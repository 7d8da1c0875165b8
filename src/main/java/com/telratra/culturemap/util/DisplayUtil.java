/*
 * Formats millisecond durations as zero-padded minutes and seconds, and reads the status bar
 * height in pixels from the platform dimension resource, 0 when absent.
 */
package com.telratra.culturemap.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * 毫秒格式化为 分:秒，如 185000 为 "03:05"
	 */
	public static String formatTime(int ms) {
		int seconds = ms / 1000;
		// Minutes are not capped at 59 and leftover milliseconds are dropped: 3725999 ms is 3725
		// s, shown as "62:05".
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 状态栏高度(px)
	 */
	public static int getStatusBarHeight(Context context) {
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
	}
}
