/*
 * Keeps one current user in a static field and mirrors it to SharedPreferences under seven keys.
 * getCurrentUser loads from storage on first use, setCurrentUser replaces the cached user and
 * writes all seven keys, and getCurrentUserFromSharePreference forces a reload. Login state
 * depends only on whether the token is non-empty.
 */
package com.telratra.culturemap.model;

import android.text.TextUtils;

import com.telratra.culturemap.CultureMapApplication;

/**
 * 当前登录用户，七个字段以各自的名字存于应用的 SharedPreferences
 * */
public class User extends UserInfo {
	/**
	 * Shared across the process. It is null until the first load and is then replaced by each set
	 * or reload.
	 */
	private static User currentUser;

	/**
	 * Starts empty, so a new User() counts as logged out.
	 */
	private String token = "";

	/**
	 * 当前用户，未加载时从 SharedPreferences 读取，不为 null
	 * */
	public static User getCurrentUser() {
		// This branch runs only on the first call, so afterwards the value is never null.
		if (currentUser == null) {
			getCurrentUserFromSharePreference();
		}
		return currentUser;
	}

	/**
	 * 设为当前用户并保存；保存 new User() 即退出登录
	 * */
	public static void setCurrentUser(User user) {
		// The cache is updated first and then every key is overwritten. Saving new User()
		// therefore writes empty strings everywhere, including the token.
		currentUser = user;
		CultureMapApplication app = CultureMapApplication.getInstance();
		app.sharedPreferencesSave.setString("score", user.score);
		app.sharedPreferencesSave.setString("sex", user.sex);
		app.sharedPreferencesSave.setString("phone", user.phone);
		app.sharedPreferencesSave.setString("avatar", user.avatar);
		app.sharedPreferencesSave.setString("nick", user.nick);
		app.sharedPreferencesSave.setString("token", user.token);
		app.sharedPreferencesSave.setString("name", user.name);
	}

	/**
	 * 从 SharedPreferences 重新读取当前用户
	 * */
	public static void getCurrentUserFromSharePreference() {
		CultureMapApplication app = CultureMapApplication.getInstance();
		User user = new User();
		// Missing keys read as empty strings, so a fresh install yields a user with an empty
		// token.
		user.score = app.sharedPreferencesSave.getString("score", "");
		user.sex = app.sharedPreferencesSave.getString("sex", "");
		user.phone = app.sharedPreferencesSave.getString("phone", "");
		user.avatar = app.sharedPreferencesSave.getString("avatar", "");
		user.nick = app.sharedPreferencesSave.getString("nick", "");
		user.token = app.sharedPreferencesSave.getString("token", "");
		user.name = app.sharedPreferencesSave.getString("name", "");
		// Assigned once all fields are read. It replaces the cached object, so references taken
		// earlier keep the old values.
		currentUser = user;
	}

	/**
	 * 有 token 即已登录
	 * */
	public static boolean isLogin() {
		// TextUtils.isEmpty treats null and empty alike. This call may trigger a load from
		// storage.
		return !TextUtils.isEmpty(getCurrentUser().getToken());
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
