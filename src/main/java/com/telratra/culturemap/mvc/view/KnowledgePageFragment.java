/*
 * Shows a fixed H5 page in a WebView inside the home screen and handles its loading, error and
 * navigation around it. A loading dialog opens when the page load starts and closes when progress
 * reaches 100. Load errors swap the WebView for a clickable no-network layout, and the
 * isWebViewLoad flag keeps that layout visible until the user taps it to reload. Scrolling hides
 * or shows the home bottom indicator. The page calls two JavaScript bridges, and one of them turns
 * a parameter string into a native detail screen using the shared parsing helpers. initView must
 * run before onResume, because onResume uses customTitileView and mContext.
 */
package com.telratra.culturemap.mvc.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import com.telratra.culturemap.mvc.controller.KnowledgeWebViewActivity;
import com.telratra.culturemap.mvc.controller.PavilionDetailsActivity;
import com.telratra.culturemap.mvc.controller.SearchPageActivity;
import com.telratra.culturemap.mvc.controller.SelfCenterActivity;
import com.telratra.culturemap.mvc.controller.SpecialEventDetailsActivity;
import com.telratra.culturemap.util.Static;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.CustomWebView;

/**
 * 知识天地页面
 */
public class KnowledgePageFragment extends BaseFragment {

    /**
     * Shared instance returned by getInstance; onDestroy clears it so the next getInstance call
     * builds a new fragment.
     */
    private static KnowledgePageFragment knowledgePageFragmentInstance = null;
    private View knowledgePageView;
    private CustomWebView cultureMapWebView;
    private RelativeLayout noNetWorkLayout;

    private CustomTitileView customTitileView;

    private Context mContext;

    private String loadUrl = "https://culture.example/mobile/#/exam/index";// h5页面地址

    private Dialog mDialog;// 加载等待对话框

    private Handler handler = new Handler();

    /**
     * Records whether the indicator is shown, so the scroll callback acts only when the scroll
     * direction changes and not on every scroll event.
     */
    private boolean isFragmentIndicateShow = true;

    /**
     * Set false by onReceivedError and true again only by the reload click; onPageFinished checks
     * it, so a page that finishes after an error leaves the no-network layout in place.
     */
    private boolean isWebViewLoad = true;// 用于记录是否加载了webview，防止在加载后还显示没网络的错误界面

