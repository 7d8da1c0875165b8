/*
 * Stand-in for the handmark Android-PullToRefresh library's PullToRefreshListView: PullToRefreshBase
 * around a ListView. Its refresh labels are the list's header and footer rows, so the positions the
 * item listeners get count the header as row 0, as with the library.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// Plain ListView here; the library returns its own ListView subclass with its id set to
		// android.R.id.list.
		return new ListView(context, attrs);
	}

	@Override
	protected void addLabels(TextView header, TextView footer) {
		mHeaderRows = 1;
		mFooterRows = 1;
		mRefreshableView.addHeaderView(wrap(header), null, false);
		mRefreshableView.addFooterView(wrap(footer), null, false);
	}

	/**
	 * A list row keeps its height when its view is GONE; its frame then keeps 1 px, since the list
	 * lays out no row of none at its top and would then seem scrolled, so that no pull could start.
	 */
	private FrameLayout wrap(TextView label) {
		FrameLayout frame = new FrameLayout(getContext());
		frame.setMinimumHeight(1);
		frame.addView(label);
		return frame;
	}
}
