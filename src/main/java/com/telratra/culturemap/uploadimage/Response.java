package com.telratra.culturemap.uploadimage;

import com.telratra.culturemap.model.User;
import com.telratra.culturemap.util.Util;

import java.util.HashMap;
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
                Map<String,Object> temp = new HashMap<String,Object>();
                temp.put("token",User.getCurrentUser().getToken());
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("data",data);
                for(String str: temp.keySet()){
                	jsonObject.put(str,temp.get(str));
                }
                String url_json  = jsonObject.toString();
                temp_url = "?image="+Util.encode(url_json);
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return temp_url;
	}

}
