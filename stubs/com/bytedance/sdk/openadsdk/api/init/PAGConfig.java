/* Stand-in for the Pangle SDK's start-up configuration (see PangleStandIn): the app id. */
package com.bytedance.sdk.openadsdk.api.init;

public final class PAGConfig {

	final String appId;

	public PAGConfig(String appId) {
		this.appId = appId;
	}
}
