/*
 * Shows a venue's details in a WebView. The page is addressed by the place id and by whether Wi-Fi
 * data is on, and sits under a native title bar with back and comment buttons. The WebViewClient
 * switches between the page and a no-network overlay, sends tel: links to the dialer or a direct
 * call, and records at each page start whether that page is one of the app's own. Page scripts
 * reach the native side through the bridge "fragmentIntentOperate". The bridge acts only while
 * that flag is set and opens other screens based on an action name and a query-like parameter
 * string.
 */
package com.telratra.culturemap.mvc.controller;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;

/**
 * 场馆详情界面
 */
public class PavilionDetailsActivity extends BaseActivity {

	private WebView pavilionDetailsWebView;
	/**
	 * Base address. initWebView appends the query to it once, and isAppUrl later compares page
	 * URLs against the resulting full string.
	 */
	private String pavilionDetailsUrl = "https://app.example/mobile/#/place/detail/";
	private TextView pavilionNameTextView;
	private ImageView backIconImageView;
	private ImageView commentImageView;
	
	private String pavilionName = " ";
	
	private String placeId = "";
	/**
	 * Stays -1 until initView sets it to 1 when Wi-Fi data is enabled and 0 otherwise. It is sent
	 * to the page as isWifi.
	 */
	private int isWifi = -1;
	/**
	 * Filled by getParams on a "map" bridge call and kept between calls. They are parsed as
	 * numbers only when the map is launched.
	 */
	private String address = "";
	private String longitude = "";
	private String latitude = "";
	/**
	 * getImageUrlList fills this list. The gallery branch sends a copy and then clears it, so
	 * entries do not pile up across calls.
	 */
	private ArrayList<String> mImageUrlList = new ArrayList<String>();

	private RelativeLayout noNetWorkLayout;
	
	private Context mContext;
	private Dialog mDialog;

	/**
	 * onReceivedError clears this so that later page finishes leave the overlay showing. Only a
	 * tap on the overlay sets it again; the reload on resume does not.
	 */
	private boolean isWebViewLoad = true;
	/**
	 * Volatile because onPageStarted writes it on the UI thread while WebView calls the JavaScript
	 * bridge on a separate thread.
	 */
	private volatile boolean isAppPage = false;
	private String activeId = "";
	private String specialEventName = "";
	private String specialEventImage = "";
	
	private SystemBarTintManager manager;
	
	@Override
	public void initIntentParam(Intent data) {
		super.initIntentParam(data);
		// If the extras are absent these become null, and string concatenation then puts "null"
		// into the page query.
		pavilionName = data.getStringExtra("pavilionName");
		placeId = data.getStringExtra("placeId");
	}
	
