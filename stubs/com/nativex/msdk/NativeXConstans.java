/*
 * Stand-in for the ad SDK's constants (com.nativex.msdk, not in the tree): only the app-wall setting
 * that the wall screen reads.
 */
package com.nativex.msdk;

public class NativeXConstans {

	/** Whether the app wall shows above the lock screen. */
	public static boolean APPWALL_IS_SHOW_WHEN_SCREEN_LOCK = false;
}
