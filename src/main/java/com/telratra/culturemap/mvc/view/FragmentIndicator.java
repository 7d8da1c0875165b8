/*
 * Builds a horizontal bottom bar of four equally weighted tabs, each an icon above a label, and
 * tracks which tab is selected. A click goes through onClick, which tells the registered
 * OnIndicateListener and then calls setIndicator to swap drawables and label colours. The tab
 * views and the selected index are static, so static helpers such as homePageClickSet can restyle
 * the bar from anywhere. They always act on the most recently constructed instance, and
 * constructing one resets the selection to tab 0.
 */
package com.telratra.culturemap.mvc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.util.Util;

/**
 * 底部指示器
 * 
 */
public class FragmentIndicator extends LinearLayout implements View.OnClickListener {
	/**
	 * Background applied to every tab, read per instance from resources, unlike the two static
	 * colours.
	 */
	private int BACK_COLOR;
	/**
	 * Resolved once at class load through the application singleton, so the application instance
	 * must already exist before this class is first used.
	 */
	private static int COLOR_UNSELECT = CultureMapApplication.getInstance().getResources()
			.getColor(R.color.navi_unselect);
	private static int COLOR_SELECT = CultureMapApplication.getInstance().getResources().getColor(R.color.navi_select);

	/**
	 * Tab containers indexed 0 to 3; each position is also the Integer tag that onClick reads
	 * back.
	 */
	private static View[] mIndicators;
	/**
	 * Index of the tab currently styled as selected; setIndicator reads it to know which tab to
	 * grey out first.
	 */
	public static int mCurIndicator;
	private int mDefaultIndicator = 0;
	private static ImageView preIcon;
	private static ImageView curIcon;
	private static TextView preText;
	private static TextView curText;

	private int screenWidth;
	private int screenHeight;

	private static boolean flagDot = false;

	/**
	 * String tags let setIndicator find a tab's icon and label with findViewWithTag inside that
	 * tab's container.
	 */
	private static final String TAG_ICON_0 = "icon_tag_0";
	private static final String TAG_ICON_1 = "icon_tag_1";
	private static final String TAG_ICON_2 = "icon_tag_2";
	private static final String TAG_ICON_3 = "icon_tag_3";
	private static final String TAG_TEXT_0 = "text_tag_0";
	private static final String TAG_TEXT_1 = "text_tag_1";
	private static final String TAG_TEXT_2 = "text_tag_2";
	private static final String TAG_TEXT_3 = "text_tag_3";

	private OnIndicateListener mOnIndicateListener;

