/*
 * Shows the comment list for a venue or an event in a WebView and bridges page actions back into
 * native screens. The list URL is built from the caller's fromType plus an id, the user's token
 * and a Wi-Fi flag. A loading dialog is dismissed when progress reaches 100. The JavaScript object
 * "fragmentIntentOperate" lets the page ask for login or open a photo gallery. Load errors swap
 * the WebView for a no-network panel, and tapping that panel reloads the page.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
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

public class CommentWebViewActivity extends BaseActivity {
	
	private CustomTitileView customTitileView;
	private WebView webView;
	private String jumpWebViewUrl = "https://culture.example/mobile/#";
	private String intentParams = "";
	/**
	 * 1 when Wi-Fi data is enabled and 0 otherwise, sent to the page as the wifi query parameter;
	 * -1 only before initView runs.
	 */
	private int isWifi = -1;
	private String token = "";
	/**
	 * Records the first URL and every in-page navigation that Util.openOutside does not take over.
	 */
	private ArrayList<String> loadUrlList = new ArrayList<String>();
	private Context mContext;
	private Dialog mDialog;
	private String webviewName = "";
	private TextView webViewNameTextView;
	private int fromType = 0;
	private String placeId = "";
	private String activeId = "";
	private RelativeLayout noNetWorkLayout;
	private ImageView commentImageView;
	private ArrayList<String> mImageUrlList = new ArrayList<String>();
	/**
	 * Cleared by onReceivedError and set again only by a reload from the no-network panel, so the
	 * onPageFinished that follows an error leaves the error panel on screen.
	 */
	private boolean isWebViewLoad = true;
	private SystemBarTintManager manager;
	
	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		fromType = intent.getIntExtra("fromType", 0);
		placeId = intent.getStringExtra("placeId");
		activeId = intent.getStringExtra("activeId");
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_commentwebview);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager,R.color.navi_yellow);
		mContext = this;
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		if(Util.isWifiDataEnable(mContext))
		{
			isWifi = 1;
		}
		else
		{
			isWifi = 0;
		}
		
		commentImageView = (ImageView)findViewById(R.id.comment_imageview);
		initCustomTitleView();
		commentImageView.setOnClickListener(commentClickListener);
		
		noNetWorkLayout = (RelativeLayout)findViewById(R.id.no_network_layout);
		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);
		// The path and id parameter depend on where the screen was opened from. Example: opened
		// from a venue with placeId "12", the base URL gains "/place/comment/list/?id=12". Any
		// other fromType adds no path, and the token parameters are appended straight to the base.
		if(fromType == Static.INTENT_FROM_PAVILIONDETAILS || fromType == Static.INTENT_FROM_PAVILIONCOMMENT)
		{
			jumpWebViewUrl = jumpWebViewUrl+"/place/comment/list/?id="+placeId;
		}
		else if(fromType == Static.INTENT_FROM_SPECIALEVENTDETAILS || fromType == Static.INTENT_FROM_SPECIALEVENTCOMMENT)
		{
			jumpWebViewUrl = jumpWebViewUrl+"/act/comment/list?id="+activeId;
		}
		
		initWebView();
	}
	
	private void initWebView()
	{
		webView = (WebView)findViewById(R.id.jumpwebview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		
		// A user with no token sends an empty token parameter rather than the text "null".
		if(User.getCurrentUser().getToken()==null)
		{
			token = "";
		}
		else
		{
			token = User.getCurrentUser().getToken();
		}
		
		// The token and wifi parameters are joined with "&", so this assumes the fromType branch
		// above already added a "?" query. Example: "...?id=12&token=&wifi=1".
		jumpWebViewUrl = jumpWebViewUrl+"&token="+token+"&wifi="+isWifi;
		webView.loadUrl(jumpWebViewUrl);
		if(mContext!=null)
		{
			if(mDialog!=null)
			{
				mDialog.show();
			}
		}
		loadUrlList.add(jumpWebViewUrl);
		webView.setWebViewClient(new PavilionDetailsWebViewClient());
		webView.setWebChromeClient(new PavilionDetailsWebChromeClient());
		// Exposes getJSParams to page scripts under the name "fragmentIntentOperate".
		webView.addJavascriptInterface(new FragmentIntentOperate(), "fragmentIntentOperate");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			getActivity().finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Keeps only the comma-separated entries that contain "?url=". Example: "a?url=x,b" adds just
	 * "a?url=x". Results are appended to mImageUrlList and not deduplicated.
	 */
	private void getImageUrlList(String params)
	{
		String[] urlArr = params.split(",");
		for(int i = 0; i < urlArr.length; i++)
		{
			if(urlArr[i].contains("?url="))
			{
				mImageUrlList.add(urlArr[i]);
			}
		}
	}
	
	/**
	 * Called from page JavaScript with an action name and its parameters. A null or empty action
	 * is ignored, and unknown actions do nothing.
	 */
	class FragmentIntentOperate
	{
		@JavascriptInterface
		public void getJSParams(String intentType, String params)
		{
			if(intentType==null||"".equals(intentType))
			{
				return;
			}
			
			if("login".equals(intentType))
			{
				// The login screen receives enough context (fromType, placeId, activeId) to reopen
				// this comment list, and this screen finishes because the flags start a new task.
				Intent intent = new Intent(getActivity(),LoginActivity.class);
				intent.putExtra("loginType", Static.LOGIN_FROM_COMMENTWEBVIEW);
				intent.putExtra("intentParams", intentParams);
				intent.putExtra("fromType", fromType);
				intent.putExtra("placeId", placeId);
				intent.putExtra("activeId", activeId);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
			else if("gallery".equals(intentType))
			{
				getImageUrlList(params);
				Intent intent = new Intent();
				intent.setClass(getActivity(), SpecialEventDetailsPhotoActivity.class);
				// A copy is passed so that clearing mImageUrlList afterwards cannot empty the list
				// given to the photo screen, and the next gallery request starts from an empty
				// list.
				intent.putStringArrayListExtra("mImageUrlList", new ArrayList<String>(mImageUrlList));
				startActivity(intent);
				mImageUrlList.clear();
			}
		}
	}
	
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	View.OnClickListener commentClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens the native comment editor matching the same fromType groups used to build the
			// URL; other fromType values make the tap do nothing.
			if(fromType == Static.INTENT_FROM_PAVILIONDETAILS||fromType == Static.INTENT_FROM_PAVILIONCOMMENT)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), PavilionCommentActivity.class);
				intent.putExtra("placeId", placeId);
				startActivity(intent);
			}
			else if(fromType == Static.INTENT_FROM_SPECIALEVENTDETAILS||fromType == Static.INTENT_FROM_SPECIALEVENTCOMMENT)
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), SpecialEventCommentActivity.class);
				intent.putExtra("activeId", activeId);
				startActivity(intent);
			}
		}
	};
	
	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(webView!=null)
			{
				webView.reload();
				isWebViewLoad = true;
			}
		}
	};

	private void initCustomTitleView() {
		customTitileView = (CustomTitileView)findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(backIconClickListener);
	}

	public class PavilionDetailsWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The dialog is shown once in initWebView and closed at the first 100% progress. The
			// checks and the empty catch keep a late callback from failing after the dialog or
			// activity has gone.
			if (newProgress == 100) {
				try {
					if(mContext!=null)
					{
						if(mDialog!=null)
						{
							if(mDialog.isShowing())
							{
								mDialog.dismiss();
							}
						}
					}
				} catch (Exception e) {

				}
			}
		}
	}

	public class PavilionDetailsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When Util.openOutside returns true the navigation is handed off and the WebView does
			// not load it; otherwise the URL is recorded and default loading continues.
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
			if(isWebViewLoad)
			{
				Util.showView(webView);
				Util.dismissView(noNetWorkLayout,true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error hides the WebView behind the no-network panel and blocks
			// onPageFinished from undoing that until the user reloads.
			Util.showView(noNetWorkLayout);
			Util.dismissView(webView,true);
			isWebViewLoad = false;
		}
	}
}
