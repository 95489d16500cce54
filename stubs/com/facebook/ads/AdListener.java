/*
 * Stand-in for the Facebook Audience Network SDK's ad listener (see Ad).
 */
package com.facebook.ads;

public interface AdListener {

	void onError(Ad ad, AdError adError);

	void onAdLoaded(Ad ad);

	void onAdClicked(Ad ad);
}
