/*
 * Stand-in for the InMobi SDK's facts about a loaded ad (see com.inmobi.sdk.InMobiSdk).
 */
package com.inmobi.ads;

public class AdMetaInfo {
}
