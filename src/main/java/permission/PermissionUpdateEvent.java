package permission;

/**
 * Makes the permission list screen read the permissions again.
 */
public class PermissionUpdateEvent {
}
