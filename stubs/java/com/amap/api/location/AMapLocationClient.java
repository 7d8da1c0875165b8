/*
 * Stand-in for the AMap location SDK's AMapLocationClient, which no registry serves (a device is not
 * rebuilt). From startLocation it reports to the listener, on the main thread, the newest location
 * Android's LocationManager knows of its enabled providers (getLastKnownLocation): error code 0 with
 * longitude and latitude, or error code 12 (no permission) or 13 (no known location) with the error
 * text. Unless the option asks for one location only, it reports again every interval until
 * stopLocation or onDestroy.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void startLocation() {
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stopLocation() {
		handler.removeCallbacks(report);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!option.onceLocation) {
				// Any interval is used as given here, even zero, where the SDK raises one under
				// 1000 ms to 1000.
				handler.postDelayed(this, option.interval);
			}
			if (listener != null) {
				listener.onLocationChanged(locate());
			}
		}
	};

	private AMapLocation locate() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location fix = option.gpsFirst && manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
			if (fix == null) {
				for (String provider : manager.getProviders(true)) {
					Location last = manager.getLastKnownLocation(provider);
					if (last != null && (fix == null || last.getTime() > fix.getTime())) {
						fix = last;
					}
				}
			}
			if (fix == null) {
				return new AMapLocation(13, "定位失败，没有已知的位置", "providers " + manager.getProviders(true));
			}
			return new AMapLocation(fix);
		} catch (SecurityException e) {
			return new AMapLocation(12, "缺少定位权限", e.getMessage());
		}
	}
}
