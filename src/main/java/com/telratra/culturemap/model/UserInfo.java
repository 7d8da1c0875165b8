package com.telratra.culturemap.model;

/**
 * 个人中心显示的用户资料
 * */
public class UserInfo {
	private String score;
	private String sex;
	private String phone;
	private String avatar;
	private String nick;
	private String name;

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

	public void setName(String name) {
		this.name = name;
	}
}
