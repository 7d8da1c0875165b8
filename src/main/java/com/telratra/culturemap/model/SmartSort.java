/*
 * Place sort entries with pid and name. getSmartSortList parses a JSON array of them with Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 场所智能排序条件，由 place/placetype 的 retData.sortList 解析
 * */
public class SmartSort extends FilterCondition {

	public static ArrayList<SmartSort> getSmartSortList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<SmartSort>>(){}.getType());
	}
}
