/*
 * Event type filter entries with pid and name. getEventTypeList parses a JSON array of them with
 * Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 活动类型条件，由 active/searchCondition 的 retData.type 解析
 * */
public class EventType extends FilterCondition {

	public static ArrayList<EventType> getEventTypeList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<EventType>>(){}.getType());
	}
}
