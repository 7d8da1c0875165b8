/*
 * Settings screen that measures the app's stored data, clears it on request and shows whether a
 * newer version is known. initView adds up the cache, files, databases and external cache folders
 * once, keeping the total in allCacheSize and the formatted text in the cache row. A tap on that
 * row shows the loading dialog and runs the cleaners on a background thread, which reports back
 * through mHandler so the dialog, toast and label change on the main thread. The about-us
 * indicator compares the running version with the stored "newVersion" value, both in initView and
 * again on every onPageResume.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.util.DataCleanManager;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.io.File;

public class SetingActivity extends BaseActivity {

	private Context mContext;
	private Dialog mDialog;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private TextView wipeCacheTextView;
	/**
	 * Total bytes found by initView; zero means either nothing was found or measuring failed, and
	 * the click handler treats both as nothing to clean.
	 */
	private long allCacheSize = 0;
	private String cacheSizeText = "";
	/**
	 * Message codes sent from the cleaning thread to mHandler.
	 */
	private static final int CLEAN_SUCCESS = 1;
	private static final int CLEAN_FAILED = 2;
	private String appVersion;

	private RelativeLayout wipeCacheLayout, aboutUsLayout;
	private ImageView aboutUsImageView;
	private CustomTitileView customTitileView;
	// 系统栏管理类
	private SystemBarTintManager manager;

	@Override
	public void initView() {
		mContext = this;
		setContentView(R.layout.activity_seting);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		// One dialog is built here and reused for every clean; the handler or onDestroy dismisses
		// it.
		mDialog = Util.createLoadingDialog(mContext, "清理中...");

		try {// 获取应用缓存大小
			long cacheSize = DataCleanManager.getFolderSize(mContext.getCacheDir());
			cacheSize += DataCleanManager.getFolderSize(mContext.getFilesDir());
			// The parent of the database file path is the databases folder, so every database in
			// it is counted, not only this one.
			cacheSize += DataCleanManager.getFolderSize(new File(
					mContext.getDatabasePath("culturemap").getParent()));
			cacheSize += DataCleanManager.getFolderSize(mContext
					.getExternalCacheDir());
			allCacheSize = cacheSize;
			cacheSizeText = DataCleanManager.getFormatSize(cacheSize);
		} catch (Exception e) {
			// On failure allCacheSize stays 0, so the label stays blank and taps on the row are
			// ignored.
			e.printStackTrace();
			Toast.makeText(mContext, "无法获取应用缓存信息", Toast.LENGTH_SHORT).show();
		}

		initCustomTitleView();

		wipeCacheLayout = (RelativeLayout) findViewById(R.id.wipecathe_layout);
		wipeCacheLayout.setOnClickListener(wipeCacheClickListener);

		wipeCacheTextView = (TextView) findViewById(R.id.wipecathe_textview);
		// A zero total shows an empty label rather than a formatted size.
		if (allCacheSize == 0)
			wipeCacheTextView.setText("");
		else
			wipeCacheTextView.setText(cacheSizeText + "");

		aboutUsLayout = (RelativeLayout) findViewById(R.id.aboutus_layout);
		aboutUsLayout.setOnClickListener(aboutUsClickListener);

		aboutUsImageView = (ImageView) findViewById(R.id.aboutus_imageview);
		appVersion = Util.getVersion();
		// The indicator is hidden only when the stored newVersion equals the running version.
		if (appVersion.equals(CultureMapApplication.getInstance().sharedPreferencesSave
				.getString("newVersion", ""))) {
			aboutUsImageView.setVisibility(View.INVISIBLE);
		} else {
			aboutUsImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		if (appVersion.equals(CultureMapApplication.getInstance().sharedPreferencesSave
				.getString("newVersion", ""))) {
			aboutUsImageView.setVisibility(View.INVISIBLE);
		} else {
			aboutUsImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @category 初始化返回按钮
	 * */
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

	/**
	 * @category 返回图标点击事件
	 * */
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Created during construction on the main thread, so its messages are handled there and may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLEAN_SUCCESS:
				try {
					// Wrapped in a try because the window may already be gone when the message
					// arrives.
					if (null != mContext && null != mDialog)
						mDialog.dismiss();
					Toast.makeText(mContext, R.string.msg_clear_success,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				// The label is cleared only on success; after a failure the old size text stays.
				wipeCacheTextView.setText("");
				break;
			case CLEAN_FAILED:
				try {
					if (null != mContext && null != mDialog)
						mDialog.dismiss();
					Toast.makeText(mContext, R.string.msg_clear_failed,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
				break;
			default:
				break;
			}
		};
	};

	View.OnClickListener wipeCacheClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (allCacheSize == 0) // 0b 不执行清理工作
				return;

			try {
				mDialog.show();
				// The cleaners do file I/O, so they run off the UI thread; the success message is
				// held back 2000 ms so the dialog stays visible for at least that long.
				new Thread() {
					@Override
					public void run() {
						try {
							// Runs in sequence; if one cleaner throws, the rest are skipped and
							// CLEAN_FAILED is sent.
							DataCleanManager.cleanExternalCache(mContext);
							DataCleanManager.cleanInternalCache(mContext);
							DataCleanManager.cleanFiles(mContext);
							DataCleanManager.cleanDatabases(mContext);
							mHandler.sendEmptyMessageDelayed(CLEAN_SUCCESS, 2000);
						} catch (Exception e) {
							mHandler.sendEmptyMessage(CLEAN_FAILED);
						}
					}
				}.start();
				// Reset as soon as the thread starts, before cleaning ends, so repeat taps return
				// early even if cleaning later fails.
				allCacheSize = 0;
			} catch (Exception e) {
				mHandler.sendEmptyMessage(CLEAN_FAILED);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending messages, including a delayed CLEAN_SUCCESS, so the handler does not touch
		// views after the activity is gone.
		mHandler.removeCallbacksAndMessages(null);
		mDialog.dismiss();
		super.onDestroy();
	}

	View.OnClickListener aboutUsClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(SetingActivity.this, AboutUsActivity.class);
			startActivity(intent);
		}
	};
}
