/* Stand-in for the Chartboost SDK's click error (see ChartboostStandIn); the stand-in's clicks never fail. */
package com.chartboost.sdk.events;

public final class ClickError {
}
