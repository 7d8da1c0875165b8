/*
 * Holds direct references to the views of the permission detail screen and fills them from a
 * PermissionItem. The constructor finds every view by id once, so root must be that screen's
 * inflated layout. t1 then copies the icon, name, title, description and management text into
 * those views. It can be called again to show another item.
 */
package com.telratra.culturemap.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.telratra.culturemap.R;
import com.telratra.culturemap.widget.CustomTitileView;

import permission.PermissionItem;

/**
 * The binding of activity_permission_detail, as the data-binding compiler makes it: its views, and
 * t1 binding the layout's variable, the permission shown.
 */
public class ActivityPermissionDetailBinding extends ViewDataBinding {
    /**
     * Looked up from custom_title_view; the public fields below are found the same way, each by
     * its own id.
     */
    public final CustomTitileView F;
    /** The row with the permission's icon and name. */
    public final LinearLayout G;
    /** The button to the system settings. */
    public final Button H;
    /** How to manage the permission, which also leads to the system settings. */
    public final TextView I;
    /** The title. */
    public final TextView J;
    /**
     * These three views are private, so only t1 changes them, while callers reach the other views
     * through the public fields.
     */
    private final ImageView icon;
    private final TextView name;
    private final TextView desc;

    public ActivityPermissionDetailBinding(View root) {
        F = root.findViewById(R.id.custom_title_view);
        G = root.findViewById(R.id.ll_permission);
        H = root.findViewById(R.id.btn_open_settings);
        I = root.findViewById(R.id.tv_manage_desc);
        J = root.findViewById(R.id.tv_permission_title);
        icon = root.findViewById(R.id.iv_permission_icon);
        name = root.findViewById(R.id.tv_permission_name);
        desc = root.findViewById(R.id.tv_permission_desc);
    }

    public void t1(PermissionItem permissionItem) {
        icon.setImageResource(permissionItem.getIconRes());
        name.setText(permissionItem.getName());
        J.setText(permissionItem.getTitle());
        desc.setText(permissionItem.getDesc());
        I.setText(permissionItem.getManageDesc());
    }
}
