package com.gi.adslibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity;
import com.gi.adslibrary.data.banner.DefaultBannerConfig;
import com.gi.adslibrary.manager.ChartBoostAdManager;
import com.gi.adslibrary.parser.AdsParser;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class AdsLibBindingTest {

	private UnityPlayerNativeActivity activity;

	@Before
	public void startTheGameWithItsConfig() throws Exception {
		ConfigHost.serve(ConfigHost.PACKAGE + ".json", ConfigHost.gameConfig());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		AdsManager.adsManager = null;
		AdsLibBinding.loadAdsConfigCustom(ConfigHost.gameConfig());
		UnityPlayer.sentMessages.clear();
	}

	@Test
	public void loadsTheConfigFromTheServerAndTellsTheEngine() throws Exception {
		AdsParser.shareAdsParser().setPublishersConfigMap(new HashMap<>());
		AdsLibBinding.loadAdsConfig(activity, "Ads");
		idle();
		assertEquals(3, AdsParser.shareAdsParser().getPublishersConfigMap().size());

		ConfigHost.serve(ConfigHost.PACKAGE + ".json", "{ not json");
		AdsLibBinding.loadAdsConfig(activity, "Ads");
		idle();
		ConfigHost.serve(ConfigHost.PACKAGE + ".json", null);
		AdsLibBinding.loadAdsConfig(activity, "Ads");
		idle();
		assertEquals(List.of("OnInitSucceeded", "OnInitFailed", "OnInitFailed"), messages(false));

		ConfigHost.serve(ConfigHost.PACKAGE + ".json", ConfigHost.gameConfig());
		AdsParser.shareAdsParser().setPublishersConfigMap(new HashMap<>());
		AdsManager.shareAdsManager().loadConfig(activity, false);
		assertEquals(3, AdsParser.shareAdsParser().getPublishersConfigMap().size());
	}

	@Test
	public void servesTheBannerOverTheGameAndStopsItAndNoneOffline() {
		AdsLibBinding.startServingBanner(activity);
		idle();
		LinearLayout container = activity.findViewById(R.id.layoutAdsGroup);
		assertEquals(View.VISIBLE, container.getVisibility());
		assertEquals(1, container.getChildCount());
		assertTrue(container.getChildAt(0).getBackground() instanceof ColorDrawable);

		AdsLibBinding.stopServingBanner(activity);
		idle();
		assertEquals(0, container.getChildCount());
		assertEquals(View.GONE, container.getVisibility());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AdsLibBinding.startServingBanner(activity);
		idle();
		assertEquals(0, container.getChildCount());
		assertEquals(View.GONE, container.getVisibility());
	}

	@Test
	public void showsTheInterstitialAtOnce() {
		AdsLibBinding.showInterstitial(activity, "Ads");
		idle();
		assertEquals(List.of("OnCacheInterstitialSucceeded", "OnInterstitialDisplayed", "OnInterstitialDismissed"), messages(false));
	}

	@Test
	public void cachesTheInterstitialAndShowsItOnce() {
		AdsLibBinding.cacheInterstitial(activity, "Ads");
		idle();
		assertTrue(AdsLibBinding.isInterstitialCached());
		AdsLibBinding.showCachedInterstitial(activity, "Ads");
		idle();
		AdsLibBinding.showCachedInterstitial(activity, "Ads");
		idle();
		assertFalse(AdsLibBinding.isInterstitialCached());
		assertEquals(List.of("OnCacheInterstitialSucceeded", "OnInterstitialDisplayed", "OnInterstitialDismissed"), messages(false));
	}

	@Test
	public void cachesAPlacementWithItsOwnAdUnit() {
		AdsLibBinding.cacheInterstitialPlacement(activity, "Ads", "levelEnd");
		idle();
		assertTrue(AdsLibBinding.isInterstitialPlacementCached());
		AdsLibBinding.showCachedInterstitialPlacement(activity, "Ads");
		idle();
		assertFalse(AdsLibBinding.isInterstitialPlacementCached());
		assertEquals(List.of("OnCacheInterstitialSucceeded", "OnInterstitialDisplayed", "OnInterstitialDismissed"), messages(false));
		assertTrue(adsLog().contains("show ca-app-pub-0000000000000000/1000000005"));
	}

	@Test
	public void plainAdMobServesTheInterstitialsOfItsCountry() {
		Locale.setDefault(new Locale("es", "ES"));
		AdsLibBinding.showInterstitial(activity);
		idle();
		AdsLibBinding.cacheInterstitial(activity);
		idle();
		assertTrue(AdsLibBinding.isInterstitialCached());
		AdsLibBinding.showCachedInterstitial(activity);
		idle();
		assertEquals(2, adsLog().stream().filter("show ca-app-pub-0000000000000000/3000000001"::equals).count());
	}

	@Test
	public void plainAdMobCachesAPlacementForBothShowPaths() {
		AdsLibBinding.loadAdsConfig(activity, "Ads");
		idle();
		Locale.setDefault(new Locale("es", "ES"));
		AdsLibBinding.cacheInterstitialPlacement(activity, "bossFight");
		idle();
		assertTrue(AdsLibBinding.isInterstitialPlacementCached());
		AdsLibBinding.showCachedInterstitialPlacement(activity);
		idle();
		AdsLibBinding.cacheInterstitialPlacement(activity, "Ads", "bossFight");
		idle();
		AdsLibBinding.showCachedInterstitialPlacement(activity, "Ads");
		idle();
		assertFalse(AdsLibBinding.isInterstitialPlacementCached());
		assertEquals(2, adsLog().stream().filter("show ca-app-pub-0000000000000000/3000000001"::equals).count());
	}

	@Test
	public void interstitialBranches() {
		AdsParser.shareAdsParser().getPublicityPublisher(1).getParameters().put("interstitial", "not-an-ad-unit");
		AdsLibBinding.cacheInterstitial(activity, "Ads");
		idle();
		assertFalse(AdsLibBinding.isInterstitialCached());

		AdsLibBinding.loadAds("{\"publicityInterstitialDefault\": [{\"id\": 1337, \"weight\": 100}],"
				+ " \"publicityPublishers\": [{\"id\": 1337, \"name\": \"admobmediation\", \"hasInterstitial\": true}]}");
		assertEquals(Integer.valueOf(AdsManager.RESULT_FRIEND_COLLECTION), AdsManager.shareAdsManager().configInterstitials(activity, true));

		AdsLibBinding.loadAds("{\"publicityInterstitialDefault\": []}");
		AdsLibBinding.showInterstitial(activity, "Ads");
		idle();
		assertEquals(List.of("OnCacheInterstitialFailed", "OnCacheInterstitialFailed"), messages(false));
	}

	@Test
	public void rewardedVideoGivesItsRewardOnce() {
		AdsLibBinding.cacheRewardedVideo(activity, "Ads");
		idle();
		AdsLibBinding.showRewardedVideo(activity, "Ads");
		idle();
		assertEquals(List.of("OnCacheVideoSucceeded", "OnVideoOpened", "OnVideoPlaying", "OnVideoReward coins:10", "OnVideoDismissed"), messages(true));
		assertEquals(10, AdsManager.shareAdsManager().consumeReward().getAmount());
		assertNull(AdsManager.shareAdsManager().consumeReward());
	}

	@Test
	public void javaApiKeepsADefaultBannerUntilAProviderAndSwapsToChartBoostLater() throws Exception {
		AdsLibBinding.loadAds("{\"publicityDefault\": [{\"id\": 9, \"weight\": 100}], \"publicityByCountry\": [],"
				+ " \"publicityPublishers\": [{\"id\": 9, \"name\": \"chartboost\", \"publisherID\": \"ca-app-pub-0000000000000000/9000000001\"}]}");
		LinearLayout container = new LinearLayout(activity);
		activity.addContentView(container, new ViewGroup.LayoutParams(-1, -2));
		AdsManager ads = AdsManager.shareAdsManager();
		ads.configAds(activity, container, true, new DefaultBannerConfig(DefaultBannerConfig.BANNER_TYPE_VISIT_URL) {
			public View.OnClickListener getListener(Context context) {
				return view -> { };
			}

			public Drawable getImage() {
				return new ColorDrawable(Color.BLUE);
			}
		});
		idle();
		assertTrue(container.getChildAt(0) instanceof ImageView);
		ads.removeTemporaryView();
		idle();
		assertEquals(0, container.getChildCount());

		ads.showDefaultAdProviderForAWhile(AdsParser.shareAdsParser().getPublicityPublisher(9), 1000);
		idle();
		assertEquals(0, container.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(container.getChildAt(0) instanceof AdView);

		ChartBoostAdManager.getInstance().cacheInterstitial();
		idle();
		assertFalse(adsLog().contains("show ca-app-pub-0000000000000000/9000000001"));
		ChartBoostAdManager.getInstance().showCachedInterstitial();
		idle();
		assertTrue(adsLog().contains("show ca-app-pub-0000000000000000/9000000001"));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine messages' methods, with their text if asked, all to the observer "Ads". */
	private static List<String> messages(boolean withText) {
		List<String> methods = new ArrayList<>();
		for (String[] message : UnityPlayer.sentMessages) {
			assertEquals("Ads", message[0]);
			methods.add(withText && !message[2].startsWith("on") ? message[1] + " " + message[2] : message[1]);
		}
		return methods;
	}

	private static List<String> adsLog() {
		List<String> lines = new ArrayList<>();
		ShadowLog.getLogsForTag("GoogleMobileAds").forEach(item -> lines.add(item.msg));
		return lines;
	}
}
