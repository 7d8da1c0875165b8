/*
 * Stand-in for the handmark Android-PullToRefresh library's PullToRefreshGridView: PullToRefreshBase
 * around a GridView, with its refresh labels above and below the grid.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.TextView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		// Plain GridView here; the library uses its own subclass with an id.
		return new GridView(context, attrs);
	}

	@Override
	protected void addLabels(TextView header, TextView footer) {
		addView(header, 0);
		addView(footer);
	}
}
