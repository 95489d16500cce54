/* Stand-in for the Chartboost Mediation SDK's targeting keywords of a load (see HeliumStandIn): none are sent. */
package com.chartboost.heliumsdk.domain;

public class Keywords {
}
