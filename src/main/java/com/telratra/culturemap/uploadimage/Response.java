/*
 * Builds a query string of the form "?image=" followed by Util.encode of the JSON {"data":
 * {params}, "token": current user's token}. It returns null when params is null or when building
 * the JSON throws.
 */
package com.telratra.culturemap.uploadimage;

import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Util;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

	public static String createURL(Map<String,Object> params) {
		String temp_url = null;
		try {
			if(params != null)
            {
                JSONObject data = new JSONObject();
                for(String string: params.keySet()){
                	data.put(string,params.get(string));
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",data);
                // The token is read from User.getCurrentUser() each time the string is built.
                jsonObject.put("token",User.getCurrentUser().getToken());
                String url_json  = jsonObject.toString();
                temp_url = "?image="+Util.encode(url_json);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return temp_url;
	}

}
