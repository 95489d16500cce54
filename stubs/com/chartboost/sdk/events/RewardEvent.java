/* Stand-in for the Chartboost SDK's RewardEvent (see ChartboostStandIn): it only marks the event. */
package com.chartboost.sdk.events;

public final class RewardEvent {
}
