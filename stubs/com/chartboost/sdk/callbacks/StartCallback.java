/* Stand-in for the Chartboost SDK's start callback (see ChartboostStandIn): a null error is a start. */
package com.chartboost.sdk.callbacks;

import com.chartboost.sdk.events.StartError;

public interface StartCallback {
	void onStartCompleted(StartError error);
}
