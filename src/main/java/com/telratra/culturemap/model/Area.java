/*
 * Parses a JSON array into Area objects; the TypeToken gives Gson the element type, so the
 * elements are not plain maps.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 场所城区条件，由 place/placetype 的 retData.areaList 解析
 * */
public class Area extends FilterCondition {

	public static ArrayList<Area> getAreaList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<Area>>(){}.getType());
	}
}
