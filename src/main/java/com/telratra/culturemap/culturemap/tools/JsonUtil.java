/*
 * Parses a JSON string into the given class, using a new Gson on each call.
 */
package com.telratra.culturemap.culturemap.tools;

import com.google.gson.Gson;

public class JsonUtil {

	public static <T> T fromJson(String json, Class<T> clazz) {
		return new Gson().fromJson(json, clazz);
	}
}
