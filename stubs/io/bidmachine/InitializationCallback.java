/* Stand-in for the BidMachine SDK's start-up callback (see BidMachineStandIn). */
package io.bidmachine;

public interface InitializationCallback {
	void onInitialized();
}
