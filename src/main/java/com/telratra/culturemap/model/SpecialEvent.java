/*
 * A special event whose values are set one by one through setters rather than by Gson. Every value
 * is a String, including counts, ids and times, so any numeric or time comparison must parse it
 * first. Only some fields can be read back: place ids, the sign-up start and end, max sign-up,
 * total views and the fit config id have setters but no getters. The underscore names place_ids
 * and activeFitConfig_id stand as they are in the setter names, so callers must use those exact
 * spellings.
 */
package com.telratra.culturemap.model;

/**
 * 专题活动，由列表页逐个字段解析 active/list 的 retData.items
 * */
public class SpecialEvent {
	private String place_ids;
	private String needScores;
	/**
	 * Kept as the raw string that was set. Callers compare its text rather than a boolean.
	 */
	private String hadSignUp;
	private String minSignUpStartTime;
	private String maxSignUpEndTime;
	private String minStartTime;
	private String maxEndTime;
	private String title;
	private String address;
	private String maxSignUp;
	private String totalViews;
	private String institution;
	private String activeFitConfig_id;
	private String activeId;
	private String fitSection;

	public void setPlace_ids(String place_ids) {
		this.place_ids = place_ids;
	}

	public void setNeedScores(String needScores) {
		this.needScores = needScores;
	}

	/**
	 * Returned exactly as set, so this may be null when the setter was never called.
	 */
	public String getNeedScores() {
		return needScores;
	}

	public void setHadSignUp(String hadSignUp) {
		this.hadSignUp = hadSignUp;
	}

	public String getHadSignUp() {
		return hadSignUp;
	}

	public void setMinSignUpStartTime(String minSignUpStartTime) {
		this.minSignUpStartTime = minSignUpStartTime;
	}

	public void setMaxSignUpEndTime(String maxSignUpEndTime) {
		this.maxSignUpEndTime = maxSignUpEndTime;
	}

	public void setMinStartTime(String minStartTime) {
		this.minStartTime = minStartTime;
	}

	/**
	 * Raw string. Nothing here parses or validates the time format.
	 */
	public String getMinStartTime() {
		return minStartTime;
	}

	public void setMaxEndTime(String maxEndTime) {
		this.maxEndTime = maxEndTime;
	}

	public String getMaxEndTime() {
		return maxEndTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setMaxSignUp(String maxSignUp) {
		this.maxSignUp = maxSignUp;
	}

	public void setTotalViews(String totalViews) {
		this.totalViews = totalViews;
	}

	public void setInstitution(String institution) {
		this.institution = institution;
	}

	public String getInstitution() {
		return institution;
	}

	public void setActiveFitConfig_id(String activeFitConfig_id) {
		this.activeFitConfig_id = activeFitConfig_id;
	}

	public void setActiveId(String activeId) {
		this.activeId = activeId;
	}

	public String getActiveId() {
		return activeId;
	}

	public void setFitSection(String fitSection) {
		this.fitSection = fitSection;
	}

	/**
	 * Returned as set and null until setFitSection runs.
	 */
	public String getFitSection() {
		return fitSection;
	}
}
