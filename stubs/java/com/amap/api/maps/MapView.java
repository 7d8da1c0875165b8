/*
 * Stand-in for the AMap maps SDK's MapView, which no registry serves (a map renderer is not
 * rebuilt): a plain view that shows the point and the address it is given.
 */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, where the SDK's MapView is a FrameLayout that draws the map.
 */
public class MapView extends TextView {

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	public void setPoint(double longitude, double latitude, String address) {
		setText(address + "\n经度 " + longitude + "，纬度 " + latitude);
	}
}
