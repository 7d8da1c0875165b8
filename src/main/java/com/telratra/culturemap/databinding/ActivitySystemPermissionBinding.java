/*
 * Holds the views of the system permission screen: the title, the camera and location rows, and
 * their state labels. The constructor looks each view up by id from the given root. t1 marks each
 * label selected when its permission is granted, so calling it again after a permission changes
 * refreshes both labels.
 */
package com.telratra.culturemap.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.telratra.culturemap.R;
import com.telratra.culturemap.widget.CustomTitileView;

import permission.PermissionState;

/**
 * The binding of activity_system_permission, as the data-binding compiler makes it: its views, and
 * t1 binding the layout's variable, the permission state.
 */
public class ActivitySystemPermissionBinding extends ViewDataBinding {
    public final CustomTitileView F;
    /** The camera row, R.id.ll_camera. */
    public final LinearLayout G;
    /** The location row, R.id.ll_location. */
    public final LinearLayout H;
    /** The camera state. */
    public final TextView I;
    /** The location state. */
    public final TextView J;

    public ActivitySystemPermissionBinding(View root) {
        F = root.findViewById(R.id.custom_title_view);
        G = root.findViewById(R.id.ll_camera);
        H = root.findViewById(R.id.ll_location);
        I = root.findViewById(R.id.tv_camera_state);
        J = root.findViewById(R.id.tv_location_state);
    }

    /**
     * A state is shown selected while its permission is granted.
     */
    public void t1(PermissionState permissionState) {
        // setSelected changes no text, so any visible difference comes from drawables or colours
        // keyed to the selected state.
        I.setSelected(permissionState.isCameraGranted());
        J.setSelected(permissionState.isLocationGranted());
    }
}
