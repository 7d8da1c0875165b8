/*
 * Stand-in for the AMap location SDK's AMapLocationListener, which no registry serves: told each
 * location the AMapLocationClient stand-in reports.
 */
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation location);
}
