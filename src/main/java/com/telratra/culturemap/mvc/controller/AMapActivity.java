/*
 * Shows one point on a map. initIntentParam reads the longitude, latitude and address from the
 * intent, and initView hands them to the map view. It relies on the base onCreate calling
 * initIntentParam before initView, so the fields are set when the map is filled.
 */
package com.telratra.culturemap.mvc.controller;

import android.content.Intent;
import android.view.View;

import com.amap.api.maps.MapView;
import com.telratra.culturemap.R;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

/**
 * 地图：显示场所或活动页面传来的经纬度与地址
 */
public class AMapActivity extends BaseActivity {
	private double longitude;
	private double latitude;
	private String address;

	@Override
	public void initIntentParam(Intent intent) {
		// A missing extra defaults to 0, and a missing address to null.
		longitude = intent.getDoubleExtra("longitude", 0);
		latitude = intent.getDoubleExtra("latitude", 0);
		address = intent.getStringExtra("address");
	}

	@Override
	public void initView() {
		setContentView(R.layout.activity_amap);
		Util.systemBarTint(new SystemBarTintManager(this), R.color.navi_yellow);
		CustomTitileView customTitileView = (CustomTitileView) findViewById(R.id.custom_title_view);
		customTitileView.showLeftButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back only closes this page and returns no result.
				finish();
			}
		});
		MapView mapView = (MapView) findViewById(R.id.map);
		mapView.setPoint(longitude, latitude, address);
	}
}