    // 木有网点击重新加载
    View.OnClickListener noNetWorkReloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (cultureMapWebView != null) {

                // reload retries the current page asynchronously, so setting the flag here lets
                // the coming onPageFinished show the WebView again.
                cultureMapWebView.reload();
                isWebViewLoad = true;

            }

        }
    };

    // 获取单例的Instance
    public static KnowledgePageFragment getInstance() {

        // Created on the first call; every later call returns the same object until onDestroy
        // clears the field.
        if (knowledgePageFragmentInstance == null) {
            knowledgePageFragmentInstance = new KnowledgePageFragment();
        }

        return knowledgePageFragmentInstance;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume so a count changed on another screen shows on return; any
        // count above 0, e.g. 3, picks the red icon, and a missing key defaults to 0, giving the
        // plain icon.
        int messageTotal = CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0);
        if (messageTotal > 0) {
            customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
        } else {
            customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        knowledgePageFragmentInstance = null;
    }

    @Override
    public View initView(LayoutInflater baseInflater, ViewGroup baseContainer) {

        // The host activity, used for the dialog and the title icons; it is null if the fragment
        // is not attached.
        mContext = getActivity();
        mDialog = Util.createLoadingDialog(mContext, "加载中...");// 加载等待对话框

        knowledgePageView = baseInflater.inflate(R.layout.fragment_knowledgepage, baseContainer, false);

        cultureMapWebView = (CustomWebView) knowledgePageView.findViewById(R.id.knowledgepage_webview);
        noNetWorkLayout = (RelativeLayout) knowledgePageView.findViewById(R.id.no_network_layout);// 无网络view

        noNetWorkLayout.setOnClickListener(noNetWorkReloadClickListener);// 无网络层可点击状态用于重新刷新h5页面

        // Must follow the findViewById calls because it uses cultureMapWebView;
        // initCustomTitleView then assigns customTitileView, which onResume uses later.
        initWebView();// 初始化WebView

        initCustomTitleView();

        return knowledgePageView;
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {

        cultureMapWebView.getSettings().setJavaScriptEnabled(true);
        cultureMapWebView.loadUrl(loadUrl);

        // The dialog opens once the load has started; CultureMapWebChromeClient dismisses it when
        // progress reaches 100.
        if (mContext != null && mDialog != null) {
            mDialog.show();
        }

        cultureMapWebView.setWebViewClient(new CultureMapWebViewClient());
        cultureMapWebView.setWebChromeClient(new CultureMapWebChromeClient());

        // These strings are the global object names the page's JavaScript uses to reach the
        // bridges; only methods marked @JavascriptInterface can be called.
        cultureMapWebView.addJavascriptInterface(new FragmentIndicatorOperate(), "indicatorOperate");
        cultureMapWebView.addJavascriptInterface(new FragmentIntentOperate(), "fragmentIntentOperate");

        cultureMapWebView.setOnScrollChangedCallBack(new CustomWebView.OnScrollChangedCallBack() {

            @Override
            public void onScroll(int dx, int dy) {

                // dy is the vertical scroll change: with deltas 12, 8, -5 the indicator hides at
                // 12, nothing happens at 8, and it shows again at -5; a dy of 0 changes nothing.
                if (dy > 0 && isFragmentIndicateShow) {// 向下滑动隐藏

                    Util.dismissFragmentIndicatorView(HomeActivity.fragmentIndicator);

                    isFragmentIndicateShow = false;
                } else if (dy < 0 && !isFragmentIndicateShow) {// 向上滑动显示底部导航

                    Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);

                    isFragmentIndicateShow = true;
                }

            }
        });

    }

    /**
     * 活动详情跳转参数
     */
    private String activeId = "";
    private String specialEventName = "";
    private String specialEventImage = "";

    /**
     * 活动跳转
     * 
     * @param url
     */
    private void getParams(String url) {

        // Each &-separated piece is checked for id=, name= and img=, and the value is the text
        // after the key. For example, "x?id=7&name=Art&img=a.png" gives "7", "Art" and "a.png". A
        // later piece overwrites an earlier one, and a key that is absent leaves that field's
        // previous value, because the fields are not reset here.
        String[] splitStr = url.split("&");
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
     * 场所跳转
     * 
     * @param url
     */
    private String getPlaceId(String url) {

        // Returns an empty string when no piece contains id=; the break makes the first match win,
        // e.g. "p/place/detail?id=42&id=9" gives "42".
        String placeId = "";

        String[] splitStr = url.split("&");
        for (int i = 0; i < splitStr.length; i++) {

            if (splitStr[i].contains("id=")) {
                int start = splitStr[i].indexOf("id=") + 3;
                placeId = splitStr[i].substring(start);
                break;
            }
        }

        return placeId;
    }

    /**
     * 初始化自定义标题栏
     */
    private void initCustomTitleView() {

        customTitileView = (CustomTitileView) knowledgePageView.findViewById(R.id.custom_title_view);

        // The listener fields passed here are initialised when the fragment is constructed, so
        // they already exist when initView runs.
        customTitileView.showLeftButton(backIconClickListener);

        customTitileView.showRightButton(selfCenterClickListener);

        int messageTotal = CultureMapApplication.getInstance().sharedPreferencesSave.getInt("messageTotal", 0);
        if (messageTotal > 0) {
            customTitileView.setRightButtonImage(mContext, R.drawable.self_center_red, 24, false);
        } else {
            customTitileView.setRightButtonImage(mContext, R.drawable.self_center, 24, false);
        }
    }

    /**
     * 搜索按钮事件
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(getActivity(), SearchPageActivity.class);
            startActivity(intent);

            Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);

        }

    };

    /**
     * title栏右侧个人中心按钮事件
     */
    View.OnClickListener selfCenterClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();
            intent.setClass(getActivity(), SelfCenterActivity.class);
            startActivity(intent);

            // Shows the bottom indicator again before leaving, since scrolling may have hidden it.
            Util.showFragmentIndicatorView(HomeActivity.fragmentIndicator);

        }
    };

    /**
     * title栏左侧回退按钮事件
     */
    View.OnClickListener backIconClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Puts the home fragment, tagged "INDEX_HOME_TAB", in the R.id.home container in place
            // of this one, then tells FragmentIndicator through homePageClickSet.
            FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.home, HomePageFragment.getInstance(), "INDEX_HOME_TAB");
            ft.commit();

            FragmentIndicator.homePageClickSet();

        }
    };

    /**
     * 自定义的WebViewClient
     * 
     */
    public class CultureMapWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Util.openOutside gets both the requested URL and the page's own loadUrl; true
            // consumes the navigation, otherwise the default handling loads it in this WebView.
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

            // Brings the WebView back only if no error has occurred since the last reload.
            if (isWebViewLoad) {

                Util.showView(cultureMapWebView);
                Util.dismissView(noNetWorkLayout, true);

            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // After an error the WebView is hidden and the clickable no-network layout is shown,
            // where a tap retries through reload.
            Util.showView(noNetWorkLayout);

            Util.dismissView(cultureMapWebView, true);

            isWebViewLoad = false;

        }
    }

    /**
     * 自定义的WebChromeClient，加载完成时关闭加载等待对话框
     * 
     */
    public class CultureMapWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            super.onProgressChanged(view, newProgress);
            // Progress can reach 100 more than once; the isShowing check skips a dialog that is
            // already closed, and any exception from dismiss is caught and ignored.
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

    // h5中调用的fragmentIndicator显示或隐藏接口
    class FragmentIndicatorOperate {

        @JavascriptInterface
        public void jSShowFragmentIndicatorView() {

            // JavaScript bridge calls arrive on a WebView thread, not the main thread, so any view
            // work has to go through handler.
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

    // h5中js传过来的参数
    class FragmentIntentOperate {

        @JavascriptInterface
        public void getJSParams(String activityName, String params) {

            Log.e(getTag(), "activityName = " + activityName);
            Log.e(getTag(), "params = " + params);

            // Only the action name "jumWebview" is handled; any other name, including null, starts
            // nothing.
            if (!(activityName == null || "".equals(activityName)) && "jumWebview".equals(activityName)) {

                Intent intent = new Intent();// 需要传递的参数

                if (params != null && !"".equals(params)) {

                    // The first matching substring picks the screen: "act/detail" sends the event
                    // fields filled by getParams, "place/detail" sends the id from getPlaceId with
                    // a fixed title, and "exam/list" passes the whole params string to
                    // KnowledgeWebViewActivity. A string containing both "act/detail" and
                    // "exam/list" therefore opens the event screen.
                    if (params.contains("act/detail")) {

                        getParams(params);

                        intent.putExtra("specialEventName", specialEventName);
                        intent.putExtra("activeId", activeId);
                        intent.putExtra("specialEventImage", specialEventImage);
                        intent.setClass(getActivity(), SpecialEventDetailsActivity.class);

                    } else if (params.contains("place/detail")) {

                        String placeId = getPlaceId(params);

                        intent.putExtra("pavilionName", "场所详情");
                        intent.putExtra("placeId", placeId);
                        intent.setClass(getActivity(), PavilionDetailsActivity.class);

                    } else if (params.contains("exam/list")) {

                        intent.setClass(getActivity(), KnowledgeWebViewActivity.class);

                        intent.putExtra("fromType", Static.H5_FROM_KNOWLEDGEFRAGMENT);

                        intent.putExtra("intentParams", params);

                    }

                }

                // setClass runs only when a route matched, so empty or unmatched params leave the
                // component null and no activity starts.
                if(intent.getComponent() != null){
                    startActivity(intent);
                }

            }

        }

    }

}
