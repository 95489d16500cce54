/* Stand-in for the Mintegral SDK's init listener (see com.mbridge.msdk.MBridgeStandIn). */
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
	void onInitSuccess();

	void onInitFail(String error);
}
