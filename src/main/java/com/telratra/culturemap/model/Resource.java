/*
 * A resource entry with an int id and string name, type and cover URL. Gson fills it from a JSON
 * array through parseList, and after that it has getters only.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 资源，由 resource/list 的 retData.list 解析
 * */
public class Resource {
	private int id;
	private String name;
	private String type;
	private String coverUrl;

	public static ArrayList<Resource> parseList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<Resource>>(){}.getType());
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getCoverUrl() {
		return coverUrl;
	}
}
