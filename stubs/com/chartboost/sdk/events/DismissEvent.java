/* Stand-in for the Chartboost SDK's DismissEvent (see ChartboostStandIn): it only marks the event. */
package com.chartboost.sdk.events;

public final class DismissEvent {
}
