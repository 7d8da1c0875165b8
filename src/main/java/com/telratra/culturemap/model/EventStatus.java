/*
 * Event status filter entries with pid and name. getEventStatusList parses a JSON array of them
 * with Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 活动状态条件，由 active/searchCondition 的 retData.status 解析
 * */
public class EventStatus extends FilterCondition {

	public static ArrayList<EventStatus> getEventStatusList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<EventStatus>>(){}.getType());
	}
}
