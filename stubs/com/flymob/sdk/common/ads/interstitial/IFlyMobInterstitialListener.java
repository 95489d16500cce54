/*
 * Stand-in for the FlyMob SDK's interstitial listener (see FlyMobInterstitial).
 */
package com.flymob.sdk.common.ads.interstitial;

import com.flymob.sdk.common.ads.FailResponse;

public interface IFlyMobInterstitialListener {

	void loaded(FlyMobInterstitial interstitial);

	void failed(FlyMobInterstitial interstitial, FailResponse response);

	void shown(FlyMobInterstitial interstitial);

	void clicked(FlyMobInterstitial interstitial);

	void expired(FlyMobInterstitial interstitial);

	void closed(FlyMobInterstitial interstitial);
}
