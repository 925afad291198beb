/*
 * Marker type; a ResourceHolder built from it counts balanced acquires and unblocks.
 */
package room;

public final class LockOwner {
}
