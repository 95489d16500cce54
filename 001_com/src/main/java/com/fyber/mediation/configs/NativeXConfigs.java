/*
 * Source-retained annotation mapping the "Nativex" network to three string config keys (app id,
 * interstitial and rewarded video placement ids), each defaulting to empty and matching
 * NativeXAdapter's key constants.
 */
package com.fyber.mediation.configs;

import com.fyber.mediation.annotations.ConfigKey;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@ConfigKey(name = "Nativex")
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface NativeXConfigs {
    @ConfigKey(name = "FYBNativeXAppID")
    String appId() default "";

    @ConfigKey(name = "FYBNativeXInterstitialID")
    String interstitialPlacementId() default "";

    @ConfigKey(name = "FYBNativeXRewardedVideoID")
    String rewardedVideoPlacementId() default "";
}
