/*
 * Shows the home screen as a web page inside a CustomWebView, with a title bar whose right button
 * opens the user centre and a search area that opens the search screen. A loading dialog stays up
 * until page progress reaches 100. A load error swaps the WebView for a no-network layout that
 * reloads on tap. Scrolling hides or shows the shared bottom indicator. Page script calls back
 * through two JavaScript interfaces, and getJSParams turns those calls into a fragment replacement
 * or an activity launch, parsing ids and names out of the passed parameter string.
 */
package com.telratra.culturemap.mvc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.mvc.controller.HomeActivity;
import com.telratra.culturemap.mvc.controller.PavilionDetailsActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.CustomWebView;

/**
 * 首页
 * 
 * 
 */
public class HomePageFragment extends BaseFragment {

	/**
	 * getInstance creates this on its first call and returns the same fragment on every later
	 * call.
	 */
	private static HomePageFragment homePageFragmentInstance;// 单例

	private String loadUrl = "https://culture.example/mobile/";
	private View homePageView;
	private CustomWebView cultureMapWebView;
	private RelativeLayout noNetWorkLayout;
	private CustomTitileView customTitileView;
	private RelativeLayout searchRelativeLayout;
	private Context mContext;
	private Handler handler = new Handler();
	/**
	 * Cleared by onReceivedError and set again by the reload tap; onPageFinished reveals the
	 * WebView only while this is true, so a failed page stays hidden behind the no-network layout.
	 */
	private boolean isWebViewLoad = true;

	private Dialog mDialog;
	/**
	 * Filled by getParams and kept between calls, so a key missing from a later string leaves the
	 * earlier value in place.
	 */
	private String activeId = "";
	private String specialEventName = "";
	private String specialEventImage = "";

	/**
	 * Tracks whether the bottom indicator is visible, so each scroll direction hides or shows it
	 * only once.
	 */
	private boolean isFragmentIndicateShow = true;

