/*
 * Stand-in for the AMap location SDK's AMapLocation, which no registry serves: an Android Location
 * with an error code (0 when it holds a fix) and error text. The stand-in knows no address, so the
 * address fields are empty, as the SDK gives them when no address is asked for.
 */
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {
	private final int errorCode;
	private final String errorInfo, locationDetail;

	AMapLocation(Location fix) {
		super(fix);
		errorCode = 0;
		errorInfo = "success";
		locationDetail = "";
	}

	AMapLocation(int errorCode, String errorInfo, String locationDetail) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
		this.locationDetail = locationDetail;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public String getLocationDetail() {
		return locationDetail;
	}

	/** The SDK's types: 1 for a GPS fix, 9 for a fix kept from before (any other provider's). */
	public int getLocationType() {
		// A failed location has type 0 here; the SDK has further types, such as Wi-Fi and cell
		// fixes, which this stub folds into 9.
		return errorCode != 0 ? 0 : LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 9;
	}

	/** As Android's GPS provider puts it in the fix's extras. */
	public int getSatellites() {
		return getExtras() == null ? 0 : getExtras().getInt("satellites");
	}

	public String getCountry() {
		return "";
	}

	public String getProvince() {
		return "";
	}

	public String getCity() {
		return "";
	}

	public String getCityCode() {
		return "";
	}

	public String getDistrict() {
		return "";
	}

	public String getAdCode() {
		return "";
	}

	public String getAddress() {
		return "";
	}

	public String getPoiName() {
		return "";
	}
}
