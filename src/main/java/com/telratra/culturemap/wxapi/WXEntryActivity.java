/*
 * Declares no members; all behavior comes from the inherited Umeng WeChat callback activity.
 */
package com.telratra.culturemap.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
