/*
 * Shows one event's detail page in a WebView and turns calls from the page's JavaScript into
 * native screens, login and sharing. initView relies on the extras read by initIntentParam, since
 * the page address is built from activeId and the stored user's token, then loaded behind a
 * loading dialog. The chrome client closes the dialog at full progress, and the view client swaps
 * between the page and a no-network layout, guarded by isWebViewLoad. The page calls getJSParams
 * on the object bound as "fragmentIntentOperate" with an action name and a parameter string; small
 * string parsers split that string into extras for the target screen. The share button opens a
 * share board, and the chosen platform gets the title, text, share URL and image, with results
 * reported to umShareListener through onActivityResult.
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
import android.widget.Toast;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;
import com.telratra.culturemap.R;
import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

import java.util.ArrayList;

/**
 * 
 * @category 活动详情
 * 
 */
public class SpecialEventDetailsActivity extends BaseActivity {

	// 系统栏管理类
	private SystemBarTintManager manager;
	private Context mContext;
	private WebView specialEventDetailsWebView;
	/**
	 * Holds the base address until initWebView appends the query once; after that it holds the
	 * full address with the token, which the share button checks for "?id=".
	 */
	private String specialEventDetailsUrl = "https://culturemap.example/mobile/#/act/detail/";
	/**
	 * Same address without the token; it is used as the share target.
	 */
	private String specialEventShareUrl = "";
	private ImageView specialEventCommentImageView;
	private TextView specialEventTextView;
	private CustomTitileView customTitileView;
	private Dialog mDialog;
	private User user;
	private String specialEventName = " ";
	private String activeId = "";
	private int isWifi = -1;
	private String token = "";
	private String address = "", longitude = "", latitude = "";
	/**
	 * Filled by getImageUrlList for one gallery call and cleared after a copy goes into the
	 * intent, so entries do not build up across calls.
	 */
	private ArrayList<String> mImageUrlList = new ArrayList<String>();
	private RelativeLayout noNetWorkLayout;
	/**
	 * Set to false after a load error so the error page finishing does not bring the WebView back;
	 * the no-network tap sets it true again.
	 */
	private boolean isWebViewLoad = true;
	// 图片
	private String specialEventImage="";
	/**
	 * Rebuilt from specialEventImage on every share tap.
	 */
	private UMImage image;

	@Override
	public void initIntentParam(Intent intent) {
		super.initIntentParam(intent);
		// Extras that are missing become null.
		specialEventName = intent.getStringExtra("specialEventName"); // 所选活动名称
		activeId = intent.getStringExtra("activeId");
		// 活动图片
		specialEventImage = intent.getStringExtra("specialEventImage");
	}

	@Override
	public void onPageResume() {
		super.onPageResume();
		// Reloads whenever the page resumes, so the content is fetched again after returning from
		// another screen.
		if (null != specialEventDetailsWebView)
			specialEventDetailsWebView.reload();
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_specialeventdetails);
		manager = new SystemBarTintManager(this);
		Util.systemBarTint(manager, R.color.navi_yellow);
		mContext = this;
		mDialog = Util.createLoadingDialog(this, "加载中...");
		specialEventTextView = (TextView) findViewById(R.id.specialevent_name);
		specialEventTextView.setText("活动详情");
		specialEventCommentImageView = (ImageView) findViewById(R.id.specialeventcomment_imageview);
		initCustomTitleView();
		specialEventCommentImageView
				.setOnClickListener(specialEventCommentClickListener);
		// Loads the stored user into the current user before it is read here and in initWebView.
		User.getCurrentUserFromSharePreference();
		user = User.getCurrentUser();

