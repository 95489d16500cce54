/* Stand-in for the Chartboost SDK's CacheEvent (see ChartboostStandIn): it only marks the event. */
package com.chartboost.sdk.events;

public final class CacheEvent {
}
