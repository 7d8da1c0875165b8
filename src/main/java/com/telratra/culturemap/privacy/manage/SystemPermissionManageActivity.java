/*
 * Shows whether the location and camera permissions are granted, and opens a detail screen for
 * either one. onCreate inflates the layout with data binding and reads both permissions into
 * permissionState through refreshPermissions. It then registers for event bus events and sets the
 * click listeners. A PermissionUpdateEvent rereads both permissions and rebinds the views. A
 * PermissionClosedEvent finishes this screen; the detail screen posts it when it opens the system
 * settings. The registration made in bindClickListeners is undone in onDestroy.
 */
package com.telratra.culturemap.privacy.manage;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.databinding.DataBindingUtil;

import com.telratra.culturemap.R;
import com.telratra.culturemap.culturemap.tools.PermissionUtils;
import com.telratra.culturemap.databinding.ActivitySystemPermissionBinding;
import com.telratra.culturemap.helper.EventBusHelper;
import com.telratra.culturemap.mvc.controller.BaseActivity;
import com.telratra.culturemap.privacy.manage.detail.PermissionDetailActivity;

import permission.PermissionClosedEvent;
import permission.PermissionItem;
import permission.PermissionState;
import permission.PermissionUpdateEvent;
import permissiontype.PermissionType;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SystemPermissionManageActivity extends BaseActivity {
    private ActivitySystemPermissionBinding binding;
    /**
     * Created once in the constructor and updated in place by refreshPermissions, so the object
     * handed to the binding in onCreate stays the one that changes.
     */
    private final PermissionState permissionState;

    public SystemPermissionManageActivity() {
        permissionState = new PermissionState();
    }

    /**
     * Each of the two views takes both its text and its selected state from the same flag, so the
     * two never disagree. The method runs again on every refresh.
     */
    private void bindPermissionViews() {
        binding.J.setText(permissionText(permissionState.isLocationGranted()));
        binding.I.setText(permissionText(permissionState.isCameraGranted()));
        binding.J.setSelected(permissionState.isLocationGranted());
        binding.I.setSelected(permissionState.isCameraGranted());
        binding.F.showLeftButton(this::onBackClicked);
    }

    /**
     * A granted permission maps to txt_ask and a denied one to txt_not_ask.
     */
    private String permissionText(boolean granted) {
        return getString(granted ? R.string.txt_ask : R.string.txt_not_ask);
    }

    private void bindClickListeners() {
        // Paired with the unregister call in onDestroy. It has to happen before any event can
        // reach the two subscriber methods.
        EventBusHelper.register(this);
        binding.G.setOnClickListener(this::onPermissionItemClicked);
        binding.H.setOnClickListener(this::onPermissionItemClicked);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Both item views share this listener and are told apart by id; any other id does nothing. The
     * granted flag is read at click time, so the detail screen shows the current state.
     */
    private void onPermissionItemClicked(View view) {
        int id = view.getId();
        if (id == R.id.ll_location) {
            PermissionDetailActivity.start(new PermissionItem(
                    R.mipmap.icon_permission_location,
                    permissionState.isLocationGranted(),
                    getString(R.string.txt_permission_location),
                    getString(R.string.txt_permission_location_title),
                    getString(R.string.txt_permission_location_desc),
                    getString(R.string.txt_manage_permission_location_desc),
                    PermissionType.LOCATION));
        } else if (id == R.id.ll_camera) {
            PermissionDetailActivity.start(new PermissionItem(
                    R.mipmap.icon_permission_camera,
                    permissionState.isCameraGranted(),
                    getString(R.string.txt_permission_camera),
                    getString(R.string.txt_permission_camera_title),
                    getString(R.string.txt_permission_camera_desc),
                    getString(R.string.txt_manage_permission_camera_desc),
                    PermissionType.CAMERA));
        }
    }

    private void openAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + getPackageName());
        intent.setData(uri);
        startActivity(intent);
        finish();
    }

    /**
     * The flags are set before the views are rebound, so the views never show stale values.
     */
    private void refreshPermissions() {
        permissionState.setLocationGranted(PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION));
        permissionState.setCameraGranted(PermissionUtils.hasPermission(this, Manifest.permission.CAMERA));
        bindPermissionViews();
    }

    /**
     * Runs on the main thread because it finishes the activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void killSelf(PermissionClosedEvent closeEvent) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_system_permission);
        // Reads the permissions and fills the views before event registration, so the first
        // display does not depend on an event arriving.
        refreshPermissions();
        bindClickListeners();
        binding.t1(permissionState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusHelper.unregister(this);
    }

    /**
     * Every PermissionUpdateEvent rereads both permissions rather than trusting the event's
     * contents.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateUI(PermissionUpdateEvent permissionUpdateEvent) {
        refreshPermissions();
    }
}
