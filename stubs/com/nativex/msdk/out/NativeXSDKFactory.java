/*
 * Stand-in for the ad SDK's factory (com.nativex.msdk, not in the tree): hands out the one SDK
 * instance.
 */
package com.nativex.msdk.out;

import com.nativex.msdk.config.system.NativeXSDKImpl;

public class NativeXSDKFactory {

	private static final NativeXSDKImpl SDK = new NativeXSDKImpl();

	public static NativeXSDKImpl getNativeXSDK() {
		return SDK;
	}
}
