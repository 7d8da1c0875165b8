/*
 * Holds one activity message as Gson fills it, with field names used as the JSON keys, message_id
 * included. getActiveMessageList uses a TypeToken so the list elements become ActiveMessage
 * objects.
 */
package com.telratra.culturemap.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * 活动消息，由 message 的 retData.messages 解析
 * */
public class ActiveMessage {
	private String message_id;
	// 0 为未读
	private int isRead;
	private String content;
	private String time;

	public static ArrayList<ActiveMessage> getActiveMessageList(String json) {
		return new Gson().fromJson(json, new TypeToken<ArrayList<ActiveMessage>>(){}.getType());
	}

	public String getMessage_id() {
		return message_id;
	}

	public int getIsRead() {
		return isRead;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
