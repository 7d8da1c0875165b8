/*
 * Stand-in for the umeng social share SDK's SHARE_MEDIA, which no registry serves: the platforms the
 * share board offers, each with the word the board shows for it.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
	/**
	 * Only six of the SDK's many platforms.
	 */
	SINA("新浪微博"), QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈"), WEIXIN_FAVORITE("微信收藏");

	private final String showWord;

	SHARE_MEDIA(String showWord) {
		this.showWord = showWord;
	}

	public SnsPlatform toSnsPlatform() {
		return new SnsPlatform(showWord);
	}
}
