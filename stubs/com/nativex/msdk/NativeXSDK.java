/*
 * Stand-in for the ad SDK's main interface (com.nativex.msdk, not in the tree): the plugin's load
 * states.
 */
package com.nativex.msdk;

public interface NativeXSDK {

	enum PLUGIN_LOAD_STATUS {
		INITIAL, COMPLETED
	}
}
