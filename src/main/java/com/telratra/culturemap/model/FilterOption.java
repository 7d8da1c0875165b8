/*
 * A filter option with an int id and a name, separate from FilterCondition. parseList builds a
 * list from a JSON array through Gson, which writes the private fields directly.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 资源筛选条件，由 resource/searchCondition 的 retData.sort、types、scenes、level 解析
 * */
public class FilterOption {
	private int id;
	private String name;

	public static ArrayList<FilterOption> parseList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<FilterOption>>(){}.getType());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
