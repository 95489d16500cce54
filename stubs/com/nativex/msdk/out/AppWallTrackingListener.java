/*
 * Stand-in for the ad SDK's app-wall tracking listener (com.nativex.msdk, not in the tree): a type
 * handed to the wall view.
 */
package com.nativex.msdk.out;

public interface AppWallTrackingListener {
}
