/*
 * Holds an event's place cover, id and name. It offers setters only, so callers fill it field by
 * field and nothing here reads the values back.
 */
package com.telratra.culturemap.model;

/**
 * 活动的首个场所，由列表页从 items[].places 解析
 * */
public class EventPlace {
	private String coverUrl;
	private String id;
	private String placeName;

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
}
