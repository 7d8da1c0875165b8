/*
 * Stand-in for the handmark Android-PullToRefresh library's PullToRefreshBase, which no registry
 * serves. A vertical layout around a list or grid: a drag down at the top (PULL_FROM_START) or up
 * at the end (PULL_FROM_END) past a threshold, or setRefreshing(), shows the refreshing label and
 * calls the refresh listener; onRefreshComplete() ends it. The last-item listener fires when the
 * last row scrolls into view. Only the members the app calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends AbsListView> extends LinearLayout {

	/**
	 * Only two modes here; the library also has DISABLED, BOTH and MANUAL_REFRESH_ONLY, and BOTH
	 * lets one view pull from either edge.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END
	}

	public interface OnRefreshListener<V extends AbsListView> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** onPullDownToRefresh in PULL_FROM_START, onPullUpToRefresh in PULL_FROM_END. */
	public interface OnRefreshListener2<V extends AbsListView> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	protected final T mRefreshableView;
	/** Rows the subclass adds before and after the adapter's rows (its labels). */
	protected int mHeaderRows, mFooterRows;
	private final TextView mHeaderLabel, mFooterLabel;
	private final int mTouchSlop, mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing, mPulling, mLastItemVisible;
	private int mLastTotal;
	private float mDownY;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private OnLastItemVisibleListener mOnLastItemVisibleListener;
	private AbsListView.OnScrollListener mOnScrollListener;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * getResources().getDisplayMetrics().density);
		// The XML attributes (columns, divider...) go to the inner view, but not the id.
		mRefreshableView = createRefreshableView(context, attrs);
		mRefreshableView.setId(View.NO_ID);
		mRefreshableView.setOnScrollListener(scrollListener);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mHeaderLabel = newLabel(context);
		mFooterLabel = newLabel(context);
		addLabels(mHeaderLabel, mFooterLabel);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Places the label shown above the rows when pulling from the start and the one below them. */
	protected abstract void addLabels(TextView header, TextView footer);

	private TextView newLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		int padding = mThreshold / 5;
		label.setPadding(padding, padding, padding, padding);
		label.setVisibility(GONE);
		return label;
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mRefreshableView.setOnItemClickListener(listener);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mOnScrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mOnLastItemVisibleListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public Mode getMode() {
		return mMode;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** Shows the refreshing label and calls the refresh listener at once. */
	public void setRefreshing() {
		mRefreshing = true;
		showLabel(mMode == Mode.PULL_FROM_START ? "正在刷新..." : "正在加载...");
		// Called at once here, where the library first scrolls the header into view and calls the
		// listener when that scroll ends.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mMode == Mode.PULL_FROM_START) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLabel.setVisibility(GONE);
		mFooterLabel.setVisibility(GONE);
	}

	private void showLabel(String text) {
		TextView label = mMode == Mode.PULL_FROM_START ? mHeaderLabel : mFooterLabel;
		label.setText(text);
		label.setVisibility(VISIBLE);
	}

	/** How far the finger moved in the direction of the mode since it went down. */
	private float pullDistance(MotionEvent event) {
		float dy = event.getY() - mDownY;
		return mMode == Mode.PULL_FROM_START ? dy : -dy;
	}

	/** Takes the gesture over from the list once it is dragged past its edge. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
			mPulling = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mPulling) {
			// The list cannot scroll any further in the pull's direction.
			int direction = mMode == Mode.PULL_FROM_START ? -1 : 1;
			mPulling = !mRefreshing && pullDistance(event) > mTouchSlop && !mRefreshableView.canScrollList(direction);
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mPulling) {
			onInterceptTouchEvent(event);
			return true;
		}
		// Only the label changes during a pull here; the library also slides the header or footer
		// out with the finger.
		boolean past = pullDistance(event) >= mThreshold;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (mMode == Mode.PULL_FROM_START) {
				showLabel(past ? "松开刷新" : "下拉刷新");
			} else {
				showLabel(past ? "松开加载" : "上拉加载更多");
			}
			break;
		case MotionEvent.ACTION_UP:
			mPulling = false;
			if (past) {
				setRefreshing();
			} else {
				onRefreshComplete();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mPulling = false;
			onRefreshComplete();
			break;
		}
		return true;
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			int lastRow = totalItemCount - 1 - mFooterRows;
			boolean lastVisible = lastRow >= mHeaderRows && firstVisibleItem + visibleItemCount - 1 >= lastRow;
			// Only a scroll brings it into view: a new row count (other data) just sets the baseline.
			if (lastVisible && !mLastItemVisible && totalItemCount == mLastTotal && mOnLastItemVisibleListener != null) {
				mOnLastItemVisibleListener.onLastItemVisible();
			}
			mLastItemVisible = lastVisible;
			mLastTotal = totalItemCount;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		}
	};
}
