/*
 * Hosts the four-tab main screen, gets a location fix, checks the server for a different client
 * version and asks for confirmation before the app exits. initView builds the layout, creates and
 * starts the location client and sends the info request. setViewStatus then shows the home page
 * and wires up the tab indicator. The index field is shared between them: the indicator listener
 * sets it and showPage reads it to choose the fragment tag, so it has to be updated before
 * showPage runs. Each tab change restarts location, and the listener stops it after saving the
 * first fix whose coordinates are both non-zero.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.location.service.Utils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.model.Client;
import com.telratra.culturemap.model.VersionInfo;
import com.telratra.culturemap.mvc.view.FragmentIndicator;
import com.telratra.culturemap.mvc.view.HomePageFragment;
import com.telratra.culturemap.mvc.view.KnowledgePageFragment;
import com.telratra.culturemap.mvc.view.PavilionFragment;
import com.telratra.culturemap.mvc.view.SpecialEventFragment;
import com.telratra.culturemap.util.DownLoadManager;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import org.json.JSONObject;

public class HomeActivity extends BaseFragmentActivity{

	/**
	 * Static, so it is shared by every instance and reachable from other classes. It is assigned
	 * in initView before setViewStatus installs its listener.
	 */
	public static FragmentIndicator fragmentIndicator;
	private SystemBarTintManager manager;
	private Context mContext;
	
	private AMapLocationClient locationClient = null;
	/**
	 * This is the option object that resetOption reconfigures and startLocation installs on the
	 * client. destroyLocation sets it to null.
	 */
	private AMapLocationClientOption locationOption = new AMapLocationClientOption();
	private Dialog exitDialog;
	/**
	 * Starts at the home tab, so the first showPage call in setViewStatus uses the home tag.
	 */
	private int index = Static.INDEX_HOME_TAB;
	
	/**
	 * sendBasicInfoRequest appends its query string to this field in place.
	 */
	private String url = "https://app.example/index/api";
	private String appVersion;
	private Client client;
	private String downLoadUrl = "";
	private String newVersion = "";
	private String downLoadDesc = "";
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_home);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		mContext = this;
		// initLocation must run first because startLocation calls methods on the client it
		// creates.
		initLocation();
		startLocation();
		fragmentIndicator = (FragmentIndicator) findViewById(R.id.indicator);
		sendBasicInfoRequest();
		appVersion = Util.getVersion();
	}

	@Override
	public void setViewStatus() {
		// index still holds its initial home value here, so the page is tagged as the home tab.
		showPage(HomePageFragment.getInstance());
		
		fragmentIndicator.setOnIndicateListener(new FragmentIndicator.OnIndicateListener() {

			@Override
			public void onIndicate(View v, int which) {
				// Every tab tap restarts location, so a fresh fix is stored even after the
				// listener has stopped updates.
				startLocation();
				// The indicator position is shifted by one before it is matched against the tab
				// constants, so position 0 becomes index 1. An index that matches no constant
				// leaves the current page in place.
				index = which + 1;
				if (index == Static.INDEX_HOME_TAB){
					showPage(HomePageFragment.getInstance());
				} else if (index == Static.INDEX_PAVILION){
					showPage(PavilionFragment.getInstance());
				} else if (index == Static.INDEX_SPECIAL_EVENT){
					showPage(SpecialEventFragment.getInstance());
				}else if (index == Static.INDEX_KNOWLEDGE_TAB){
					showPage(KnowledgePageFragment.getInstance());
				}
			}
				
		});
	}
	
	/**
	 * The tag comes from the index field and not from the fragment, so callers must set index
	 * first. If index matches none of the four constants, the transaction commits without a
	 * replace.
	 */
	private void showPage(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (index == Static.INDEX_HOME_TAB){
			ft.replace(R.id.home, fragment, "INDEX_HOME_TAB");
		}else if (index == Static.INDEX_SPECIAL_EVENT){
			ft.replace(R.id.home, fragment, "INDEX_SPECIAL_EVENT");
		} else if (index == Static.INDEX_PAVILION){
			ft.replace(R.id.home, fragment, "INDEX_PAVILION");
		} else if (index == Static.INDEX_KNOWLEDGE_TAB){
			ft.replace(R.id.home, fragment, "INDEX_KNOWLEDGE_TAB");
		}
		Util.showFragmentIndicatorView(fragmentIndicator);
		ft.commit();
	}
	private void initLocation() {
		locationClient = new AMapLocationClient(this.getApplicationContext());
		// This default option is replaced by locationOption on the first startLocation call.
		locationClient.setLocationOption(getDefaultOption());
		locationClient.setLocationListener(locationListener);
	}
	
	/**
	 * Sets high-accuracy mode, network before GPS, a 30 s HTTP timeout, a 2 s interval, address
	 * lookup and continuous updates. setLocationProtocol is static, so it applies to every option
	 * object, not just this one.
	 */
	private AMapLocationClientOption getDefaultOption() {
		AMapLocationClientOption mOption = new AMapLocationClientOption();
		mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mOption.setGpsFirst(false);

		mOption.setHttpTimeOut(30000);
		mOption.setInterval(2000);

		mOption.setNeedAddress(true);
		mOption.setOnceLocation(false);
		mOption.setOnceLocationLatest(false);
		AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
		return mOption;
	}
	
	/**
	 * Reconfigures the shared locationOption: no address, GPS first, cached fixes allowed, a 1500
	 * ms interval and a 300000 ms HTTP timeout. If a value fails to parse, the stack trace is
	 * printed and that setting is left unchanged.
	 */
	private void resetOption() {
		locationOption.setNeedAddress(false);
			locationOption.setGpsFirst(true);
			locationOption.setLocationCacheEnable(true);
			locationOption.setOnceLocationLatest(true);
		String strInterval = "1500";
		if (!TextUtils.isEmpty(strInterval)) {
			try {
				locationOption.setInterval(Long.valueOf(strInterval));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		
		String strTimeout = "300000";
		if (!TextUtils.isEmpty(strTimeout)) {
			try {
				locationOption.setHttpTimeOut(Long.valueOf(strTimeout));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Coordinates are saved only when longitude and latitude are both non-zero. A fix with either
	 * value at zero keeps updates running. After saving, the client is stopped, so each
	 * startLocation stores at most one fix.
	 */
	AMapLocationListener locationListener = new AMapLocationListener() {
		public void onLocationChanged(AMapLocation loc) {
			 if (null != loc) {
		            Utils.getLocationStr(loc);
		            if (loc.getLongitude() != 0 && loc.getLatitude() != 0){
		            	CultureMapApplication.cultureMapApplication.sharedPreferencesSave.setString("longitude", String.valueOf(loc.getLongitude()));
		            	CultureMapApplication.cultureMapApplication.sharedPreferencesSave.setString("latitude", String.valueOf(loc.getLatitude()));
		            	stopLocation();
		            }
		        }
		}
	};

	/**
	 * Called from initView and from every tab tap. It requires the client created by initLocation.
	 */
	private void startLocation() {
			resetOption();
			locationClient.setLocationOption(locationOption);
			locationClient.startLocation();
	}
	
	private void stopLocation() {
		locationClient.stopLocation();
	}

	/**
	 * The null check makes a second call do nothing. Clearing both fields keeps the released
	 * client from being reused.
	 */
	private void destroyLocation() {
		if (null != locationClient) {
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyLocation();
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Updates stop when the activity leaves the screen and resume only on the next tab tap.
		stopLocation();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the key-down of back is handled here; the matching key-up goes to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// The dialog is built on the first press and reused on every later press.
			if (exitDialog == null) {
				exitDialog = new AlertDialog.Builder(this)
						.setMessage(getString(R.string.msg_quit))
						.setPositiveButton(R.string.btn_ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
										CultureMapApplication.getInstance()
												.AppExit();
									}
								})
						.setNeutralButton(R.string.btn_no,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								}).create();
			}
			exitDialog.show();
			// Consuming the event means back never closes this activity directly. Leaving goes
			// through the dialog's OK button, which calls AppExit.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	private void sendBasicInfoRequest() {
		// Adds platform, app version and IMEI as query parameters. Because this appends to the url
		// field, each call extends the string left by the previous one.
		url = url + "?platform=Android&version=" + Util.getVersion() + "&imei=" + Util.getIMEI(mContext);
		sendHttpGet(url, basicInfoResponseListener, basicInfoErrorListener);
	}

	Response.Listener<JSONObject> basicInfoResponseListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			try {
				downLoadUrl = ((JSONObject) response.opt("retData")).optJSONObject("client").optString("url");
				newVersion = ((JSONObject) response.opt("retData")).optJSONObject("client").optString("version");
				downLoadDesc = ((JSONObject) response.opt("retData")).optJSONObject("client").optString("desc");
				// Any difference triggers an update, not only a higher number: a server value of
				// "1.2" against an app value of "1.3" still starts the download flow.
				if (!newVersion.equals(appVersion)){
					VersionInfo versioninfo = new VersionInfo();
					versioninfo.downUrl = downLoadUrl;
					// The update is offered as new and not forced.
					versioninfo.isforce = false;
					versioninfo.isnew = true;
					versioninfo.desc = downLoadDesc;
					versioninfo.version = newVersion;
					Log.e(TAG, "downUrl = " + versioninfo.downUrl);
					DownLoadManager downloadmanager = new DownLoadManager(HomeActivity.this,
							versioninfo);
					downloadmanager.startUpdata();
				}
			} catch (Exception e) {
				
			}
		}
	};

	Response.ErrorListener basicInfoErrorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Failures are only logged; the request is not retried.
			Log.e(getActvityTag(), "error----------- = " + error.toString());
		}
	};
}
