package com.tappx.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cyvivio.headsoccerlaliga.UnityPlayerNativeActivity;
import com.tappx.sdk.android.TappxAdError;
import com.tappx.sdk.android.TappxBanner;
import com.tappx.sdk.android.TappxStandIn;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TappxBridgesTest {

	private UnityPlayerNativeActivity activity;

	@Before
	public void startGame() {
		activity = Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup().get();
		// Clearing the list after the activity starts leaves only this test's messages to compare.
		UnityPlayer.sentMessages.clear();
	}

	@Test
	public void bannerSitsAtTheTopOfTheContentAndReportsToTheEngine() {
		// The fifth argument, "Bn", is the receiver name that prefixes each of this bridge's
		// messages.
		bannerTappx banner = new bannerTappx("b-unit", true, true, false, "Bn", "");
		ShadowLooper.idleMainLooper();

		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner view is expected to be the last child added to the content frame.
		TappxBanner view = (TappxBanner) content.getChildAt(content.getChildCount() - 1);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
		assertTrue(banner.isBannerVisible());
		view.performClick();
		// A click on the banner reports leaving the application after the load.
		assertEquals(List.of("Bn.OnAdLoaded()", "Bn.OnAdLeftApplication()"), messages());

		// Hiding this way removes the view from the content frame, so indexOfChild returns -1.
		banner.hideBannerGONE();
		assertFalse(banner.isBannerVisible());
		assertEquals(-1, content.indexOfChild(view));
	}

	@Test
	public void interstitialLoadsShowsAndIsDismissed() {
		interstitialTappx interstitial = new interstitialTappx("i-unit", false, true, "In", null);
		ShadowLooper.idleMainLooper();
		assertTrue(interstitial.isReady());

		interstitial.show();
		ShadowLooper.idleMainLooper();
		// The ad shows as a dialog. Clicking its first content child counts as the ad click, and
		// dismissing the dialog reports the dismissal.
		Dialog ad = ShadowDialog.getLatestDialog();
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ad.dismiss();
		ShadowLooper.idleMainLooper();

		// Once shown, the interstitial is no longer ready, so each load serves one show.
		assertFalse(interstitial.isReady());
		assertEquals(List.of("In.InterstitialLoaded()", "In.onInterstitialShown()",
				"In.InterstitialLeftApplication()", "In.onInterstitialDismissed()"), messages());
	}

	@Test
	public void rewardedVideoPlaysToTheEndAndCloses() {
		rewardedTappx rewarded = new rewardedTappx("r-unit", false, false, "Rw", null);
		ShadowLooper.idleMainLooper();
		assertTrue(rewarded.isReady());

		rewarded.show();
		ShadowLooper.idleMainLooper();
		// Readiness drops as soon as show runs, before playback ends.
		assertFalse(rewarded.isReady());
		ShadowLooper.idleMainLooper(TappxStandIn.VIDEO_MILLIS, TimeUnit.MILLISECONDS);
		Dialog ad = ShadowDialog.getLatestDialog();
		((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0).performClick();
		ad.dismiss();
		ShadowLooper.idleMainLooper();

		assertEquals(List.of("Rw.RewardedLoaded()", "Rw.RewardedVideoStart()", "Rw.RewardedVideoCompleted()",
				"Rw.RewardedVideoClicked()", "Rw.RewardedVideoClosed()"), messages());
	}

	@Test
	public void failuresReachTheEngineAsEachBridgeSaysAndNothingWithoutAnActivity() {
		// One registered error reaches the engine in a different form from each bridge. Banner and
		// interstitial pass the error name, while rewarded wraps it in a longer text.
		TappxStandIn.failAdUnit("bad", TappxAdError.NO_FILL);
		new bannerTappx("bad", false, false, false, "Bn", null);
		new interstitialTappx("bad", true, false, "In", null);
		rewardedTappx rewarded = new rewardedTappx("bad", false, false, "Rw", null);
		ShadowLooper.idleMainLooper();
		assertFalse(rewarded.isReady());

		// Clearing the failure lets "late" load. The error registered afterwards makes its show
		// fail with a playback failure.
		TappxStandIn.failAdUnit("late", null);
		rewardedTappx late = new rewardedTappx("late", false, false, "Late", null);
		ShadowLooper.idleMainLooper();
		TappxStandIn.failAdUnit("late", TappxAdError.NETWORK_ERROR);
		late.show();
		ShadowLooper.idleMainLooper();

		// Without a current activity, only the banner reports, with a fixed argument; the
		// interstitial sends nothing, and the rewarded bridge is not ready.
		UnityPlayer.currentActivity = null;
		new bannerTappx("b-unit", false, false, false, "NoActivity", null);
		new interstitialTappx("i-unit", false, false, "NoActivity", null);
		assertFalse(new rewardedTappx("r-unit", false, false, "NoActivity", null).isReady());
		UnityPlayer.currentActivity = activity;
		ShadowLooper.idleMainLooper();
		// The registered failures are static, so they are cleared before later tests run.
		TappxStandIn.failAdUnit("bad", null);
		TappxStandIn.failAdUnit("late", null);

		assertEquals(List.of("Bn.OnAdFailedToLoad(NO_FILL)", "In.InterstitialFailedToLoad(NO_FILL)",
				"Rw.RewardedFailedToLoad([Rewarded]: onAdFailedToLoad=NO_FILL)", "Late.RewardedLoaded()",
				"Late.RewardedVideoPlaybackFailed()", "NoActivity.OnAdFailedToLoad(holi)"), messages());
	}

	private static List<String> messages() {
		List<String> out = new ArrayList<String>();
		// The snapshot is copied under the list's lock, so it is not read while the list is being
		// appended to.
		synchronized (UnityPlayer.sentMessages) {
			for (String[] m : UnityPlayer.sentMessages) {
				// Each message is {receiver, method, argument}; for example, {"Bn", "OnAdLoaded",
				// ""} gives "Bn.OnAdLoaded()".
				out.add(m[0] + "." + m[1] + "(" + m[2] + ")");
			}
		}
		return out;
	}
}
