/*
 * Turns an AMapLocation result into a readable multi-line Chinese report, and formats millisecond
 * timestamps with one shared SimpleDateFormat. getLocationStr picks its lines by error code and
 * provider, then calls formatUTC for the fix time (non-GPS results only) and for the callback
 * time. Both methods are static synchronized on the class, so the shared formatter is never used
 * by two threads at once.
 */
package com.amap.location.service;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class Utils {
    public static final int MSG_LOCATION_START = 0;
    public static final int MSG_LOCATION_FINISH = 1;
    public static final int MSG_LOCATION_STOP = 2;
    public static final String URL_H5LOCATION = "file:///android_asset/location.html";
    public static final String KEY_URL = "URL";

    /**
     * Created lazily on the first formatUTC call and reused after that. It stays null if
     * construction threw, and formatUTC then returns the text NULL.
     */
    private static SimpleDateFormat sdf = null;

    /**
     * Returns null for a null location. Otherwise every line ends in a newline, and the last line
     * is always the callback time, read from the device clock at the moment of the call rather
     * than from the location.
     */
    public static synchronized String getLocationStr(AMapLocation location){
        if(null == location){
            return null;
        }
        StringBuffer sb = new StringBuffer();
        //errCode等于0代表定位成功，其他的为定位失败
        if(location.getErrorCode() == 0){
            sb.append("定位成功\n");
            sb.append("定位类型: " + location.getLocationType() + "\n");
            sb.append("经    度    : " + location.getLongitude() + "\n");
            sb.append("纬    度    : " + location.getLatitude() + "\n");
            sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
            sb.append("提供者    : " + location.getProvider() + "\n");

            // The comparison ignores case, so a provider of GPS or gps both take the speed,
            // bearing and satellite branch.
            if (location.getProvider().equalsIgnoreCase("gps")) {
                // 以下信息只有提供者是GPS时才会有
                sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
                sb.append("角    度    : " + location.getBearing() + "\n");
                // 获取当前提供定位服务的卫星个数
                sb.append("星    数    : "
                        + location.getSatellites() + "\n");
            } else {
                // 提供者是GPS时是没有以下信息的
                sb.append("国    家    : " + location.getCountry() + "\n");
                sb.append("省            : " + location.getProvince() + "\n");
                sb.append("市            : " + location.getCity() + "\n");
                sb.append("城市编码 : " + location.getCityCode() + "\n");
                sb.append("区            : " + location.getDistrict() + "\n");
                sb.append("区域 码   : " + location.getAdCode() + "\n");
                sb.append("地    址    : " + location.getAddress() + "\n");
                sb.append("兴趣点    : " + location.getPoiName() + "\n");
                // The fix time is printed only for non-GPS results. A time of 0 or less is
                // replaced by the current time inside formatUTC.
                sb.append("定位时间: "
                        + formatUTC(location.getTime(),
                        "yyyy-MM-dd HH:mm:ss:SSS") + "\n");
            }
        }else{
            //定位失败
            sb.append("定位失败\n");
            sb.append("错误码:" + location.getErrorCode() + "\n");
            sb.append("错误信息:" + location.getErrorInfo() + "\n");
            sb.append("错误描述:" + location.getLocationDetail() + "\n");
        }
        sb.append("回调时间: " + formatUTC(System.currentTimeMillis(),
                "yyyy-MM-dd HH:mm:ss:SSS") + "\n");
        return sb.toString();
    }

    /**
     * 将时间戳装化为时间格式, e.g. 2010-05-28 08:29:08.
     *
     * @param l
     *            时间戳，小于等于0时取当前时间
     * @param strPattern
     *            要转化的格式，默认为yyyy-MM-dd HH:mm:ss。一般格式为yyyy-MM-dd HH:mm:ss
     * @return 返回转换后的日期字符串
     */
    public static synchronized String formatUTC(long l, String strPattern) {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default pattern.
        if (TextUtils.isEmpty(strPattern)) {
            strPattern = "yyyy-MM-dd HH:mm:ss";
        }
        // The first call builds the formatter with Locale.CHINA and the given pattern, and later
        // calls only swap the pattern. An invalid pattern on the first call is swallowed and
        // leaves sdf null. On later calls, applyPattern throws IllegalArgumentException to the
        // caller.
        if (sdf == null) {
            try {
                sdf = new SimpleDateFormat(strPattern, Locale.CHINA);
            } catch (Throwable e) {
            }
        } else {
            sdf.applyPattern(strPattern);
        }
        if (l <= 0) {
            l = System.currentTimeMillis();
        }
        // format receives the long as a Number and treats it as epoch milliseconds in the default
        // time zone. With yyyy-MM-dd HH:mm:ss:SSS, the milliseconds follow a colon after the
        // seconds.
        return sdf == null ? "NULL" : sdf.format(l);
    }

}
