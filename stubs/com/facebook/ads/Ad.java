/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads): only the members that the
 * app's code calls. An ad loads on the main looper and then calls its listener: it fills when its
 * placement id has the form <digits>_<digits> and fails with an AdError otherwise. A banner is a
 * solid coloured view; a loaded interstitial, once shown, is displayed and then dismissed.
 */
package com.facebook.ads;

public interface Ad {
}
