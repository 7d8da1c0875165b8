/*
 * Holds the profile fields that User also uses, kept protected so User's storage code reads and
 * writes them directly. Every field starts as an empty string, so getters return "" rather than
 * null until a setter passes null. Only score, nick and phone have getters.
 */
package com.telratra.culturemap.model;

/**
 * 个人中心显示的用户资料，User 另加 token
 * */
public class UserInfo {
	protected String score = "";
	protected String sex = "";
	protected String phone = "";
	protected String avatar = "";
	protected String nick = "";
	protected String name = "";

	public void setScore(String score) {
		this.score = score;
	}

	public String getScore() {
		return score;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNick() {
		return nick;
	}

	public String getPhone() {
		return phone;
	}

	public void setName(String name) {
		this.name = name;
	}
}
