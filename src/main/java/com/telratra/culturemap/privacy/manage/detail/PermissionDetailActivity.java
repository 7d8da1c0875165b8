/*
 * Shows one PermissionItem passed in the intent and leads to the system app-settings page. start()
 * builds the intent from the activity that CultureMapApplication reports as current, and does
 * nothing when there is none. onCreate sets the click listeners before loading the item, so the
 * back button works even when the extra is missing. Both action views open app settings, post
 * PermissionClosedEvent so the list screen closes as well, then finish this screen.
 */
package com.telratra.culturemap.privacy.manage.detail;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.telratra.culturemap.CultureMapApplication;
import com.telratra.culturemap.R;
import com.telratra.culturemap.databinding.ActivityPermissionDetailBinding;
import com.telratra.culturemap.helper.EventBusHelper;
import com.telratra.culturemap.mvc.controller.BaseActivity;

import permission.PermissionClosedEvent;
import permission.PermissionItem;

public class PermissionDetailActivity extends BaseActivity {
    /**
     * Key shared by start, which writes the item, and loadPermissionFromIntent, which reads it.
     */
    private static final String EXTRA_PERMISSION_DETAIL = "permission_detail";
    private ActivityPermissionDetailBinding binding;
    private PermissionItem permissionItem;

    private void loadPermissionFromIntent() {
        if (getIntent() == null) {
            return;
        }
        // Read back as a Serializable, matching the putExtra overload used in start.
        permissionItem = (PermissionItem) getIntent().getSerializableExtra(EXTRA_PERMISSION_DETAIL);
        // With no item the screen stays without data, but the listeners set earlier still work.
        if (permissionItem == null) {
            return;
        }
        binding.t1(permissionItem);
        bindPermissionTitle(permissionItem.isGranted());
    }

    private void bindPermissionTitle(boolean granted) {
        // The title is shown as it is when granted, and with a fixed prefix otherwise.
        binding.J.setText(granted ? permissionItem.getTitle() : "未" + permissionItem.getTitle());
    }

    private void bindClickListeners() {
        binding.H.setOnClickListener(this::onActionClicked);
        binding.I.setOnClickListener(this::onActionClicked);
        binding.F.showLeftButton(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onActionClicked(View view) {
        openAppSettings();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_permission_detail);
        bindClickListeners();
        loadPermissionFromIntent();
    }

    private void openAppSettings() {
        try {
            //跳转到应用设置界面
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
            // Posted only after startActivity returns. If starting settings throws, the post and
            // the finish are skipped and both screens stay open.
            EventBusHelper.post(new PermissionClosedEvent());
            finish();
        } catch (Exception ise) {
        }
    }

    /**
     * Static, so a caller needs no Context of its own. The intent is started from the current
     * activity.
     */
    public static void start(PermissionItem permissionItem) {
        Activity activity = CultureMapApplication.getCurrentActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PermissionDetailActivity.class);
        intent.putExtra(PermissionDetailActivity.EXTRA_PERMISSION_DETAIL, permissionItem);
        activity.startActivity(intent);
    }
}
