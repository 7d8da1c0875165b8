/*
 * Stand-in for the umeng social share SDK's Log, which no registry serves: writes to Android's log.
 */
package com.umeng.socialize.utils;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
