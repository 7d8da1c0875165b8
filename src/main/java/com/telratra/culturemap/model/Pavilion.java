/*
 * A place list entry that Gson fills from one element of a JSON array and that is read-only
 * afterwards. Gson matches JSON keys to these field names, so renaming a field stops that key from
 * being filled.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 场所列表条目，由 place/list 的 retData.list 解析
 * */
public class Pavilion {
	// pid 作为 "placeId" 以字符串传给详情页
	private String pid;
	private String placeName;
	private String listUrl;
	// 评分，如 "3.5"
	private String starAvg;
	// 距离
	private String diff;
	private String stage;
	// 1 为有活动
	private int activity;

	/**
	 * 解析场所数组
	 * */
	public static ArrayList<Pavilion> getPavilionList(String json) {
		// Gson returns null for null or empty input and throws on malformed JSON, so callers see
		// either a list, null or an exception.
		return new Gson().fromJson(json, new TypeToken<ArrayList<Pavilion>>(){}.getType());
	}

	public String getPid() {
		return pid;
	}

	public String getPlaceName() {
		return placeName;
	}

	public String getListUrl() {
		return listUrl;
	}

	public String getStarAvg() {
		return starAvg;
	}

	public String getDiff() {
		return diff;
	}

	public String getStage() {
		return stage;
	}

	public int getActivity() {
		return activity;
	}
}
