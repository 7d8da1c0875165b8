/*
 * Keeps form parameters in insertion order; add replaces the value of a repeated key.
 */
package com.telratra.culturemap.http;

import java.util.LinkedHashMap;

/**
 * POST表单参数
 */
public class HttpParams extends LinkedHashMap<String, String> {

	public void add(String key, String value) {
		put(key, value);
	}
}
