/*
 * Stand-in for the umeng social share SDK's SnsPlatform, which no registry serves: one button of the
 * share board, with the word it shows.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
	public final String mShowWord;

	public SnsPlatform(String showWord) {
		mShowWord = showWord;
	}
}
