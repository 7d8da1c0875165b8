/*
 * Holds the credit earned for a comment and for a recommended comment. Both are kept as strings
 * exactly as set, with no parsing or checks.
 */
package com.telratra.culturemap.model;

/**
 * 积分获取说明：评论与优质评论所得积分
 * */
public class CreditRecordInfo {
	private String commentScore;
	private String recommendCommentScore;

	public void setCommentScore(String commentScore) {
		this.commentScore = commentScore;
	}

	public String getCommentScore() {
		return commentScore;
	}

	public void setRecommendCommentScore(String recommendCommentScore) {
		this.recommendCommentScore = recommendCommentScore;
	}

	public String getRecommendCommentScore() {
		return recommendCommentScore;
	}
}
