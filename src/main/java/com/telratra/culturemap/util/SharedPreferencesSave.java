/*
 * Typed access to the app's private "culturemap" preferences file, so every instance reads and
 * writes the same store. String lists are kept as one JSON array text per key, which is the form
 * getItems expects and setItems writes.
 */
package com.telratra.culturemap.util;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的SharedPreferences存取
 */
public class SharedPreferencesSave {

	private SharedPreferences sharedPreferences;

	public SharedPreferencesSave(Context context) {
		sharedPreferences = context.getSharedPreferences("culturemap", Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sharedPreferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// apply updates the in-memory values at once and writes to disk in the background, so a
		// get right after the set already sees the new value.
		sharedPreferences.edit().putString(key, value).apply();
	}

	public int getInt(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		sharedPreferences.edit().putInt(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).apply();
	}

	/**
	 * 读取字符串列表，每次返回一个新的ArrayList，没有保存时为空列表
	 */
	public List<String> getItems(String key) {
		List<String> items = new ArrayList<String>();
		try {
			// A missing key reads as "[]" and gives an empty list; a stored value that is not JSON
			// array text is caught and also gives an empty list.
			JSONArray array = new JSONArray(sharedPreferences.getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				items.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	public void setItems(String key, List<String> items) {
		// For example the list a, b is stored as the text ["a","b"].
		sharedPreferences.edit().putString(key, new JSONArray(items).toString()).apply();
	}
}
