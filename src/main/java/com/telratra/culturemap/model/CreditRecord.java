/*
 * A plain holder for one credit list row. Every value, scores and dates included, is kept as a
 * string, so no parsing or formatting happens here.
 */
package com.telratra.culturemap.model;

/**
 * 积分记录列表的一行：总积分头、月份、记录或底部，未设的字段为 null
 * */
public class CreditRecord {
	private String totalScore;
	/**
	 * A nested info object; the class never derives it from the string fields, or the string
	 * fields from it.
	 */
	private CreditRecordInfo creditRecordInfo;
	private String month;
	private String datetime;
	private String title;
	private String score;

	public void setTotalScore(String totalScore) {
		this.totalScore = totalScore;
	}

	public String getTotalScore() {
		return totalScore;
	}

	public void setCreditRecordInfo(CreditRecordInfo creditRecordInfo) {
		this.creditRecordInfo = creditRecordInfo;
	}

	public CreditRecordInfo getCreditRecordInfo() {
		return creditRecordInfo;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getMonth() {
		return month;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore() {
		return score;
	}
}
