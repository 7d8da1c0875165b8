/*
 * Place type filter entries with pid and name. getPlaceTypeList parses a JSON array of them with
 * Gson.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 场所类型条件，由 place/placetype 的 retData.placeType 解析
 * */
public class PlaceType extends FilterCondition {

	public static ArrayList<PlaceType> getPlaceTypeList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<PlaceType>>(){}.getType());
	}
}
