/*
 * Stand-in for the AdMob network's mediation adapter class, which the ads library names only to
 * address the extras of its ad requests.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
