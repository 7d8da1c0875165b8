/*
 * Area filter entries that carry the pid and name from FilterCondition. getAreaList builds them
 * from a JSON array through Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 活动区域条件，由 active/searchCondition 的 retData.area 解析
 * */
public class EventArea extends FilterCondition {

	public static ArrayList<EventArea> getAreaList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<EventArea>>(){}.getType());
	}
}
