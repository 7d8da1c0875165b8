/*
 * Stand-in for the umeng social share SDK's ShareAction, which no registry serves (a share service is
 * not rebuilt). open() shows a board of the display list and hands the picked platform to the board
 * listener. share() sends the title, text and link through Android's share sheet (ACTION_SEND) and
 * hands the result to the share listener: onResult once the sheet is started, onError if it cannot be.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
	private final Activity activity;
	private SHARE_MEDIA[] displayList;
	private ShareBoardlistener boardListener;
	private String title, text, targetUrl;
	private SHARE_MEDIA platform;
	private UMShareListener callback;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setDisplayList(SHARE_MEDIA... list) {
		displayList = list;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		boardListener = listener;
		return this;
	}

	public void open() {
		String[] words = new String[displayList.length];
		for (int i = 0; i < words.length; i++) {
			words[i] = displayList[i].toSnsPlatform().mShowWord;
		}
		new AlertDialog.Builder(activity).setTitle("分享到").setItems(words, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				boardListener.onclick(displayList[which].toSnsPlatform(), displayList[which]);
			}
		}).show();
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	/** A text share carries no thumbnail. */
	public ShareAction withMedia(UMImage image) {
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener callback) {
		this.callback = callback;
		return this;
	}

	public void share() {
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, title);
		send.putExtra(Intent.EXTRA_TEXT, text + "\n" + targetUrl);
		try {
			activity.startActivity(Intent.createChooser(send, platform.toSnsPlatform().mShowWord));
		} catch (RuntimeException e) {
			callback.onError(platform, e);
			return;
		}
		// Unlike the SDK, which reports a share the user backs out of through onCancel, this stub
		// never calls onCancel, so leaving the chooser still ends in onResult.
		callback.onResult(platform);
	}
}
