/*
 * Shows the user agreement page from a fixed URL in a WebView with JavaScript enabled. The
 * hardware back key and the title bar's back button follow one rule: step back through the page
 * history when there is any, otherwise close the screen.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.telratra.culturemap.R;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

public class UserAgreementActivity extends BaseActivity{
	private SystemBarTintManager manager;
	private Context mContext;
	private WebView webView;
	private String url = "https://app.example/mobile/agreement.html";
	private CustomTitileView customTitileView;
	
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_useragreement);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager,R.color.navi_yellow);
		mContext = this;
		webView = (WebView)findViewById(R.id.useragreement_webview);
		initCustomTitleView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// 用户点击手机back键时网页后退或关闭界面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			// Only the first event of a back press is handled, so holding the key does not step
			// back repeatedly; every other key goes to the default handling.
			if (webView.canGoBack()) {
				webView.goBack(); 
			}else {
				finish();
			}
			handled = true;
		}else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView)findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}
	
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(webView.canGoBack()){
				webView.goBack(); 
			}else {
				finish();
			}
		}
	};
}