	@Override
	public void onPagePause() {
		super.onPagePause();
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// Runs on every resume, so the page is fetched again when returning from any screen
		// launched here.
		if(pavilionDetailsWebView != null){
			pavilionDetailsWebView.reload();
		}
	}
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_paviliondetails);
		
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		
		mContext = this;
		mDialog = Util.createLoadingDialog(mContext, "加载中...");

		// Must run before initWebView, which reads isWifi when building the query.
		if(Util.isWifiDataEnable(mContext)){
			isWifi = 1;
		}else {
			isWifi = 0;
		}
		pavilionNameTextView = (TextView)findViewById(R.id.pavilion_name);
		pavilionNameTextView.setText("场所详情");
		backIconImageView = (ImageView)findViewById(R.id.backicon);
		commentImageView = (ImageView)findViewById(R.id.comment_imageview);
		
		backIconImageView.setOnClickListener(backIconClickListener);
		commentImageView.setOnClickListener(comemntClickListener);
		
		noNetWorkLayout = (RelativeLayout)findViewById(R.id.no_network_layout);
		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);
		
		initWebView();
		
	}
	private void initWebView(){
		pavilionDetailsWebView = (WebView)findViewById(R.id.paviliondetails_webview);
		pavilionDetailsWebView.getSettings().setJavaScriptEnabled(true);
		
		// Example: placeId "42" with Wi-Fi on gives ".../place/detail/?id=42&isWifi=1".
		pavilionDetailsUrl += "?id=" + placeId + "&isWifi=" + isWifi;
		pavilionDetailsWebView.loadUrl(pavilionDetailsUrl);
		
		if(mContext != null && mDialog != null){
			// The loading dialog stays up until onProgressChanged reports 100.
			mDialog.show();
		}
		pavilionDetailsWebView.setWebViewClient(new PavilionDetailsWebViewClient());
		pavilionDetailsWebView.setWebChromeClient(new PavilionDetailsWebChromeClient());
		// Exposes FragmentIntentOperate to page scripts under this name. Only its
		// @JavascriptInterface methods are callable.
		pavilionDetailsWebView.addJavascriptInterface(new FragmentIntentOperate(), "fragmentIntentOperate");

	}
	
	
	/**
	 * 返回按钮监听
	 */
	View.OnClickListener backIconClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Replaces the current page with an empty document before the activity closes.
			pavilionDetailsWebView.loadData("<a></a>", "text/html", "utf-8");
			finish();
		}
	};
	
	/**
	 * 评论按钮监听
	 */
	View.OnClickListener comemntClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), PavilionCommentActivity.class);
			// Forwards the name and id this screen received unchanged.
			intent.putExtra("pavilionName", pavilionName);
			intent.putExtra("placeId", placeId);
			startActivity(intent);
		}
	};
	
	/**
	 * 重新加载监听
	 */
	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(pavilionDetailsWebView != null){
				pavilionDetailsWebView.reload();
				isWebViewLoad = true;
			}
		}
	};
	
	public class PavilionDetailsWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e(getActvityTag(), "url = "+url);
			
			String tag = "tel:";
			// Case-insensitive prefix test, so "TEL:" matches too. The number is the text after
			// the last colon, e.g. "tel:0101234" gives "0101234".
			if(url != null && url.regionMatches(true, 0, tag, 0, tag.length())){
				String mobile = url.substring(url.lastIndexOf(":")+1);
				Uri uri = Uri.parse("tel:" + mobile);
				// Calls directly only while the WebView shows an app page. Otherwise the dialer
				// opens with the number filled in.
				String action = isAppUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL;
				Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			}else{
				return super.shouldOverrideUrlLoading(view, url);
			}
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Set when loading begins, so bridge calls check the page being loaded rather than the
			// previous one.
			isAppPage = isAppUrl(url);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if(isWebViewLoad){
				Util.showView(pavilionDetailsWebView);
				Util.dismissView(noNetWorkLayout, true);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Util.showView(noNetWorkLayout);
			Util.dismissView(pavilionDetailsWebView, true);
			isWebViewLoad = false;
		}
	}
	
	public class PavilionDetailsWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			
			// 100 means the load is complete. Any exception from dismissing, for example after the
			// window is gone, is swallowed.
			if(newProgress == 100){
				try {
					if(mContext != null && mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 手机返回键监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		// The first back press finishes the activity without stepping back through WebView
		// history. Auto-repeats and other keys go to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) { 
    		finish();
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	/**
	 * js调用Android方法
	 */
	class FragmentIntentOperate {
		/**
		 * 
		 * @param activityName  要启动的activity名称
		 * @param params  参数
		 */
		@JavascriptInterface
		public void getJSParams(String activityName,String params){
			// Bridge calls from pages that failed isAppUrl at load start are ignored.
			if(!isAppPage){
				return;
			}
			if(activityName == null || "".equals(activityName)){
				return;
			}
			
			if("act_list".equals(activityName)){
				// Takes the text after the first "=", e.g. "placeId=7" gives "7".
				String paramsPlaceId = params.substring(params.indexOf("=")+1);
				Log.e(TAG, "paramsPlaceId"+paramsPlaceId);
				Intent intent = new Intent();
				intent.setClass(getActivity(), SpecialEventSearchActivity.class);
				intent.putExtra("fromType", Static.INTENT_FROM_PAVILIONDETAILS);
				intent.putExtra("placeId", paramsPlaceId);
				startActivity(intent);
				
			}else if("jumWebview".equals(activityName)){
				Intent intent = new Intent();
				intent.putExtra("fromType", Static.INTENT_FROM_PAVILIONDETAILS);
				
				// A target class is set only when one of the path patterns matches. With empty or
				// unmatched params, the check below starts nothing.
				if(params != null && !"".equals(params)){
					
					if(params.contains("place/comment/list")){
						intent.putExtra("placeId", placeId);
						intent.setClass(getActivity(), CommentWebViewActivity.class);
					}else if(params.contains("act/detail")){
						// Must run before the extras are read, because it refreshes the shared
						// fields.
						getSpecialEventParams(params);
						intent.putExtra("specialEventName", specialEventName);
						intent.putExtra("activeId", activeId);
						intent.putExtra("specialEventImage", specialEventImage);
						intent.setClass(getActivity(),SpecialEventDetailsActivity.class);
					}else if(params.contains("/album/detail")){
						intent.putExtra("intentParams", params);
						intent.putExtra("webviewName", "展品详情");
						intent.setClass(getActivity(), WebViewActivity.class);
					}else if(params.contains("/album/list")){
						intent.putExtra("intentParams", params);
						intent.putExtra("webviewName", "展品列表");
						intent.setClass(getActivity(), WebViewActivity.class);
					}
				}
				if(intent.getComponent() != null){
					startActivity(intent);
				}
			}else if("map".equals(activityName)){
				// Keys missing from params leave the values from an earlier map call in place. A
				// value that is absent or not numeric ends the call without opening the map.
				getParams(params);
				double lng, lat;
				try{
					lng = Double.parseDouble(longitude);
					lat = Double.parseDouble(latitude);
				}catch(NumberFormatException e){
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), AMapActivity.class);
				intent.putExtra("longitude", lng);
				intent.putExtra("latitude", lat);
				intent.putExtra("address", address);
				startActivity(intent);
			}else if("tel".equals(activityName)){
				// Unlike tel: links, this branch always places a direct call.
				Uri uri = Uri.parse("tel:" + params);
				Log.e(getActvityTag(), "uri ="+uri.toString());
				Intent intent = new Intent(Intent.ACTION_CALL, uri);
				startActivity(intent);
			}else if("gallery".equals(activityName)){
				getImageUrlList(params);
				Intent intent = new Intent();
				intent.setClass(getActivity(), SpecialEventDetailsPhotoActivity.class);
				// A copy is sent because the shared list is cleared right after.
				intent.putStringArrayListExtra("mImageUrlList", new ArrayList<String>(mImageUrlList));
				startActivity(intent);
				mImageUrlList.clear();
			}else if("player".equals(activityName)){
				//调用系统播放器播放视频
				Uri uri = Uri.parse(params);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The explicit video/mp4 type lets a system player handle the URI.
				intent.setDataAndType(uri, "video/mp4");
				startActivity(intent);
			}
		}
		
	}
	
	private boolean isAppUrl(String url){
		// Compares against the base address with the query already appended.
		return Util.isAppUrl(url, pavilionDetailsUrl);
	}
	
	private void getParams(String params){
		// Example: "address=Hall&longitude=120.1&latitude=30.2" sets all three fields. The offsets
		// 8, 10 and 9 are the lengths of the key prefixes.
		String[] splitStr = params.split("&");
		for(int i=0; i<splitStr.length; i++){
			if(splitStr[i].contains("address=")){
				int start = splitStr[i].indexOf("address=") + 8;
				address = splitStr[i].substring(start);
			}else if(splitStr[i].contains("longitude=")){
				int start = splitStr[i].indexOf("longitude=") + 10;
				
				longitude = splitStr[i].substring(start);
			}else if(splitStr[i].contains("latitude=")){
				
				int start = splitStr[i].indexOf("latitude=") + 9;
				
				latitude = splitStr[i].substring(start);
			}
		}
	}
	
	private void getImageUrlList(String params){
		// Entries are comma-separated. Only entries containing "?url=" are kept, and each is
		// stored whole.
		String[] splitStr = params.split(",");
		for(int i=0; i<splitStr.length; i++){
			Log.e(getActvityTag(), "-----" + splitStr[i]);
			if(splitStr[i].contains("?url=")){
				mImageUrlList.add(splitStr[i]);
			}
		}
	}
	private void getSpecialEventParams(String params){
		String[] splitStr = params.split("&");
		for(int i=0; i<splitStr.length; i++){
			// Each key is tested on its own and matched anywhere in the pair, taking the text
			// after its first occurrence. Example: "id=5&name=Show" gives activeId "5" and
			// specialEventName "Show".
			if(splitStr[i].contains("id=")){
				int start = splitStr[i].indexOf("id=") + 3;
				activeId = splitStr[i].substring(start);
			}
			
			if(splitStr[i].contains("name=")){
				int start = splitStr[i].indexOf("name=") + 5;
				specialEventName = splitStr[i].substring(start);
			}
			
			if(splitStr[i].contains("img=")){
				int start = splitStr[i].indexOf("img=") + 4;
				specialEventImage = splitStr[i].substring(start);
			}
		}
	}

}
