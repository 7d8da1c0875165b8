/*
 * Endpoint addresses on one host for resource search conditions, resource lists, audio detail, and
 * adding or cancelling a like, kept as string constants.
 */
package com.telratra.culturemap.util;

public class ApiConstants {

	public static final String RESOURCE_FILTER_URL = "https://app.example/resource/searchCondition";

	public static final String RESOURCE_LIST_URL = "https://app.example/resource/list";

	public static final String AUDIO_INFO_URL = "https://app.example/audio/detail";

	public static final String LIKE_URL = "https://app.example/like/add";

	public static final String CANCEL_LIKE_URL = "https://app.example/like/cancel";
}
