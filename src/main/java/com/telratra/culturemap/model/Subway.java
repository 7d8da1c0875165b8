/*
 * Subway filter conditions, read from a JSON array with Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 场所地铁条件，由 place/placetype 的 retData.subwayList 解析
 * */
public class Subway extends FilterCondition {

	public static ArrayList<Subway> getSubwayList(String json) {
		// The TypeToken subclass keeps the element type, so Gson builds Subway objects rather than
		// maps.
		return new Gson().fromJson(json, new TypeToken<ArrayList<Subway>>(){}.getType());
	}
}
