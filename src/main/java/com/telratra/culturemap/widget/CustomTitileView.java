/*
 * Custom title bar that inflates its own layout into itself and starts with both side button areas
 * invisible. A caller reveals a side by passing a click listener, which goes on the whole
 * surrounding layout rather than just the icon, and can hide that side again. The right icon's
 * drawable can be swapped and optionally forced to a square of a given dp size.
 */
package com.telratra.culturemap.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telratra.culturemap.R;
import com.telratra.culturemap.util.Util;

public class CustomTitileView extends RelativeLayout {

    private ImageView rightImageView;

    private RelativeLayout leftImageViewLayout;

    private RelativeLayout rightImageViewLayout;

    private RelativeLayout titleViewLayout;

    public CustomTitileView(Context context){
        this(context,null);
    }

    public CustomTitileView(Context context, AttributeSet attrs){
        this(context,attrs,0);
    }

    public CustomTitileView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the inflated children searchable, so initViews must run
        // after this call or its lookups fail.
        inflater.inflate(R.layout.custom_title_view,this,true);
        initViews();
        // INVISIBLE rather than GONE keeps the side areas' space reserved, so the title does not
        // shift when buttons appear or disappear.
        hideAllViews();
    }

    private void initViews(){
        leftImageViewLayout = (RelativeLayout)this.findViewById(R.id.leftimageview_layout);

        rightImageViewLayout = (RelativeLayout)this.findViewById(R.id.rightimageview_layout);

        rightImageView = (ImageView) this.findViewById(R.id.right_imageview);

    }

    private void hideAllViews(){

        leftImageViewLayout.setVisibility(View.INVISIBLE);

        rightImageViewLayout.setVisibility(View.INVISIBLE);
    }

    public void showLeftButton(OnClickListener listener)
    {
        leftImageViewLayout.setVisibility(View.VISIBLE);

        leftImageViewLayout.setOnClickListener(listener);
    }

    public void showRightButton(OnClickListener listener)
    {
        rightImageViewLayout.setVisibility(View.VISIBLE);

        rightImageViewLayout.setOnClickListener(listener);
    }

    public void setRightButtonImage(final Context context, final int imageID, final int scaleToDp, final boolean shouldReLayout)
    {
        rightImageView.setVisibility(View.VISIBLE);

        // This sets the background rather than the image source, so the drawable is stretched to
        // the view's bounds.
        rightImageView.setBackgroundResource(imageID);
        // 修正尺寸
        if(shouldReLayout) {
            // The cast assumes the right icon sits directly inside a RelativeLayout in the
            // inflated layout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
            // Width and height come from the same converted value, so the icon becomes square
            // whatever the drawable's aspect ratio.
            layoutParams.width = Util.convertDipToPx(context, scaleToDp);
            layoutParams.height = Util.convertDipToPx(context, scaleToDp);
            // Setting the params again makes the view lay out anew, so the new size shows.
            rightImageView.setLayoutParams(layoutParams);
        }

    }

    public void hideLeftButton() {
        // Only the visibility changes; the earlier listener stays attached until the next
        // showLeftButton call replaces it.
        this.leftImageViewLayout.setVisibility(View.INVISIBLE);
    }


    public void hideRightButton() {
        this.rightImageViewLayout.setVisibility(View.INVISIBLE);
    }
}
