/*
 * Adapts InMobi banner and interstitial ads to the Google mediation custom-event interfaces. Each
 * request parses the server parameter string with the inherited checkParameters, initialises the
 * InMobi SDK with the publisher id, and builds an InMobiBanner or InMobiInterstitial for the
 * numeric placement id. Two inner listener classes forward InMobi callbacks to the Google listener
 * supplied with the request. Banner requests also size the banner from the screen's smallest width
 * and, when AdsManager's shared layoutAdsGroup exists, empty that group and attach the banner
 * before loading. showInterstitial relies on the InMobiInterstitial assigned by an earlier
 * requestInterstitialAd.
 */
package com.gi.adslibrary.mediation;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.gi.adslibrary.AdsManager;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.sdk.InMobiSdk;

import java.util.Map;

/**
 * One instance serves both the banner and the interstitial contract, and keeps the created InMobi
 * objects in fields so that later calls can reach them.
 */
public class InMobiMediationEvent extends BasicMediationEvent implements
		CustomEventBanner, CustomEventInterstitial {

	private static final String TAG = InMobiMediationEvent.class.getSimpleName();
	private static final String PLACEMENT_ID = "placementid";
	private static final String PUBLISHER_ID = "publisherid";
	public static boolean InmobiBannerShowed = false;

	/**
	 * Notification that the mADView request succeeded.
	 */
	public static final int AD_REQUEST_SUCCEEDED = 101;
	/**
	 * Notification that the mADView request failed.
	 */
	public static final int AD_REQUEST_FAILED = 102;
	/**
	 * Notification that mADView is showing a modal view.
	 */
	public static final int ON_SHOW_MODAL_AD = 103;
	/**
	 * Notification that mADView has finished showing a modal view.
	 */
	public static final int ON_DISMISS_MODAL_AD = 104;
	/**
	 * Notification that mADView has caused the user to leave the application.
	 */
	public static final int ON_LEAVE_APP = 105;

	/**
	 * Notification that Click Event has been performed
	 */
	public static final int ON_CLICK = 106;

	/**
	 * Assigned only in requestInterstitialAd and read by showInterstitial, so a request must come
	 * before any show.
	 */
	private InMobiInterstitial mIMAdInterstitial;
	private Activity activity;
	private InMobiBanner mIMAdView;
	/**
	 * Set together with activity on each banner request that has a publisher id.
	 */
	private AdSize adsizeForInmobi;
	private Handler handler;

	/*
	 * InMobi (non-Javadoc)
	 * 
	 * @see com.gi.adslibrary.mediation.BasicMediationEvent#getPublisher()
	 */
	@Override
	public String getPublisher() {
		return null;
	}

	/*
	 * InMobi (non-Javadoc)
	 * 
	 * @see com.gi.adslibrary.mediation.BasicMediationEvent#cleanAds()
	 */
	@Override
	public boolean cleanAds() {
		// Reports success without releasing the banner or the interstitial held by this instance.
		return true;
	}

	/*
	 * InMobi (non-Javadoc)
	 * 
	 * @see
	 * com.google.ads.mediation.customevent.CustomEventBanner#requestBannerAd
	 * (com.google.ads.mediation.customevent.CustomEventBannerListener,
	 * android.app.Activity, java.lang.String, java.lang.String,
	 * com.google.ads.AdSize, com.google.ads.mediation.MediationAdRequest,
	 * java.lang.Object)
	 */
	@Override
	public void requestBannerAd(final CustomEventBannerListener listener,
			final Activity activity, String label, String serverParameter,
			AdSize adSize, MediationAdRequest request, Object customEventExtra) {
		// A null map means the server parameter could not be parsed; the failure is reported at
		// once and nothing is created.
		Map<String, String> parameters = checkParameters(serverParameter);
		if (parameters == null) {
			listener.onFailedToReceiveAd();
			return;
		}
		String appId = parameters.get(PUBLISHER_ID);
		// placementid must be a decimal number: Long.valueOf throws NumberFormatException on a
		// missing or non-numeric value, and this happens before the publisher id is checked.
		long placementId = Long.valueOf(parameters.get(PLACEMENT_ID));
		InMobiBanner imbanner=null ;

		if (appId == null) {
			listener.onFailedToReceiveAd();
		} else {
			adsizeForInmobi = adSize;
			this.activity = activity;
			// The SDK is initialised on every banner request, before any banner is built.
			InMobiSdk.init(activity, appId);

			// calculo el ancho de pantalla para definir los width y height de
			// las imagenes del banner
			boolean isTablet;

			// Converts the screen size to dp to pick a layout: 1080x1920 px at density 3.0 gives
			// 360x640 dp, so smallestWidth is 360 and the phone branch runs.
			DisplayMetrics metrics = new DisplayMetrics();
			Display display = ((WindowManager) activity
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			display.getMetrics(metrics);

			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;
			float scaleFactor = metrics.density;
			float widthDp = widthPixels / scaleFactor;
			float heightDp = heightPixels / scaleFactor;
			float smallestWidth = Math.min(widthDp, heightDp);

			Log.d("ANCHO", String.valueOf(smallestWidth));

			// definir si es tablet o telefono
			if (smallestWidth > 600) {
				isTablet = true;

				imbanner = new InMobiBanner(activity, placementId);
				// Width is the truncated smallest-width figure (800 in the tablet example) and
				// height is the requested AdSize in pixels; these params are replaced if the
				// shared group exists.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) smallestWidth,
						adSize.getHeightInPixels(activity));

				params.gravity = Gravity.CENTER_HORIZONTAL;
				imbanner.setLayoutParams(params);

				// Positions the banner inside the shared group's bounds, inset 30 px on the left
				// and right.
				if (AdsManager.shareAdsManager().layoutAdsGroup != null)
				imbanner.layout(
						AdsManager.shareAdsManager().layoutAdsGroup.getLeft() + 30,
						AdsManager.shareAdsManager().layoutAdsGroup.getTop(),
						AdsManager.shareAdsManager().layoutAdsGroup.getRight() - 30,
						AdsManager.shareAdsManager().layoutAdsGroup.getBottom());

				Log.d("SIZE",
						"imbanner - >" + String.valueOf(imbanner.getWidth()));

				if (AdsManager.shareAdsManager().layoutAdsGroup != null) {
					try {

						Log.d("SIZE",
								"layout antes de add- >"
										+ String.valueOf(AdsManager
												.shareAdsManager().layoutAdsGroup
												.getWidth()));
						// Repeats removeAllViews until the group reports no children, so the
						// banner becomes the group's only child.
						while (AdsManager.shareAdsManager().layoutAdsGroup
								.getChildCount() != 0)
							AdsManager.shareAdsManager().layoutAdsGroup
									.removeAllViews();

						// Sizes the banner to the group's current width and height, replacing the
						// params set above.
						LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(
								AdsManager.shareAdsManager().layoutAdsGroup
										.getWidth(),
								AdsManager.shareAdsManager().layoutAdsGroup
										.getHeight());
						adsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						imbanner.setLayoutParams(adsLayoutParams);

						AdsManager.shareAdsManager().layoutAdsGroup.addView(
								imbanner, adsLayoutParams);

						Log.d("SIZE",
								"layout despues de add- >"
										+ String.valueOf(AdsManager
												.shareAdsManager().layoutAdsGroup
												.getWidth()));

						Log.d("SIZE", "imbanner added- >"
								+ String.valueOf(imbanner.getWidth()));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			} else {
				if (smallestWidth > 389) {
					imbanner = new InMobiBanner(activity, placementId);
				} else {
					imbanner = new InMobiBanner(activity, placementId);
				}

				// On phones the layout takes the AdSize width and height converted to pixels for
				// this activity.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						adSize.getWidthInPixels(activity),
						adSize.getHeightInPixels(activity));

				params.gravity = Gravity.CENTER_HORIZONTAL;
				imbanner.setLayoutParams(params);

				if (AdsManager.shareAdsManager().layoutAdsGroup != null)
				imbanner.layout(
						AdsManager.shareAdsManager().layoutAdsGroup.getLeft() + 30,
						AdsManager.shareAdsManager().layoutAdsGroup.getTop(),
						AdsManager.shareAdsManager().layoutAdsGroup.getRight() - 30,
						AdsManager.shareAdsManager().layoutAdsGroup.getBottom());

				Log.d("SIZE",
						"imbanner - >" + String.valueOf(imbanner.getWidth()));

				if (AdsManager.shareAdsManager().layoutAdsGroup != null) {
					try {

						Log.d("SIZE",
								"layout antes de add- >"
										+ String.valueOf(AdsManager
												.shareAdsManager().layoutAdsGroup
												.getWidth()));
						while (AdsManager.shareAdsManager().layoutAdsGroup
								.getChildCount() != 0)
							AdsManager.shareAdsManager().layoutAdsGroup
									.removeAllViews();

						LinearLayout.LayoutParams adsLayoutParams = new LinearLayout.LayoutParams(
								AdsManager.shareAdsManager().layoutAdsGroup
										.getWidth(),
								AdsManager.shareAdsManager().layoutAdsGroup
										.getHeight());
						adsLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
						imbanner.setLayoutParams(adsLayoutParams);

						AdsManager.shareAdsManager().layoutAdsGroup.addView(
								imbanner, adsLayoutParams);

						Log.d("SIZE",
								"layout despues de add- >"
										+ String.valueOf(AdsManager
												.shareAdsManager().layoutAdsGroup
												.getWidth()));

						Log.d("SIZE", "imbanner added- >"
								+ String.valueOf(imbanner.getWidth()));
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			// The listener wraps the Google banner listener, so load results reach mediation
			// through InmobiIMAdBannerListener.
			imbanner.setListener(new InmobiIMAdBannerListener(listener));
			imbanner.load();
		}
	}

	/*
	 * InMobi (non-Javadoc)
	 * 
	 * @see
	 * com.google.ads.mediation.customevent.CustomEventInterstitial#requestInterstitialAd
	 * (com.google.ads.mediation.customevent.CustomEventInterstitialListener,
	 * android.app.Activity, java.lang.String, java.lang.String,
	 * com.google.ads.mediation.MediationAdRequest, java.lang.Object)
	 */
	@Override
	public void requestInterstitialAd(
			CustomEventInterstitialListener listener, Activity activity,
			String label, String serverParameter,
			MediationAdRequest request, Object customEventExtra) {
		Map<String, String> parameters = checkParameters(serverParameter);
		if (parameters == null) {
			listener.onFailedToReceiveAd();
			return;
		}
		String appId = parameters.get(PUBLISHER_ID);
		// Same rule as for banners: a missing or non-numeric placementid throws before the
		// publisher id is checked.
		long placementID = Long.valueOf(parameters.get(PLACEMENT_ID));
		InMobiSdk.init(activity, appId);
		if (appId == null) {
			listener.onFailedToReceiveAd();
		} else {
			// The listener is given to the constructor, so load and display callbacks go straight
			// to the Google interstitial listener.
			mIMAdInterstitial = new InMobiInterstitial(activity, placementID,
					new InmobiIMAdInterstitialListener(listener));
			mIMAdInterstitial.load();
		}

	}


	@Override
	public void showInterstitial() {
		// If the ad has not finished loading, the call does nothing and no callback is sent.
		if (mIMAdInterstitial.isReady()) {
			mIMAdInterstitial.show();
		}

	}

	
	/**
	 * @category BannerAdListener Listener
	 */
	private class InmobiIMAdBannerListener implements InMobiBanner.BannerAdListener {
		/**
		 * The Google banner listener that receives every translated event for one request.
		 */
		private CustomEventBannerListener listener;

		public InmobiIMAdBannerListener(CustomEventBannerListener listener) {
			this.listener = listener;
		}

		@Override
		public void onAdLoadSucceeded(InMobiBanner imAdView) {
			// The banner may already be inside layoutAdsGroup from requestBannerAd; Android lets a
			// View have only one parent, so it is detached before being handed to mediation.
			if (imAdView.getParent() instanceof ViewGroup) {
				((ViewGroup) imAdView.getParent()).removeView(imAdView);
			}
			listener.onReceivedAd(imAdView);

		}

		@Override
		public void onAdLoadFailed(InMobiBanner banner,
				InMobiAdRequestStatus status) {
			// The InMobi status is dropped; mediation sees only a generic failure.
			listener.onFailedToReceiveAd();
		}

		@Override
		public void onAdDisplayed(InMobiBanner banner) {
			listener.onPresentScreen();

		}

		@Override
		public void onAdDismissed(InMobiBanner banner) {
			listener.onDismissScreen();
		}

		@Override
		public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params) {
			// Any InMobi interaction on the banner is reported as a click.
			listener.onClick();
		}

		@Override
		public void onUserLeftApplication(InMobiBanner banner) {
			listener.onLeaveApplication();
		}

		/**
		 * Reward events are ignored for banners.
		 */
		@Override
		public void onAdRewardActionCompleted(InMobiBanner banner,
				Map<Object, Object> rewards) {
			
		}

	}

	/**
	 * @category InterstitialAdListener Listener
	 */
	private class InmobiIMAdInterstitialListener implements
			InMobiInterstitial.InterstitialAdListener {
		/**
		 * The Google interstitial listener for one request; each InMobi event maps to one call on
		 * it.
		 */
		private CustomEventInterstitialListener listener;

		public InmobiIMAdInterstitialListener(
				CustomEventInterstitialListener listener) {
			this.listener = listener;
		}

		@Override
		public void onAdDisplayed(InMobiInterstitial interstitial) {
			listener.onPresentScreen();
		}

		@Override
		public void onAdDismissed(InMobiInterstitial interstitial) {
			listener.onDismissScreen();
		}

		/**
		 * Interactions are ignored here, so interstitial clicks are not reported to mediation.
		 */
		@Override
		public void onAdInteraction(InMobiInterstitial interstitial,
				Map<Object, Object> params) {
			
		}

		@Override
		public void onAdLoadFailed(InMobiInterstitial interstitial,
				InMobiAdRequestStatus status) {
			// As for banners, the request status is not passed on.
			listener.onFailedToReceiveAd();
		}

		@Override
		public void onAdLoadSucceeded(InMobiInterstitial interstitial) {
			// Only after this call may showInterstitial find the ad ready.
			listener.onReceivedAd();
		}

		@Override
		public void onUserLeftApplication(InMobiInterstitial interstitial) {
			listener.onLeaveApplication();
		}

		/**
		 * Reward events are ignored for interstitials.
		 */
		@Override
		public void onAdRewardActionCompleted(InMobiInterstitial interstitial,
				Map<Object, Object> rewards) {
			
		}
	}





	/**
	 * Does nothing, so the banner and interstitial references stay held after mediation destroys
	 * the event.
	 */
	@Override
	public void destroy() {
		
	}

	/**
	 * Parses a size string such as "{320,50}" in dp into pixel params: at density 2.0 it gives 640
	 * by 100, with + 0.5f rounding to the nearest pixel. Without a comma, parts[1] throws
	 * ArrayIndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
	 */
	private LinearLayout.LayoutParams getLayoutParams(Activity activity,
			String size) {
		float density = activity.getResources().getDisplayMetrics().density;
		int width, height;
		String min_size = size.replace("{", "").replace("}", "");
		String[] parts = min_size.split(",", 2);
		width = (int) (Integer.parseInt(parts[0]) * density + 0.5f);
		height = (int) (Integer.parseInt(parts[1]) * density + 0.5f);

		return new LinearLayout.LayoutParams(width, height);
	}

}
