/*
 * Immutable data for one permission entry: an icon resource, a granted flag, its texts and its
 * PermissionType. It is Serializable so that it can travel as an intent extra, which works because
 * every field is a primitive, a String or an enum.
 */
package permission;

import java.io.Serializable;

import permissiontype.PermissionType;

/**
 * One permission as the detail screen shows it; passed to it as an intent extra.
 */
public class PermissionItem implements Serializable {
    private final int iconRes;
    private final boolean granted;
    private final String name;
    private final String title;
    private final String desc;
    private final String manageDesc;
    private final PermissionType type;

    public PermissionItem(int iconRes, boolean granted, String name, String title, String desc, String manageDesc, PermissionType type) {
        this.iconRes = iconRes;
        this.granted = granted;
        this.name = name;
        this.title = title;
        this.desc = desc;
        this.manageDesc = manageDesc;
        this.type = type;
    }

    public int getIconRes() {
        return iconRes;
    }

    public boolean isGranted() {
        return granted;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getManageDesc() {
        return manageDesc;
    }
}
