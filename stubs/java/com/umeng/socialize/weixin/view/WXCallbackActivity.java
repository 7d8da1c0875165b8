/*
 * Stand-in for the umeng social share SDK's WeChat callback screen, which no registry serves: the
 * ShareAction stand-in shares through Android, so no platform answers here and it is a plain activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
