/*
 * Stand-in for the bigkoo ConvenientBanner library's image carousel, which no registry serves, with
 * the members MusicActivity calls under the names it calls them: p sets the pages (one holder from
 * the creator per page), q shows or hides the page indicator, r turns the pages every given
 * milliseconds, m sets the indicator's two drawables (not selected, selected). setManualPageable
 * lets a swipe turn the pages; setCanLoop lets the turning go from the last page back to the first.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import banner.PageHolder;
import banner.PageHolderCreator;

/**
 * Unlike the library, a touch does not pause the turning here, and looping sets the pager back to
 * page 0 instead of scrolling on past the last page.
 */
public class ConvenientBanner<T> extends RelativeLayout {

	private final Pager pager;
	private final LinearLayout indicator;
	private List<T> pages = new ArrayList<T>();
	private int[] indicatorIds;
	private boolean canLoop = true;
	private long turningTime;

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new Pager(context);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = new LinearLayout(context);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(ALIGN_PARENT_BOTTOM);
		params.addRule(CENTER_HORIZONTAL);
		params.bottomMargin = (int) (10 * getResources().getDisplayMetrics().density);
		addView(indicator, params);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	public void p(final PageHolderCreator<? extends PageHolder<T>> creator, final List<T> data) {
		pages = data;
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				PageHolder<T> holder = creator.createHolder();
				View view = holder.createView(getContext());
				holder.updateView(getContext(), position, pages.get(position));
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		makeDots();
	}

	public void q(boolean visible) {
		indicator.setVisibility(visible ? VISIBLE : GONE);
	}

	public void r(long autoTurningTime) {
		turningTime = autoTurningTime;
		removeCallbacks(turn);
		postDelayed(turn, turningTime);
	}

	public void m(int[] pageIndicatorIds) {
		indicatorIds = pageIndicatorIds;
		makeDots();
	}

	public void setManualPageable(boolean manualPageable) {
		pager.manualPageable = manualPageable;
	}

	public void setCanLoop(boolean canLoop) {
		this.canLoop = canLoop;
	}

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int next = pager.getCurrentItem() + 1;
			if (next >= pages.size()) {
				if (!canLoop) {
					return;
				}
				next = 0;
			}
			pager.setCurrentItem(next);
			postDelayed(this, turningTime);
		}
	};

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(turn);
		super.onDetachedFromWindow();
	}

	/** One dot per page, once m has given the drawables. */
	private void makeDots() {
		indicator.removeAllViews();
		if (indicatorIds == null) {
			return;
		}
		for (int i = 0; i < pages.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(5, 0, 5, 0);
			indicator.addView(dot);
		}
		selectDot(pager.getCurrentItem());
	}

	private void selectDot(int position) {
		for (int i = 0; i < indicator.getChildCount(); i++) {
			((ImageView) indicator.getChildAt(i)).setImageResource(indicatorIds[i == position ? 1 : 0]);
		}
	}

	/** A ViewPager that ignores swipes unless manual paging is on. */
	private static class Pager extends ViewPager {
		boolean manualPageable = true;

		Pager(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return manualPageable && super.onInterceptTouchEvent(event);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			return manualPageable && super.onTouchEvent(event);
		}
	}
}
