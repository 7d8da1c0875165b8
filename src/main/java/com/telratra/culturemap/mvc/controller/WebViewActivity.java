/*
 * Hosts an in-app web page built from a base URL, the intentParams extra, the current user's token
 * and a wifi flag, and bridges that page to native screens. initView sets the title, the
 * no-network panel and the loading dialog, then initWebView loads the page and installs the
 * clients and the JavaScript bridge. loadUrlList records the first URL and every in-page
 * navigation the WebView client lets through. The back key and the title button only step back in
 * history once that list holds more than one entry. The WebViewClient swaps between the page and
 * the no-network panel, and the chrome client closes the loading dialog once progress reaches 100.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;

public class WebViewActivity extends BaseActivity {
	private SystemBarTintManager manager;
	private Context mContext;
	private TextView webViewNameTextView;
	private WebView webView;
	private ImageView commentImageView;
	private CustomTitileView customTitileView;
	private String jumpWebViewUrl = "https://app.example/mobile/#";
	private String intentParams = "";
	/**
	 * Stays -1 until initView sets 1 when wifi data is enabled and 0 otherwise; the value is sent
	 * as the wifi query parameter.
	 */
	private int isWifi = -1;
	private String token = "";
	/**
	 * Only grows: entries are added on load and never removed on going back, so its size tells
	 * whether any navigation beyond the first page has happened.
	 */
	private ArrayList<String> loadUrlList = new ArrayList<String>();
	private String webviewName = "";
	private int fromType = 0;
	private String placeId = "";
	private String activeId = "";
	/**
	 * Cleared by a load error and set again by tapping the no-network panel; onPageFinished only
	 * restores the page while it is true.
	 */
	private boolean isWebViewLoad = true;
	private RelativeLayout noNetWorkLayout;
	private Dialog mDialog;

	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		intentParams = intent.getStringExtra("intentParams");
		webviewName = intent.getStringExtra("webviewName");
		fromType = intent.getIntExtra("fromType", 0);
		placeId = intent.getStringExtra("placeId");
		activeId = intent.getStringExtra("activeId");
	}

	@Override
	public void onPagePause() {
		super.onPagePause();
		if (webView != null) {
			webView.reload();
		}
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_jumpwebview);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		mContext = this;

		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		
		if (Util.isWifiDataEnable(mContext)) {
			isWifi = 1;
		} else {
			isWifi = 0;
		}
		webViewNameTextView = (TextView) findViewById(R.id.webview_name);
		
		if(intentParams != null && !"".equals(intentParams)){
			// The title comes from the name= parameter of intentParams, but a non-empty
			// webviewName extra, applied next, overrides it.
			webViewNameTextView.setText(""+getName(intentParams));
		}
		if (webviewName != null && !"".equals(webviewName)) {
			webViewNameTextView.setText("" + webviewName);
		}
		initCustomTitleView();

		noNetWorkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);

		initWebView();

	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.jumpwebview);
		webView.getSettings().setJavaScriptEnabled(true);

		// A user without a token sends an empty token parameter.
		if (User.getCurrentUser().getToken() == null) {
			token = "";
		} else {
			token = User.getCurrentUser().getToken();
		}
		jumpWebViewUrl += intentParams + "&token=" + token + "&wifi=" + isWifi;
		// the token is kept out of the log
		Log.e(getActvityTag(), "jumpWebViewUrl params = " + intentParams + "&wifi=" + isWifi);
		webView.loadUrl(jumpWebViewUrl);
		loadUrlList.add(jumpWebViewUrl);
		if (mContext != null && mDialog != null) {
			// Shown right after the load starts; PavilionDetailsWebChromeClient dismisses it at
			// 100 percent progress.
			mDialog.show();
		}
		webView.setWebViewClient(new PavilionDetailsWebViewClient());
		webView.setWebChromeClient(new PavilionDetailsWebChromeClient());
		// Pages reach this object as fragmentIntentOperate from JavaScript to open native screens.
		webView.addJavascriptInterface(new FragmentIntentOperate(), "fragmentIntentOperate");
	}
	
	
	private String getName(String url){
		// Example: "detail?id=5&name=Hall" splits into "detail?id=5" and "name=Hall", and the text
		// after the five characters of "name=" gives "Hall". When several parts contain "name=",
		// the last one wins, and with no match the result is an empty string.
		String[] splitStr = url.split("&");
		String nameStr = "";
		for(int i = 0; i < splitStr.length; i++){
			Log.e(getActvityTag(), "-----"+splitStr[i]);
			if(splitStr[i].contains("name=")){
				int start = splitStr[i].indexOf("name=")+5;
				nameStr = splitStr[i].substring(start);
			}
		}
		return nameStr;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// With only the first URL recorded, the screen closes even when the WebView has
			// history.
			if (loadUrlList.size() > 1 && webView.canGoBack()) {
				webView.goBack();
			} else {
				getActivity().finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (loadUrlList.size() > 1 && webView.canGoBack()) {
				webView.goBack();
			} else {
				finish();
			}
		}
	};

	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (webView != null) {
				webView.reload();
				isWebViewLoad = true;
			}
		}
	};

	public class PavilionDetailsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When Util.openOutside returns true, the URL is neither loaded here nor recorded;
			// otherwise it is added to loadUrlList and the WebView loads it itself.
			if (Util.openOutside(getActivity(), url, jumpWebViewUrl)) {
				return true;
			}
			loadUrlList.add(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// A failed load also reaches this callback, so the flag keeps the error panel up until
			// the user taps it to reload.
			if (isWebViewLoad) {
				Util.showView(webView);
				Util.dismissView(noNetWorkLayout, true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Util.showView(noNetWorkLayout);
			Util.dismissView(webView, true);
			isWebViewLoad = false;
		}
	}

	class FragmentIntentOperate {
		@JavascriptInterface
		public void getJSParams(String activityName, String params) {
			// Calls without an activity name are ignored.
			if (activityName == null || "".equals(activityName)) {
				return;
			}
			Log.e("---------", "activityName = " + activityName);
			Log.e("---------", "params = " + params);
			if ("place_list".equals(activityName)) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PavilionSearchActivity.class);
				// The params string from the page is passed on unchanged as intentParams to the
				// next screen.
				intent.putExtra("fromType", 101);
				intent.putExtra("intentParams", params);
				startActivity(intent);
			} else if ("jumWebview".equals(activityName)) {
				Intent intent = new Intent();
				// Exhibit detail pages get a fixed title; other pages get none, so the new screen
				// takes its title from the name= parameter instead.
				if (params.contains("album/detail")) {
					intent.putExtra("webviewName", "展品详情");
					intent.putExtra("fromType", 3);
					intent.putExtra("intentParams", params);
					intent.setClass(getActivity(), WebViewActivity.class);
				} else{
					intent.setClass(getActivity(), WebViewActivity.class);
					intent.putExtra("fromType", 3);
					intent.putExtra("intentParams", params);
				}
				startActivity(intent);
			} else if ("login".equals(activityName)) {
				Intent intent = new Intent(getActivity(), LoginActivity.class);
				intent.putExtra("loginType", Static.LOGIN_FROM_WEBVIEW);
				// Passes this page's own intentParams rather than the JavaScript params, and this
				// screen finishes after starting login.
				intent.putExtra("intentParams", intentParams);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				WebViewActivity.this.finish();
			}
		}
	}

	public class PavilionDetailsWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Dismissal happens only at 100, and any exception from checking or dismissing the
			// dialog is swallowed.
			if (newProgress == 100) {
				try {
					if (mContext != null && mDialog != null) {
						if (mDialog.isShowing()) {
							mDialog.dismiss();
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}
}
