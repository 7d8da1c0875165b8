/*
 * WebView that forwards each scroll change to one registered callback as the change in horizontal
 * and vertical scroll position.
 */
package com.telratra.culturemap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 报告滚动变化量的WebView：dy>0 向下滚动，dy<0 向上滚动
 */
public class CustomWebView extends WebView {

	public interface OnScrollChangedCallBack {
		void onScroll(int dx, int dy);
	}

	private OnScrollChangedCallBack onScrollChangedCallBack;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallBack != null) {
			// The callback gets differences, not positions: a vertical scroll from 300 to 420
			// reports dy = 120.
			onScrollChangedCallBack.onScroll(l - oldl, t - oldt);
		}
	}

	/**
	 * Only one callback is kept; a new one replaces the old, and null stops the reports.
	 */
	public void setOnScrollChangedCallBack(OnScrollChangedCallBack onScrollChangedCallBack) {
		this.onScrollChangedCallBack = onScrollChangedCallBack;
	}
}
