/*
 * Stand-in for the StartApp SDK's ad (see StartAppSDK).
 */
package com.startapp.android.publish.adsCommon;

public abstract class Ad {
}
