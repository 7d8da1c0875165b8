/*
 * Event sort entries with the shared pid and name. getSmartSortList turns a JSON array into a list
 * of them through Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 活动排序条件，由 active/searchCondition 的 retData.order 解析
 * */
public class EventSmartSort extends FilterCondition {

	public static ArrayList<EventSmartSort> getSmartSortList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<EventSmartSort>>(){}.getType());
	}
}
