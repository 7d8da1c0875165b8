/*
 * Stand-in for the umeng social share SDK's UMImage, which no registry serves: a share's thumbnail,
 * given by its address. The text share of the ShareAction stand-in carries no thumbnail.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public UMImage(Context context, String imageUrl) {
	}
}
