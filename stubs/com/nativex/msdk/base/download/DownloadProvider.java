/*
 * Stand-in for the ad SDK's download provider (com.nativex.msdk, not in the tree): the provider
 * that the plugin manager hosts; it has nothing to download here.
 */
package com.nativex.msdk.base.download;

public class DownloadProvider {
}
