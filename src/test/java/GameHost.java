import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.cyvivio.headsoccerlaliga.HeadSoccerC2DMReceiver;
import com.cyvivio.headsoccerlaliga.PushService;
import com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity;
import com.drabenex.android.xmediator.unityproxy.banner.Banner;
import com.drabenex.android.xmediator.unityproxy.banner.UnityBannerListener;
import com.drabenex.android.xmediator.unityproxy.dto.InitSettingsDto;
import com.drabenex.android.xmediator.unityproxy.initialize.UnityInitCallback;
import com.drabenex.android.xmediator.unityproxy.initialize.UnityMediationCallback;
import com.drabenex.android.xmediator.unityproxy.initialize.XMediatorSdkProxy;
import com.drabenex.android.xmediator.unityproxy.interstitial.InterstitialProxy;
import com.drabenex.android.xmediator.unityproxy.interstitial.UnityInterstitialListener;
import com.drabenex.xmediator.core.api.entities.ImpressionData;
import com.drabenex.xmediator.core.api.entities.InitResult;
import com.drabenex.xmediator.core.api.entities.LoadError;
import com.drabenex.xmediator.core.api.entities.LoadResult;
import com.drabenex.xmediator.core.api.entities.MediationResult;
import com.drabenex.xmediator.core.api.entities.PrebiddingResults;
import com.drabenex.xmediator.core.api.entities.ShowError;
import com.drabenex.android.xmediator.unityproxy.dto.ImpressionDataDto;
import com.drabenex.android.xmediator.unityproxy.dto.LoadResultDto;
import com.drabenex.android.xmediator.unityproxy.dto.ShowErrorDto;
import com.gi.adslibrary.AdsLibBinding;
import com.google.android.c2dm.C2DMService;
import com.tappx.unity.bannerTappx;
import com.unity3d.player.UnityPlayer;
import com.weldedor.android.xmediator.unityproxy.XMediatorAdsProxy;
import com.weldedor.android.xmediator.unityproxy.fullscreen.RewardedAdsProxy;
import com.weldedor.android.xmediator.unityproxy.fullscreen.UnityRewardedAdsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.AdsConfigServer;
import server.LogCollectorServer;
import server.MediationBackendServer;
import server.PushCrmServer;

