/*
 * Privacy settings screen that tints the status bar yellow, gives the title bar a back button that
 * finishes the activity, and makes the system-permission row start SystemPermissionManageActivity.
 * All wiring happens in initView, which sets the layout first so that the later findViewById calls
 * can find the title view and the row.
 */
package com.telratra.culturemap.privacy;

import android.content.Intent;
import android.view.View;

import com.telratra.culturemap.R;
import com.telratra.culturemap.mvc.controller.BaseActivity;
import com.telratra.culturemap.privacy.manage.SystemPermissionManageActivity;
import com.telratra.culturemap.util.Util;
import com.telratra.culturemap.widget.CustomTitileView;
import com.telratra.culturemap.widget.SystemBarTintManager;

/**
 * 隐私设置：其中一行进入系统权限管理
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    public void initView() {
        setContentView(R.layout.activity_privacy);
        Util.systemBarTint(new SystemBarTintManager(this), R.color.navi_yellow);
        ((CustomTitileView) findViewById(R.id.custom_title_view)).showLeftButton(this::onBackClicked);
        findViewById(R.id.ll_system_permission).setOnClickListener(this::openSystemPermission);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void openSystemPermission(View view) {
        startActivity(new Intent(this, SystemPermissionManageActivity.class));
    }
}
