/* Stand-in for the Chartboost SDK's log levels (see ChartboostStandIn). */
package com.chartboost.sdk;

public enum LoggingLevel {
	ALL, INTEGRATION
}
