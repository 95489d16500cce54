package com.gi.adslibrary.mediation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity;
import com.gi.adslibrary.AdsLibBinding;
import com.gi.adslibrary.AdsManager;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Drives the custom events as AdMob mediation does, with the listeners it hands them. */
@RunWith(RobolectricTestRunner.class)
public class MediationEventsTest {

	private static final String FACEBOOK = "{\"placementid\": \"1234_5678\"}";
	private static final String FLYMOB = "{\"appid\": \"42\"}";
	private static final String HEYZAP = "{\"publisherId\": \"a1b2c3\"}";
	private static final String STARTAPP = "{\"developerid\": \"101\", \"appid\": \"202\"}";
	private static final String INMOBI = "{\"publisherid\": \"account1\", \"placementid\": \"1500000000\"}";

	private Activity activity;
	private final Host host = new Host();

	@Before
	public void startTheGame() {
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		AdsLibBinding.activity = activity;
		AdsManager.shareAdsManager().layoutAdsGroup = new LinearLayout(activity);
	}

	@Test
	public void bannersDeliverTheNetworksView() {
		banner(new FacebookMediationEvent(), FACEBOOK);
		banner(new HeyzapMediationEvent(), HEYZAP);
		banner(new StartAppMediationEvent(), STARTAPP);
		new InMobiMediationEvent().requestBannerAd(host, activity, "InMobi", INMOBI, com.google.ads.AdSize.BANNER, null, null);
		idle();
		assertEquals(List.of("loaded AdView", "loaded BannerAdView", "loaded Banner", "loaded InMobiBanner"), host.calls);
	}

	@Test
	public void bannerFailuresReachTheListener() {
		banner(new FacebookMediationEvent(), "{\"placementid\": \"none\"}");
		banner(new HeyzapMediationEvent(), "{\"publisherId\": \"\"}");
		banner(new StartAppMediationEvent(), STARTAPP.replace("202", "app"));
		new InMobiMediationEvent().requestBannerAd(host, activity, "InMobi", INMOBI.replace("1500000000", "0"), com.google.ads.AdSize.BANNER, null, null);
		idle();
		assertEquals(List.of("failed 1", "failed 3", "failed 1", "failed"), host.calls);
	}

	@Test
	public void interstitialsOpenAndClose() {
		interstitial(new FacebookMediationEvent(), FACEBOOK);
		interstitial(new FlymobEvent(), FLYMOB);
		interstitial(new HeyzapMediationEvent(), HEYZAP);
		interstitial(new StartAppMediationEvent(), STARTAPP);
		InMobiMediationEvent inMobi = new InMobiMediationEvent();
		inMobi.requestInterstitialAd(host, activity, "InMobi", INMOBI, null, null);
		idle();
		inMobi.showInterstitial();
		idle();
		List<String> each = List.of("loaded", "opened", "closed");
		List<String> all = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			all.addAll(each);
		}
		assertEquals(all, host.calls);
	}

	@Test
	public void aServerParameterThatCannotBeReadFailsTheRequest() {
		new FacebookMediationEvent().requestInterstitialAd(activity, host, "not json", null, null);
		new FlymobEvent().requestInterstitialAd(activity, host, "{\"appid\": \"x\"}", null, null);
		new HeyzapMediationEvent().requestBannerAd(activity, host, "{}", AdSize.BANNER, null, null);
		new StartAppMediationEvent().requestInterstitialAd(activity, host, null, null, null);
		new InMobiMediationEvent().requestBannerAd(host, activity, "InMobi", "not json", com.google.ads.AdSize.BANNER, null, null);
		new InMobiMediationEvent().requestInterstitialAd(host, activity, "InMobi", "", null, null);
		assertEquals(List.of("failed 1", "failed 1", "failed 1", "failed 1", "failed", "failed"), host.calls);
	}

	@Test
	public void theMediationManagerCleansEventsOnItsSecondLoadAfterThem() {
		AdmobMediationAdManager manager = AdmobMediationAdManager.getInstance();
		new InMobiMediationEvent() {
			@Override
			public boolean cleanAds() {
				host.calls.add("cleaned");
				return true;
			}
		};
		for (int load = 0; load < 3; load++) {
			manager.getMediationListenerBanner(false).onAdLoaded();
		}
		assertEquals(List.of("cleaned"), host.calls);
	}

	private void banner(CustomEventBanner event, String serverParameter) {
		event.requestBannerAd(activity, host, serverParameter, AdSize.BANNER, null, null);
		idle();
	}

	private void interstitial(CustomEventInterstitial event, String serverParameter) {
		event.requestInterstitialAd(activity, host, serverParameter, null, null);
		idle();
		event.showInterstitial();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The listeners that AdMob mediation hands to the events of both its APIs, recording the calls. */
	private static class Host implements CustomEventBannerListener, CustomEventInterstitialListener,
			com.google.ads.mediation.customevent.CustomEventBannerListener,
			com.google.ads.mediation.customevent.CustomEventInterstitialListener {

		final List<String> calls = new ArrayList<>();

		public void onAdLoaded(View view) {
			calls.add("loaded " + view.getClass().getSimpleName());
		}

		public void onAdLoaded() {
			calls.add("loaded");
		}

		public void onAdFailedToLoad(int errorCode) {
			calls.add("failed " + errorCode);
		}

		public void onAdOpened() {
			calls.add("opened");
		}

		public void onAdClosed() {
			calls.add("closed");
		}

		public void onAdClicked() {
			calls.add("clicked");
		}

		public void onAdLeftApplication() {
			calls.add("left");
		}

		public void onReceivedAd(View view) {
			onAdLoaded(view);
		}

		public void onReceivedAd() {
			onAdLoaded();
		}

		public void onFailedToReceiveAd() {
			calls.add("failed");
		}

		public void onPresentScreen() {
			onAdOpened();
		}

		public void onDismissScreen() {
			onAdClosed();
		}

		public void onClick() {
			onAdClicked();
		}

		public void onLeaveApplication() {
			onAdLeftApplication();
		}
	}
}
