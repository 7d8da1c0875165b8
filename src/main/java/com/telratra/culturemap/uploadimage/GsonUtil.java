/*
 * Returns a new Gson with default settings on every call; nothing is shared.
 */
package com.telratra.culturemap.uploadimage;

import com.google.gson.Gson;

public class GsonUtil {

	public static Gson create() {
		return new Gson();
	}
}
