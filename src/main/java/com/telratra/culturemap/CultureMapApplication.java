/*
 * Sets up the app once per process and keeps track of its activities. onCreate publishes this
 * instance for getInstance, creates the preference helper, and initialises the image loader and
 * LitePal. It then registers lifecycle callbacks that keep activityList and currentActivity up to
 * date. AppExit finishes every tracked activity, and currentMusic is a plain slot that other code
 * shares through the singleton.
 */
package com.telratra.culturemap;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telratra.culturemap.culturemap.bean.RetDataBean;
import com.telratra.culturemap.util.SharedPreferencesSave;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.List;

public class CultureMapApplication extends Application {

	/**
	 * Null until onCreate runs, so nothing can rely on getInstance before the application has been
	 * created.
	 */
	public static CultureMapApplication cultureMapApplication;

	/**
	 * 会话Cookie：http.HttpRequestGet/HttpRequestPost 收到的 Set-Cookie，作为 Cookie 头发回
	 */
	public static String sessionCookie;

	private static Activity currentActivity;

	public SharedPreferencesSave sharedPreferencesSave;

	private List<Activity> activityList = new ArrayList<Activity>();

	private RetDataBean currentMusic;

	public static CultureMapApplication getInstance() {
		return cultureMapApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		cultureMapApplication = this;
		sharedPreferencesSave = new SharedPreferencesSave(this);
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		LitePal.initialize(this);
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				activityList.add(activity);
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
				currentActivity = activity;
			}

			@Override
			public void onActivityPaused(Activity activity) {
				// Cleared only if the pausing activity is still the recorded one, so a late pause
				// of an older activity does not wipe out an activity that has since resumed.
				if (currentActivity == activity) {
					currentActivity = null;
				}
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				activityList.remove(activity);
			}
		});
	}

	/**
	 * 当前显示（已resume）的页面，没有时为null
	 */
	public static Activity getCurrentActivity() {
		return currentActivity;
	}

	/**
	 * 关闭所有打开的页面，退出应用
	 */
	public void AppExit() {
		// Iterates over a copy because onActivityDestroyed removes entries from activityList.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
	}

	public RetDataBean getCurrentMusic() {
		return currentMusic;
	}

	public void setCurrentMusic(RetDataBean currentMusic) {
		this.currentMusic = currentMusic;
	}
}
