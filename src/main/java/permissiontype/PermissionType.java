/*
 * The two permission kinds, location and camera, that PermissionItem records.
 */
package permissiontype;

public enum PermissionType {
    LOCATION, CAMERA
}
