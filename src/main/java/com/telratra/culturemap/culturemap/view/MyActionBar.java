/*
 * Title bar view that inflates the actionbar_base layout into itself, binds its back icon, centre
 * title, right text, right icon and close text, and routes their clicks. The setTitle methods
 * choose which right-side control shows and install the OnActionListener that receives back and
 * right clicks. The close text instead finishes the hosting activity directly. The setters reach
 * the child views, so they rely on init having run in the constructor.
 */
package com.telratra.culturemap.culturemap.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telratra.culturemap.R;

public class MyActionBar extends RelativeLayout implements View.OnClickListener {
    /**
     * Public, and replaced by each setTitle call; while it is null, back and right clicks do
     * nothing.
     */
    public OnActionListener listener;
    private TextView titleText;
    private TextView rightText;
    private ImageView iconView;
    private TextView closeText;
    private ImageView backIcon;

    public MyActionBar(Context context) {
        super(context);
        init(context);
    }

    public MyActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The ids are looked up inside this view, so this must follow the inflate in init; otherwise
     * each lookup returns null and setClickListeners throws.
     */
    private void bindViews() {
        backIcon = findViewById(R.id.back_icon);
        titleText = findViewById(R.id.txt_actionbar_center);
        rightText = findViewById(R.id.txt_actionbar_right);
        iconView = findViewById(R.id.img_actionbar_icon);
        closeText = findViewById(R.id.close_text);
        setClickListeners();
    }

    private void setClickListeners() {
        backIcon.setOnClickListener(this);
        rightText.setOnClickListener(this);
        iconView.setOnClickListener(this);
        closeText.setOnClickListener(this);
    }

    /**
     * Hides both right-side controls; the two variants below call this first and then show the one
     * they need.
     */
    public void setTitle(String title, OnActionListener listener) {
        titleText.setText(title);
        rightText.setVisibility(GONE);
        iconView.setVisibility(GONE);
        this.listener = listener;
    }

    /**
     * Sizes are in sp, so 18 means 18sp scaled by the user's font setting; the close text is sized
     * together with the title.
     */
    public void setTitleSize(float size) {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        closeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    private void setRightButton(int res, String title) {
        rightText.setText(title);
        rightText.setBackgroundResource(res);
        rightText.setVisibility(VISIBLE);
    }

    public void setTitleWithRightText(String title, String rightTitle, OnActionListener listener) {
        setTitle(title, listener);
        // setTitle has just hidden the right text, so this line must come after that call to show
        // it again.
        rightText.setVisibility(VISIBLE);
        iconView.setVisibility(GONE);
        rightText.setText(rightTitle);
    }

    public void setTitleWithIcon(String title, int res, OnActionListener listener) {
        setTitle(title, listener);
        rightText.setVisibility(GONE);
        iconView.setVisibility(VISIBLE);
        iconView.setImageResource(res);
    }

    /**
     * The null check guards a layout without the close_text id; showing it leaves the listener
     * unchanged.
     */
    public void showCloseText() {
        if (closeText != null) {
            closeText.setVisibility(View.VISIBLE);
        }
    }

    public void hideCloseText() {
        if (closeText != null) {
            closeText.setVisibility(View.GONE);
        }
    }

    /**
     * Called from each constructor; inflate attaches actionbar_base as children of this
     * RelativeLayout before the views are bound.
     */
    public void init(Context context) {
        inflate(context, R.layout.actionbar_base, this);
        bindViews();
    }

    @Override
    public void onClick(View v) {
        // The right text and the right icon both end up in onRightClick. The close text finishes
        // the screen only when the context is an AppCompatActivity; a view built with a wrapped
        // context gets no action.
        switch (v.getId()) {
            case R.id.back_icon:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.close_text:
                if (getContext() instanceof AppCompatActivity) {
                    ((AppCompatActivity) getContext()).finish();
                }
                break;
            case R.id.txt_actionbar_right:
            case R.id.img_actionbar_icon:
                if (listener != null) {
                    listener.onRightClick();
                }
                break;
        }
    }

    /**
     * Receives clicks on the back icon and on either right-side control; the close text is handled
     * inside the bar and never reaches it.
     */
    public interface OnActionListener {
        void onBack();

        void onRightClick();
    }

}
