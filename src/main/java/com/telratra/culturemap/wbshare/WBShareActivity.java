/*
 * Declares no members; all behavior comes from the inherited Umeng Weibo share callback activity.
 */
package com.telratra.culturemap.wbshare;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
