/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption, which no registry serves. The
 * AMapLocationClient stand-in reports what Android's LocationManager already knows, so only the
 * interval, once-only and GPS-first settings change what it does; the others are taken and have no
 * effect (it fetches nothing, and knows no address).
 */
package com.amap.api.location;

public class AMapLocationClientOption {

	public enum AMapLocationMode {
		Hight_Accuracy
	}

	public enum AMapLocationProtocol {
		HTTP
	}

	long interval = 2000;
	boolean onceLocation;
	boolean gpsFirst;

	public static void setLocationProtocol(AMapLocationProtocol protocol) {
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setOnceLocation(boolean onceLocation) {
		this.onceLocation = onceLocation;
	}

	/** A GPS fix, when there is one, is reported before a newer fix of another provider. */
	public void setGpsFirst(boolean gpsFirst) {
		this.gpsFirst = gpsFirst;
	}

	public void setLocationMode(AMapLocationMode mode) {
	}

	public void setHttpTimeOut(long httpTimeOut) {
	}

	public void setNeedAddress(boolean needAddress) {
	}

	public void setOnceLocationLatest(boolean onceLocationLatest) {
	}

	public void setLocationCacheEnable(boolean locationCacheEnable) {
	}
}
