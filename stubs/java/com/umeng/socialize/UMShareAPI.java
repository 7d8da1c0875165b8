/*
 * Stand-in for the umeng social share SDK's UMShareAPI, which no registry serves. The ShareAction
 * stand-in opens no platform screen of its own, so there is no platform result to hand on.
 */
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
	private static final UMShareAPI INSTANCE = new UMShareAPI();

	public static UMShareAPI get(Context context) {
		// Context ignored here; the SDK initialises with it.
		return INSTANCE;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