	public FragmentIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		BACK_COLOR = this.getResources().getColor(R.color.white);
		// Resets the shared selection to the home tab, matching the selected styling that init
		// gives tab 0.
		mCurIndicator = mDefaultIndicator;
		this.setOrientation(HORIZONTAL);
		init();
	}

	private void init() {
		// Each construction replaces the static array, so the static setters reach only this
		// instance's views from now on.
		mIndicators = new View[4];
		// Only tab 0 starts with its selected drawable and colour; the other three start
		// unselected, consistent with mCurIndicator being 0.
		mIndicators[0] = createIndicator(R.drawable.tab_home_select, "首页", COLOR_SELECT, TAG_ICON_0, TAG_TEXT_0);
		mIndicators[0].setBackgroundColor(BACK_COLOR);
		mIndicators[0].setTag(0);
		mIndicators[0].setOnClickListener(this);
		addView(mIndicators[0]);

		mIndicators[1] = createIndicator(R.drawable.special_event_unselect, "专题活动", COLOR_UNSELECT, TAG_ICON_1,
				TAG_TEXT_1);
		mIndicators[1].setBackgroundColor(BACK_COLOR);
		mIndicators[1].setTag(1);
		mIndicators[1].setOnClickListener(this);
		addView(mIndicators[1]);

		mIndicators[2] = createIndicator(R.drawable.pavilion_unselect, "场所", COLOR_UNSELECT, TAG_ICON_2, TAG_TEXT_2);
		mIndicators[2].setBackgroundColor(BACK_COLOR);
		mIndicators[2].setTag(2);
		mIndicators[2].setOnClickListener(this);
		addView(mIndicators[2]);

		mIndicators[3] = createIndicator(R.drawable.tab_knowledge_unselect, "知识闯关", COLOR_UNSELECT, TAG_ICON_3,
				TAG_TEXT_3);
		mIndicators[3].setBackgroundColor(BACK_COLOR);
		mIndicators[3].setTag(3);
		mIndicators[3].setOnClickListener(this);
		addView(mIndicators[3]);
	}

	/**
	 * 创建底部指示器View
	 * 
	 * @param iconResID
	 *            指示器图标ID
	 * @param label
	 *            指示器文字
	 * @param stringColor
	 *            指示器文字颜色
	 * @param iconTag
	 *            指示器图标标签
	 * @param textTag
	 *            指示器文字标签
	 * @return 指示器View
	 */
	private View createIndicator(int iconResID, String label, int stringColor, String iconTag, String textTag) {
		LinearLayout indicator = new LinearLayout(getContext());
		indicator.setOrientation(LinearLayout.VERTICAL);
		// Weight 1 with wrap-content width lets the four tabs split the bar's spare width equally.
		indicator.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				1.0f));
		indicator.setGravity(Gravity.CENTER);
		// setPadding takes raw pixels, so this top gap is 8 px at every density, unlike the 24 dp
		// icon below.
		indicator.setPadding(0, 8, 0, 0);

		ImageView icon = new ImageView(getContext());
		icon.setTag(iconTag);
		// The icon box is 24 dp square converted to pixels; CENTER_INSIDE scales the drawable down
		// to fit without cropping.
		icon.setLayoutParams(new LinearLayout.LayoutParams(Util.convertDipToPx(getContext(), 24), Util.convertDipToPx(
				getContext(), 24)));
		icon.setScaleType(ScaleType.CENTER_INSIDE);
		icon.setImageResource(iconResID);

		TextView text = new TextView(getContext());
		text.setTag(textTag);
		text.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		text.setTextColor(stringColor);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		text.setText(label);
		text.setGravity(Gravity.CENTER);

		indicator.addView(icon);
		indicator.addView(text);

		return indicator;
	}

	public interface OnIndicateListener {
		void onIndicate(View v, int which);
	}

	public void setOnIndicateListener(OnIndicateListener onIndicateListener) {
		mOnIndicateListener = onIndicateListener;
	}

	public OnIndicateListener getOnIndicateListener() {
		return mOnIndicateListener;
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks are ignored entirely, including the restyling.
		if (mOnIndicateListener != null) {
			// The Integer tag set in init identifies the tab; tapping the tab that is already
			// selected does nothing, so the listener only hears real changes.
			int currentIndicator = (Integer) v.getTag();
			if (currentIndicator != mCurIndicator) {
				switch (currentIndicator) {
				case 0:
					// The listener is told before the visuals change, so during the callback
					// mCurIndicator still holds the previous tab.
					mOnIndicateListener.onIndicate(v, 0);
					setIndicator(0);
					break;
				case 1:
					mOnIndicateListener.onIndicate(v, 1);
					setIndicator(1);
					break;
				case 2:
					mOnIndicateListener.onIndicate(v, 2);
					setIndicator(2);
					break;
				case 3:
					mOnIndicateListener.onIndicate(v, 3);
					setIndicator(3);
					break;

				default:
					break;
				}

			}
		}

	}

	/**
	 * 首页点击时指示器设置
	 */
	public static void homePageClickSet() {
		setIndicator(0);
	}

	/**
	 * 专题活动点击时指示器设置
	 */
	public static void eventClickSet() {
		setIndicator(1);
	}

	/**
	 * 场所点击时指示器设置
	 */
	public static void pavilionClickSet() {
		// Forcing mCurIndicator to 0 makes setIndicator grey out the home tab, not whichever tab
		// was current, before selecting tab 2.
		mCurIndicator = 0;
		setIndicator(2);
	}

	/**
	 * 相关点击时指示器设置
	 */
	public static void revelentClickSet() {
		setIndicator(3);
	}

	/**
	 * 设置图标和文字颜色
	 * 
	 * @param which
	 *            设置哪个指示器
	 */
	public static void setIndicator(int which) {
		// The first switch reverts the current tab to its unselected drawable and colour, and the
		// second styles which as selected. Example: with tab 1 current, setIndicator(3) sets tab 1
		// to special_event_unselect, sets tab 3 to tab_knowledge_select, then stores 3.
		switch (mCurIndicator) {
		case 0:
			preIcon = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_0);
			preIcon.setImageResource(R.drawable.tab_home_unselect);
			preText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_0);
			preText.setTextColor(COLOR_UNSELECT);

			break;
		case 1:
			preIcon = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_1);
			preIcon.setImageResource(R.drawable.special_event_unselect);
			preText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_1);
			preText.setTextColor(COLOR_UNSELECT);
			break;
		case 2:

			preIcon = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_2);
			preIcon.setImageResource(R.drawable.pavilion_unselect);
			preText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_2);
			preText.setTextColor(COLOR_UNSELECT);

			break;
		case 3:
			preIcon = (ImageView) mIndicators[mCurIndicator].findViewWithTag(TAG_ICON_3);
			preIcon.setImageResource(R.drawable.tab_knowledge_unselect);
			preText = (TextView) mIndicators[mCurIndicator].findViewWithTag(TAG_TEXT_3);
			preText.setTextColor(COLOR_UNSELECT);

			break;

		default:
			break;
		}
		// Passing the current index un-styles and then re-styles the same tab, leaving it
		// selected; a value outside 0 to 3 styles nothing.
		switch (which) {
		case 0:
			curIcon = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_0);
			curIcon.setImageResource(R.drawable.tab_home_select);
			curText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_0);
			curText.setTextColor(COLOR_SELECT);

			break;
		case 1:
			curIcon = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_1);
			curIcon.setImageResource(R.drawable.special_event_select);
			curText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_1);
			curText.setTextColor(COLOR_SELECT);

			break;
		case 2:

			curIcon = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_2);
			curIcon.setImageResource(R.drawable.pavilion_select);
			curText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_2);
			curText.setTextColor(COLOR_SELECT);

			break;
		case 3:
			curIcon = (ImageView) mIndicators[which].findViewWithTag(TAG_ICON_3);
			curIcon.setImageResource(R.drawable.tab_knowledge_select);
			curText = (TextView) mIndicators[which].findViewWithTag(TAG_TEXT_3);
			curText.setTextColor(COLOR_SELECT);

			break;

		default:
			break;
		}
		// Stored even when which is outside 0 to 3; in that case the next call's first switch
		// reverts nothing.
		mCurIndicator = which;
	}

}