	public static HomePageFragment getInstance() {
		if (homePageFragmentInstance == null) {
			homePageFragmentInstance = new HomePageFragment();
		}
		return homePageFragmentInstance;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reads the unread message count on every resume so the user-centre icon switches
		// between the red-marked and plain drawables.
		if (CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0) > 0) {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
		} else {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		// mContext must be set before the dialog and the title view use it; initWebView shows the
		// dialog only when both exist.
		mContext = getActivity();
		mDialog = Util.createLoadingDialog(mContext, "加载中...");
		homePageView = inflater.inflate(R.layout.fragment_homepage, container, false);
		searchRelativeLayout = (RelativeLayout) homePageView.findViewById(R.id.searchlayout);
		cultureMapWebView = (CustomWebView) homePageView.findViewById(R.id.homepagewebview);
		initCustomTitleView();
		noNetWorkLayout = (RelativeLayout) homePageView.findViewById(R.id.no_network_layout);
		searchRelativeLayout.setOnClickListener(searchClickListener);
		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);
		initCustomTitleView();
		initWebView();
		return homePageView;
	}

	/**
	 * 设置WebView
	 */
	private void initWebView() {
		// JavaScript must be enabled for the page and for the two interfaces registered below.
		cultureMapWebView.getSettings().setJavaScriptEnabled(true);
		cultureMapWebView.loadUrl(loadUrl);
		cultureMapWebView.setWebViewClient(new CultureMapWebViewClient());
		cultureMapWebView.setWebChromeClient(new CultureMapWebChromeClient());
		if (mContext != null && mDialog != null) {
			mDialog.show();
		}
		// Java与js互调
		cultureMapWebView.addJavascriptInterface(new FragmentIndicatorOperate(), "indicatorOperate");
		cultureMapWebView.addJavascriptInterface(new FragmentIntentOperate(), "fragmentIntentOperate");

		cultureMapWebView.setOnScrollChangedCallBack(new CustomWebView.OnScrollChangedCallBack() {

			@Override
			public void onScroll(int scrollX, int scrollY) {
				// A positive scrollY hides the indicator and a negative one shows it; zero changes
				// nothing.
				if (scrollY > 0 && isFragmentIndicateShow) {
					Util.dismissFragmentIndicatorView(HomeActivity.fragmentIndicator);
					isFragmentIndicateShow = false;
				} else if (scrollY < 0 && !isFragmentIndicateShow) {
					Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
					isFragmentIndicateShow = true;
				}
			}
		});
	}

	/**
	 * 显示搜索界面
	 */
	View.OnClickListener searchClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent searchIntent = new Intent();
			searchIntent.setClass(getActivity(), SearchPageActivity.class);
			startActivity(searchIntent);
			Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);

		}
	};

	/**
	 * 显示用户中心
	 */
	View.OnClickListener selfCenterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), SelfCenterActivity.class);
			startActivity(intent);
			Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);
		}
	};

	/**
	 * 无网络刷新
	 */
	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (cultureMapWebView != null) {
				// Setting the flag back lets onPageFinished show the WebView again if the reload
				// succeeds; a new error clears it again.
				cultureMapWebView.reload();
				isWebViewLoad = true;
			}
		}
	};

	/**
	 * Splits on '&' and, in each piece, takes everything after the key. Example:
	 * 'x&id=12&name=Expo' sets activeId to '12' and specialEventName to 'Expo'. Text before a key
	 * in the same piece is ignored.
	 */
	private void getParams(String url) {
		final String[] splitStr = url.split("&");
		for (int i = 0; i < splitStr.length; i++) {
			if (splitStr[i].contains("id=")) {
				int start = splitStr[i].indexOf("id=") + 3;
				activeId = splitStr[i].substring(start);
			}

			if (splitStr[i].contains("name=")) {
				int start = splitStr[i].indexOf("name=") + 5;
				specialEventName = splitStr[i].substring(start);
			}
			if (splitStr[i].contains("img=")) {
				int start = splitStr[i].indexOf("img=") + 4;
				specialEventImage = splitStr[i].substring(start);
			}
		}
	}

	/**
	 * 获取场所id
	 * 
	 * @param url
	 * @return
	 */
	private String getPlaceId(String url) {
		// Returns the text after 'id=' in the first '&'-separated piece that contains it, or an
		// empty string if none does; for 'place/detail?id=7&n=1' it returns '7'.
		final String[] splitStr = url.split("&");
		for (int i = 0; i < splitStr.length; i++) {
			if (splitStr[i].contains("id=")) {
				int start = splitStr[i].indexOf("id=") + 3;
				return splitStr[i].substring(start);
			}
		}
		return "";
	}

	/**
	 * 自定义TitleView
	 */
	private void initCustomTitleView() {
		customTitileView = (CustomTitileView) homePageView.findViewById(R.id.custom_title_view);
		customTitileView.hideLeftButton();
		customTitileView.showRightButton(selfCenterClickListener);
		if (CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0) > 0) {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
		} else {
			customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
		}

	}

	public class CultureMapWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When Util.openOutside returns true, this WebView does not load the URL; otherwise
			// the default handling applies.
			if (Util.openOutside(getActivity(), url, loadUrl)) {
				return true;
			}

			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			if (isWebViewLoad) {
				Util.showView(cultureMapWebView);
				Util.dismissView(noNetWorkLayout, true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Util.showView(noNetWorkLayout);
			Util.dismissView(cultureMapWebView, true);
			isWebViewLoad = false;
		}
	}

	public class CultureMapWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The dialog is dismissed once loading completes; any exception raised while
			// dismissing is swallowed.
			if (newProgress == 100) {
				try {
					if (mContext != null && mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
				} catch (Exception e) {

				}
			}
		}
	}

	/**
	 * js调用的交互接口
	 */
	class FragmentIndicatorOperate {

		@JavascriptInterface
		public void jSShowFragmentIndicatorView() {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		@JavascriptInterface
		public void jSDismissFragmentIndicatorView() {
			handler.post(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

	}

	/**
	 * 页面跳转所需方法
	 */
	class FragmentIntentOperate {
		@JavascriptInterface
		public void getJSParams(String activityName, String params) {

			Log.e(getTag(), "activityName = " + activityName);
			Log.e(getTag(), "params = " + params);
			if (activityName != null && !"".equals(activityName)) {
				// 'place_list' swaps the fragment in R.id.home for a new PavilionFragment tagged
				// INDEX_PAVILION, passing the raw params and the home-page origin as arguments.
				if ("place_list".equals(activityName)) {
					FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					PavilionFragment mPavilionFragment = new PavilionFragment();
					Bundle argsBundle = new Bundle();
					argsBundle.putString("intentParams", params);
					argsBundle.putInt("fromType", Static.H5_FROM_HOMEFRAGMENT);
					mPavilionFragment.setArguments(argsBundle);
					ft.replace(R.id.home, mPavilionFragment, "INDEX_PAVILION");
					ft.commit();
				} else if ("jumWebview".equals(activityName)) {
					Intent jumpIntent = new Intent();
					jumpIntent.putExtra("fromType", Static.H5_FROM_HOMEFRAGMENT);

					if (params != null && !"".equals(params)) {
						if (params.contains("act/detail")) {
							getParams(params);
							jumpIntent.putExtra("specialEventName", specialEventName);
							jumpIntent.putExtra("activeId", activeId);
							jumpIntent.putExtra("specialEventImage", specialEventImage);
							jumpIntent.setClass(getActivity(), SpecialEventDetailsActivity.class);
						} else if (params.contains("place/detail")) {
							String placeId = getPlaceId(params);
							jumpIntent.putExtra("pavilionName", "场所详情");
							jumpIntent.putExtra("placeId", placeId);
							jumpIntent.setClass(getActivity(), PavilionDetailsActivity.class);
						}
					}

					// A component is set only when params matched one of the two paths, so any
					// other string launches nothing.
					if(jumpIntent.getComponent() != null){
						startActivity(jumpIntent);
					}
				}
			}
		}
	}

}
