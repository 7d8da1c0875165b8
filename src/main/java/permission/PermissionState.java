/*
 * Mutable pair of flags for whether location and camera are granted; both read false until their
 * setters are called.
 */
package permission;

/**
 * Whether location and camera are granted, as the permission list screen shows them.
 */
public class PermissionState {
    private boolean locationGranted;
    private boolean cameraGranted;

    public boolean isLocationGranted() {
        return locationGranted;
    }

    public void setLocationGranted(boolean locationGranted) {
        this.locationGranted = locationGranted;
    }

    public boolean isCameraGranted() {
        return cameraGranted;
    }

    public void setCameraGranted(boolean cameraGranted) {
        this.cameraGranted = cameraGranted;
    }
}
