/*
 * Stand-in for the ad SDK's base of its public handlers (com.nativex.msdk, not in the tree): keeps
 * the handler's params.
 */
package com.nativex.msdk.out;

import android.content.Context;

import java.util.Map;

public abstract class MvCommonHandler {

	protected Map<String, Object> params;

	public MvCommonHandler(Map<String, Object> params, Context context) {
		this.params = params;
	}

	public abstract boolean load();

	public abstract void release();
}
