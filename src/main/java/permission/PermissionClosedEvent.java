package permission;

/**
 * Posted by the permission detail screen when it opens the system settings, so that the list
 * screen closes too.
 */
public class PermissionClosedEvent {
}
