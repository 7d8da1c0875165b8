/*
 * Stand-in for the umeng social share SDK's Weibo callback screen, which no registry serves: the
 * ShareAction stand-in shares through Android, so no platform answers here and it is a plain activity.
 */
package com.umeng.socialize.media;

import android.app.Activity;

public class WBShareCallBackActivity extends Activity {
}
