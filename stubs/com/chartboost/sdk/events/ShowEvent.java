/* Stand-in for the Chartboost SDK's ShowEvent (see ChartboostStandIn): it only marks the event. */
package com.chartboost.sdk.events;

public final class ShowEvent {
}