		noNetWorkLayout = (RelativeLayout) findViewById(R.id.no_network_layout);
		noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);
		initWebView();
	}

	/**
	 * @category 初始化WebView
	 * */
	private void initWebView() {
		specialEventDetailsWebView = (WebView) findViewById(R.id.specialeventdetails_webview);
		specialEventDetailsWebView.getSettings().setJavaScriptEnabled(true);

		// A null token becomes empty so the address never carries the text "null".
		if (User.getCurrentUser().getToken() == null) {
			token = "";
		} else {
			token = User.getCurrentUser().getToken();
		}

		// Example: with activeId "42" and token "abc", the share URL ends in "detail/?id=42" and
		// the loaded URL ends in "detail/?id=42&token=abc".
		specialEventShareUrl = specialEventDetailsUrl + "?id=" + activeId;
		specialEventDetailsUrl = specialEventDetailsUrl + "?id=" + activeId
				+ "&token=" + token;
		specialEventDetailsWebView.loadUrl(specialEventDetailsUrl);
		if (null != mContext && null != mDialog) {
			mDialog.show();
		}

		specialEventDetailsWebView
				.setWebViewClient(new PavilionDetailsWebViewClient());
		specialEventDetailsWebView
				.setWebChromeClient(new PavilionDetailsWebChromeClient());
		// Only methods marked @JavascriptInterface on this object can be called from the page,
		// under the name "fragmentIntentOperate".
		specialEventDetailsWebView.addJavascriptInterface(
				new FragmentIntentOperate(), "fragmentIntentOperate");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键直接关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			getActivity().finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public class PavilionDetailsWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The dialog is closed only at 100 percent; failures while dismissing are swallowed.
			if (newProgress == 100) {
				try {
					if (null != mContext && null != mDialog
							&& mDialog.isShowing())
						mDialog.dismiss();
				} catch (Exception e) {
				}
			}
		}
	}

	public class PavilionDetailsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When Util.openOutside returns true the link is handled elsewhere and the WebView
			// does not load it.
			if (Util.openOutside(getActivity(), url, specialEventDetailsUrl)) {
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
				Util.showView(specialEventDetailsWebView);
				Util.dismissView(noNetWorkLayout, true);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any load error swaps the page for the no-network layout until that layout is tapped.
			Util.showView(noNetWorkLayout);
			Util.dismissView(specialEventDetailsWebView, true);
			isWebViewLoad = false;
		}
	}

	// 无网络重新加载Url监听
	View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (null != specialEventDetailsWebView) {
				// Reloads the current URL and re-arms isWebViewLoad so the next finished load
				// shows the page again.
				specialEventDetailsWebView.reload();
				isWebViewLoad = true;
			}
		}
	};

	class FragmentIntentOperate {

		@JavascriptInterface
		public void getJSParams(String activityName, String params) {
			if (null != activityName && !"".equals(activityName)) {
				if ("place_list".equals(activityName)) {
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							PavilionSearchActivity.class);
					intent.putExtra("fromType", Static.INTENT_FROM_SPECIALEVENTDETAILS);
					intent.putExtra("intentParams", params);
					startActivity(intent);
				} else if ("jumWebview".equals(activityName)) {
					Intent intent = new Intent();
					intent.putExtra("fromType", Static.INTENT_FROM_SPECIALEVENTDETAILS);
					intent.putExtra("intentParams", params);
					// The target is chosen by substrings of params; with no match or empty params
					// no class is set, so nothing starts.
					if (null != params && !"".equals(params)) {
						if (params.contains("place/detail")) {
							// Example: params "…/place/detail?id=7&x=1" gives placeId "7".
							String placeId = getPlaceId(params);
							intent.putExtra("pavilionName", "场所详情");
							intent.putExtra("placeId", placeId);
							intent.setClass(getActivity(),
									PavilionDetailsActivity.class);
						} else if (params.contains("act/order")) {
							intent.putExtra("webviewName", "活动报名");
							intent.setClass(getActivity(), WebViewActivity.class);
						} else if (params.contains("act/comment/list")) {
							intent.putExtra("activeId", activeId);
							intent.setClass(getActivity(), CommentWebViewActivity.class);
						}
					}
					if (intent.getComponent() != null) {
						startActivity(intent);
					}
				} else if ("login".equals(activityName)) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					intent.putExtra("loginType", Static.LOGIN_FROM_SPECIALEVENTDETAIS);
					intent.putExtra("specialEventName", specialEventName);
					intent.putExtra("activeId", activeId);
					intent.putExtra("specialEventImage", specialEventImage);
					// Clears activities above any existing login screen, passes this event's name,
					// id and image with the login type, then closes this page.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				} else if ("act_comment_add".equals(activityName)) {
					// The id is everything after the first "=": "id=15" gives "15", and with no
					// "=" the index becomes 0 and the whole string is used.
					int index = params.indexOf("=") + 1;
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							SpecialEventCommentActivity.class);
					intent.putExtra("specialEventName", specialEventName);
					intent.putExtra("activeId", params.substring(index));
					startActivity(intent);
				} else if ("map".equals(activityName)) {
					// Fills the address and coordinate fields; a key missing from params keeps its
					// value from an earlier call. If either coordinate does not parse, the map is
					// not opened.
					getParams(params);
					double lng, lat;
					try {
						lng = Double.parseDouble(longitude);
						lat = Double.parseDouble(latitude);
					} catch (NumberFormatException e) {
						return;
					}
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							AMapActivity.class);
					intent.putExtra("longitude", lng);
					intent.putExtra("latitude", lat);
					intent.putExtra("address", address);
					startActivity(intent);
				} else if ("gallery".equals(activityName)) {
					// Example: "a?url=1,b,c?url=2" adds two entries; pieces without "?url=" are
					// dropped.
					getImageUrlList(params);
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							SpecialEventDetailsPhotoActivity.class);
					intent.putStringArrayListExtra("mImageUrlList",
							new ArrayList<String>(mImageUrlList));
					startActivity(intent);
					mImageUrlList.clear();
				}
			}
		}
	}

	/**
	 * @param intentParams
	 * @category 获取地址及经纬度参数
	 * */
	private void getParams(String intentParams) {
		// Splits on "&" and takes the text after each key, with the offsets 8, 10 and 9 being the
		// key lengths. Example: "address=X&longitude=121.4&latitude=31.2" sets all three fields.
		// Segments are tested in this order and values are not URL-decoded.
		String[] splitStr = intentParams.split("&");
		for (int i = 0; i < splitStr.length; i++) {
			if (splitStr[i].contains("address=")) {
				int index = splitStr[i].indexOf("address=");
				index = index + 8;
				address = splitStr[i].substring(index);
			} else if (splitStr[i].contains("longitude=")) {
				int index = splitStr[i].indexOf("longitude=");
				index = index + 10;
				longitude = splitStr[i].substring(index);
			} else if (splitStr[i].contains("latitude=")) {
				int index = splitStr[i].indexOf("latitude=");
				index = index + 9;
				latitude = splitStr[i].substring(index);
			}
		}
	}

	/**
	 * @param intentParams
	 * @category 获取图片url集合
	 * */
	private void getImageUrlList(String intentParams) {
		// Keeps each comma-separated piece containing "?url=", in order and unchanged.
		String[] splitStr = intentParams.split(",");
		for (int i = 0; i < splitStr.length; i++) {
			if (splitStr[i].contains("?url=")) {
				mImageUrlList.add(splitStr[i]);
			}
		}
	}

	private String getPlaceId(String intentParams) {
		String placeId = "";
		String[] splitStr = intentParams.split("&");
		for (int i = 0; i < splitStr.length; i++) {
			// Matches any segment containing "id=", so a key such as "placeid=3" matches too; the
			// first match wins, and the result is empty when none matches.
			if (splitStr[i].contains("id=")) {
				int index = splitStr[i].indexOf("id=");
				index = index + 3;
				placeId = splitStr[i].substring(index);
				break;
			}
		}
		return placeId;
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
	 * @category 分享按钮点击事件
	 * */
	View.OnClickListener specialEventCommentClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sharing needs the address built by initWebView; until then the user is asked to
			// wait.
			if (null != mContext&& specialEventDetailsUrl.contains("?id=")) {
				image= new UMImage(mContext,specialEventImage);
				Log.e(TAG, "specialEventImage = "+specialEventImage);
				shareInit();
			} else {
				Toast.makeText(mContext, "请等待页面加载", Toast.LENGTH_SHORT).show();
			}
		}
	};

	
	private UMShareListener umShareListener = new UMShareListener() {
		@Override
		public void onResult(SHARE_MEDIA platform) {
			Log.d("plat", "platform" + platform);

			// The favorite target gets a "saved" message instead of a "shared" one.
			if (platform.name().equals("WEIXIN_FAVORITE")) {
				Toast.makeText(SpecialEventDetailsActivity.this, "收藏成功啦",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(SpecialEventDetailsActivity.this, "分享成功啦",
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(SpecialEventDetailsActivity.this, "分享失败啦",
					Toast.LENGTH_SHORT).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
		}
	};

	/**
	 * @category 分享活动
	 * */
	private void shareInit() {
		new ShareAction(this)
				.setDisplayList(SHARE_MEDIA.SINA, SHARE_MEDIA.QQ,
						SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN,
						SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE)
				.setShareboardclickCallback(new ShareBoardlistener() {
					@Override
					public void onclick(SnsPlatform snsPlatform,
							SHARE_MEDIA share_media) {
						// The custom button only shows a toast; every other platform shares
						// directly.
						if (snsPlatform.mShowWord
								.equals("umeng_sharebutton_custom")) {
							Toast.makeText(SpecialEventDetailsActivity.this,
									"自定义按钮", Toast.LENGTH_LONG).show();
						} else {

							new ShareAction(SpecialEventDetailsActivity.this)
									.withTitle(specialEventName + "")
									.withText("上海市青少年文化地图")
									.withTargetUrl(specialEventShareUrl+"&share=1")
									.withMedia(image)
									.setPlatform(share_media)
									.setCallback(umShareListener).share();
							Log.e(TAG, "---------share activeId="+activeId);
						}

					}
				}).open();
	}
	
	// 将页面返回结果交给分享SDK处理
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result to the share SDK so platform callbacks reach umShareListener.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
		Log.d("result", "onActivityResult");
	}

}
