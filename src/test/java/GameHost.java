import android.view.View;
import android.view.ViewGroup;

import com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity;
import com.gi.adslibrary.AdsLibBinding;
import com.tappx.unity.bannerTappx;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.AdsConfigServer;

/**
 * Starts the game under Robolectric: launches the launcher activity, then does what the engine's
 * scripts do at start-up, and prints the screen and every message sent back to the engine.
 * Run with: mvn -B -q test -Dtest=GameHost
 */
@RunWith(RobolectricTestRunner.class)
public class GameHost {

	@Test
	public void start() throws Exception {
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

		ShadowLooper.idleMainLooper();
		System.out.println("== screen of " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "  ");
		System.out.println("== engine messages");
		synchronized (UnityPlayer.sentMessages) {
			for (String[] m : UnityPlayer.sentMessages) {
				System.out.println("  " + m[0] + "." + m[1] + "(\"" + m[2] + "\")");
			}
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