/**
 * Starts the game under Robolectric: launches the launcher activity, then does what the engine's
 * scripts do at start-up, and prints the screen and every message sent back to the engine.
 * Run with: mvn -B -q test -Dtest=GameHost
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	@Test
	public void start() throws Exception {
		PushCrmServer crm = PushCrmServer.start();
		// The device's id; on a device the System table hands it on from Secure, Robolectric keeps them apart.
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "5f1c9a2b7d3e4a60");
		Settings.System.putString(resolver, Settings.Secure.ANDROID_ID, "5f1c9a2b7d3e4a60");
		// What the device does when the app starts: create the manifest's content providers.
		Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
		ActivityController<UnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		UnityPlayerNativeActivity activity = controller.get();

		// What the engine's scripts do at start-up, one call a part:
		new bannerTappx("tappx-banner", false, false, true, "TappxBanner", null);
		// Ads: the config comes from the ads-config stand-in, which serves the game's config file;
		// once it is loaded the banner is served.
		System.setProperty("adslibrary.config.host", new AdsConfigServer(new File("stubs/server/adsconfig")).start());
		AdsLibBinding.loadAdsConfig(activity, "AdsLib");
		awaitMessage("OnInitSucceeded");
		AdsLibBinding.startServingBanner(activity);
		PushService push = new PushService();
		push.enableLogging(true);
		push.init(activity);
		push.registerInPushNotifications(activity);
		// Mediation SDK, through the engine proxy as the engine's scripts call it: initialized against the
		// mediation backend stand-in, then a banner at the bottom and an interstitial, loaded.
		MediationBackendServer backend = MediationBackendServer.start().configure(MediationBackendServer.DEFAULT_CONFIG);
		// Its remote logging (on in the start's init answer) posts to the log collector stand-in.
		LogCollectorServer collector = LogCollectorServer.start();
		EngineListener sdk = new EngineListener("sdk");
		XMediatorSdkProxy.initialize(activity, "2022.3.1f1", "headsoccerlaliga", new InitSettingsDto(), sdk, sdk);
		awaitCondition(() -> sdk.events.contains("networks"));
		Banner banner = new Banner();
		banner.create(activity, "banner", Banner.SIZE_PHONE, Banner.POSITION_BOTTOM, false, false, new EngineListener("banner"));
		banner.load(null);
		banner.show();
		EngineListener interstitialEvents = new EngineListener("interstitial");
		String interstitial = InterstitialProxy.create(activity, "interstitial", false, false, interstitialEvents);
		InterstitialProxy.load(interstitial, null);
		awaitCondition(() -> interstitialEvents.events.contains("loaded")
				&& (!backend.bodies("xmediator/waterfall/impression").isEmpty()
				|| !backend.bodies("xmediator/waterfall/impression-error").isEmpty()));
		// The second engine proxy over the same core: its start finds the SDK started (no second init), then
		// a rewarded ad by placement, kept loaded.
		EngineListener ads = new EngineListener("ads");
		XMediatorAdsProxy.startWith(activity, "2022.3.1f1", "headsoccerlaliga", new InitSettingsDto(), ads);
		RewardedAdsProxy.addListener(ads);
		RewardedAdsProxy.load("rewarded");
		awaitCondition(() -> ads.events.contains("loaded rewarded"));

		ShadowLooper.idleMainLooper();
		System.out.println("== screen of " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		System.out.println("== engine messages");
		synchronized (UnityPlayer.sentMessages) {
			for (String[] m : UnityPlayer.sentMessages) {
				System.out.println("  " + m[0] + "." + m[1] + "(\"" + m[2] + "\")");
			}
		}
		System.out.println("== mediation backend requests");
		synchronized (backend.requests) {
			for (org.json.JSONObject request : backend.requests) {
				System.out.println("  " + request.optString("path") + " " + request.optJSONObject("body").optString("placement_id") + " " + request.optJSONObject("body").optString("prebids"));
			}
		}
		System.out.println("== crash handler: " + Thread.getDefaultUncaughtExceptionHandler().getClass().getName());
		awaitCondition(() -> !collector.lines.isEmpty());
		System.out.println("== log collector: " + collector.lines.size() + " lines, the first:");
		synchronized (collector.lines) {
			for (String line : collector.lines.subList(0, Math.min(5, collector.lines.size()))) {
				System.out.println("  " + line);
			}
		}
		banner.destroy();
		InterstitialProxy.destroy(interstitial);
		runPushService(activity.getApplication());
		System.out.println("== push");
		System.out.println("  C2DM registration id: " + C2DMService.registrations.get(activity.getPackageName()));
		for (String request : crm.log) {
			System.out.println("  CRM " + request);
		}
		controller.pause().stop().destroy();
	}

	/** Lets the main looper run until the engine has got the message, for five seconds at most. */
	private static void awaitMessage(String method) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			synchronized (UnityPlayer.sentMessages) {
				for (String[] m : UnityPlayer.sentMessages) {
					if (m[1].equals(method)) {
						return;
					}
				}
			}
			Thread.sleep(50);
		}
	}

	/** Lets the main looper run until the condition holds, for a minute of its clock at most. */
	private static void awaitCondition(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(1);
		}
	}

	/** Does what the system does with the C2DM answer: runs the push service that it starts, to its end. */
	private static void runPushService(Application app) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			ShadowLooper.idleMainLooper();
			Intent intent = shadowOf(app).getNextStartedService();
			if (intent != null && intent.getComponent().getClassName().equals(HeadSoccerC2DMReceiver.class.getName())) {
				ServiceController<HeadSoccerC2DMReceiver> service =
						Robolectric.buildService(HeadSoccerC2DMReceiver.class, intent).create().startCommand(0, 1);
				for (int j = 0; j < 500 && !shadowOf(service.get()).isStoppedBySelf(); j++) {
					Thread.sleep(10);
				}
				service.destroy();
				return;
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The engine's side of the mediation callbacks of one ad (or of the SDK): prints each one (they come
	 * off the main thread) and keeps its name for the start to wait on.
	 */
	private static class EngineListener implements UnityInitCallback, UnityMediationCallback, UnityBannerListener, UnityInterstitialListener,
			UnityRewardedAdsListener {
		final java.util.List<String> events = new java.util.concurrent.CopyOnWriteArrayList<String>();
		private final String ad;

		EngineListener(String ad) {
			this.ad = ad;
		}

		private void on(String event, Object detail) {
			System.out.println("== mediation " + ad + " " + event + ": " + detail);
			events.add(event);
		}

		public void onComplete(InitResult result) { on("init", result.getClass().getSimpleName()); }
		public void onComplete(MediationResult result) { on("networks", result.getNetworkInitResults()); }
		public void onLoaded(LoadResult result) { on("loaded", result.getWaterfallId()); }
		public void onFailedToLoad(LoadError error, LoadResult result) { on("failed to load", error); }
		public void onPrebiddingFinished(PrebiddingResults results) { on("prebidding", results.getResults().size() + " bids"); }
		public void onShowed() { on("showed", ""); }
		public void onFailedToShow(ShowError error) { on("failed to show", error); }
		public void onImpression(ImpressionData data) { on("impression", data.getPlacementId() + " " + data.getNetworkName()); }
		public void onNetworkImpression(LoadResult result) { on("network impression", result.getWaterfallId()); }
		public void onClicked() { on("clicked", ""); }
		public void onDismissed() { on("dismissed", ""); }
		public void onLoaded(String placementId, LoadResultDto result) { on("loaded " + placementId, result.getWaterfallId()); }
		public void onShowed(String placementId) { on("showed " + placementId, ""); }
		public void onFailedToShow(String placementId, ShowErrorDto error) { on("failed to show " + placementId, error); }
		public void onImpression(String placementId, ImpressionDataDto data) { on("impression " + placementId, data.getNetworkName()); }
		public void onClicked(String placementId) { on("clicked " + placementId, ""); }
		public void onEarnedReward(String placementId) { on("reward " + placementId, ""); }
		public void onDismissed(String placementId) { on("dismissed " + placementId, ""); }
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() != View.NO_ID ? " #" + name(view) : "")
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	private static String name(View view) {
		try {
			return view.getResources().getResourceEntryName(view.getId());
		} catch (RuntimeException e) {
			return Integer.toHexString(view.getId());
		}
	}
}
