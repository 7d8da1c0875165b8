package com.telratra.culturemap.tcpip;

import android.util.Log;

import com.telratra.culturemap.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	/**
	 * Builds "?k=v" pairs joined by '&', each value encoded: {a:1,b:2} -> "?a=1&b=2". Null params
	 * return null; the JSONObjects take no part in the result.
	 */
	public static  String createURL(final String methond, Map<String, Object> params){
		try {
			String allUrl="?";
			if (params!=null) {
				JSONObject data = new JSONObject();
				for (String key : params.keySet()) {
					allUrl = allUrl + (allUrl.length() > 1 ? "&" : "") + key + "="
							+ Util.encode(String.valueOf(params.get(key)));
				}
					Log.e("params", "allUrl = "+allUrl);
				
				Log.d("Response", "methond:" + methond);
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("data", data);
				
				Log.e("-----------------", "allUrl " + allUrl);
				
				return allUrl;
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

}
