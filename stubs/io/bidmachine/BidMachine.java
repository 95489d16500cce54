/* Stand-in for the BidMachine SDK's entry point (see BidMachineStandIn): start-up for a seller's source id. */
package io.bidmachine;

import android.content.Context;

public final class BidMachine {

	private static volatile boolean initialized;

	private BidMachine() {
	}

	public static void initialize(Context context, String sourceId, final InitializationCallback callback) {
		BidMachineStandIn.record("initialize " + sourceId);
		BidMachineStandIn.main().post(() -> {
			initialized = true;
			callback.onInitialized();
		});
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
