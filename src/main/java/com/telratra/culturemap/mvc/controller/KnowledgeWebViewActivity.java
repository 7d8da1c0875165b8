/*
 * Shows a quiz web page in a WebView and keeps a list of the URLs loaded since the start page, so
 * that back navigation can jump straight home. initIntentParam must run before initView, because
 * initWebView builds the start URL from the intentParams extra, the user token and a Wi-Fi flag.
 * Page scripts call the fragmentIntentOperate bridge to return to the start page, open result or
 * detail pages, or open the login screen. The web view client records link loads and switches
 * between the page and a no-network layout, using isWebViewLoad to keep the error view visible
 * until the user taps reload.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;

public class KnowledgeWebViewActivity extends BaseActivity{

	private Context mContext;
	private SystemBarTintManager manager;
	private CustomTitileView customTitileView;
	private Dialog mDialog;
	private WebView webView;
	private String jumpWebViewUrl = "https://app.example/mobile/#";
	
	private RelativeLayout noNetWorkLayout;
	
	private String intentParams = "";
	/**
	 * Holds -1 until initView sets it to 1 on Wi-Fi or 0 otherwise. It is sent as the wifi
	 * parameter.
	 */
	private int isWifi = -1;
	private String token = "";
	/**
	 * Records every load since the start page, whose URL is always the first entry. A size above
	 * one means the user has left the start page.
	 */
	private ArrayList<String> loadUrlList = new ArrayList<String>();
	private TextView webViewNameTextView;
	private String webviewName = "";
	/**
	 * Created together with the activity. The bridge posts its web view loads through this
	 * handler.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Set to false by a load error and back to true only by the reload click. While it is false,
	 * finished pages do not hide the no-network layout.
	 */
	private boolean isWebViewLoad = true;
	
	@Override
	public void initIntentParam(Intent intent){
		super.initIntentParam(intent);
		intentParams = intent.getStringExtra("intentParams");
		webviewName = intent.getStringExtra("webviewName");
				
	}
	@Override
	public void initView() {
		setContentView(R.layout.activity_knowledge_webview);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		mContext = this;
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		if (Util.isWifiDataEnable(mContext)){
			isWifi = 1;
		} else{
			isWifi = 0;
		}
		webViewNameTextView = (TextView) findViewById(R.id.webview_name);
		webViewNameTextView.setText("答题");
		initCustomTitleView();
		noNetWorkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
		noNetWorkLayout .setOnClickListener(noNetWorkReloadClickListener);
		initWebView();
	}
	
	private void initWebView() {
		webView = (WebView) findViewById(R.id.knowledgewebview);
		webView.getSettings().setJavaScriptEnabled(true);
		if (User.getCurrentUser().getToken() == null){
			token = "";
		} else{
			token = User.getCurrentUser().getToken();
		}
		// For example, intentParams "/exam/list", token "abc" and Wi-Fi on produce the base
		// followed by "/exam/list&token=abc&wifi=1". A user without a token sends an empty token
		// value.
		jumpWebViewUrl = jumpWebViewUrl + intentParams + "&token=" + token + "&wifi=" + isWifi;
		webView.loadUrl(jumpWebViewUrl);
		// The chrome client dismisses this dialog when progress reaches 100.
		if (mContext != null && mDialog != null){
			mDialog.show();
		}
		loadUrlList.add(jumpWebViewUrl);
		webView.setWebViewClient(new PavilionDetailsWebViewClient());
		webView.setWebChromeClient(new PavilionDetailsWebChromeClient());
		// The name given here is the one page scripts must use to reach the bridge.
		webView.addJavascriptInterface(new FragmentIntentOperate(), "fragmentIntentOperate");
		
	}
	// Bridge called by page scripts to navigate inside the web view or open the login screen.
	class FragmentIntentOperate{
		@JavascriptInterface 
		public void getJSParams(String activityName, String params){
			Log.e(TAG, "activityName = " + activityName);
			Log.e(TAG, "params = " + params);
			if (activityName != null && !"".equals(activityName)){
				if ("jumWebview".equals(activityName)){
					if ("close".equals(params)){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl(jumpWebViewUrl);
								loadUrlList.clear();
								loadUrlList.add(jumpWebViewUrl);
							}
						});
					}else if (params.contains("exam/result")){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl("https://app.example/mobile/#" + params);
								loadUrlList.add("https://app.example/mobile/#" + params);
							}
						});
					} else if (params.contains("exam/detail")){
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								webView.loadUrl("https://app.example/mobile/#" + params);
								loadUrlList.add("https://app.example/mobile/#" + params);
							}
						});
					}
				} else if ("login".equals(activityName)){
					// Passes the start params and a source marker to the login screen, then closes
					// this one.
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("loginType", Static.LOGIN_FROM_KNOWLEDGEWEBVIEW);
					intent.putExtra("intentParams", intentParams);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP); 
					startActivity(intent);
					finish();
				}
			}
		}
	}
	public class PavilionDetailsWebViewClient extends WebViewClient {
		


		/**
		 * If openOutside returns true, the URL is handled elsewhere and the web view does not load
		 * it. Otherwise the URL is recorded, so back knows the user has left the start page, and
		 * the base class decides how to load it.
		 */
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (Util.openOutside(getActivity(), url, jumpWebViewUrl)) {
				return true;
			}
			loadUrlList.add(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		/**
		 * The page is shown again only if no error has occurred since the last reload.
		 */
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isWebViewLoad){
				Util.showView(webView);
				Util.dismissView(noNetWorkLayout, true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Hides the page behind the no-network layout and clears the flag so that later
			// finished loads leave that layout in place.
			super.onReceivedError(view, errorCode, description, failingUrl);
			Util.showView(noNetWorkLayout);
			Util.dismissView(webView, true);
			isWebViewLoad = false;
			
		}
	}
	
	public class PavilionDetailsWebChromeClient extends WebChromeClient {

		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Any exception thrown while dismissing the dialog is ignored.
			if (newProgress == 100) {
				try{
					if (mContext != null && mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
				}catch (Exception e){
					
				}
			}
			
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled; repeats from a held key go to the superclass. From a
		// deeper page, back jumps straight to the start page rather than one step back. On the
		// start page it closes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (loadUrlList != null && loadUrlList.size() > 1){
				webView.loadUrl(jumpWebViewUrl);
				loadUrlList.clear();
				loadUrlList.add(jumpWebViewUrl);
			}else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}
	
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Applies the same rule as the hardware back key.
			if (loadUrlList != null && loadUrlList.size() > 1){
				webView.loadUrl(jumpWebViewUrl);
				loadUrlList.clear();
				loadUrlList.add(jumpWebViewUrl);
			} else{
				finish();
			}
		}
	};
	
	View.OnClickListener selfCenterClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};

	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reloads the current page and sets the flag again, so the next finished load brings
			// the web view back.
			if (webView != null){
				webView.reload();
				isWebViewLoad = true;
			}
		}
	};
}
