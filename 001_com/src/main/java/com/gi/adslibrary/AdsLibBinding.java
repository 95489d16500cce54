/*
 * Bridges a Unity game to the ad code: it loads a JSON ad configuration and forwards ad requests
 * to the AdsManager singleton. loadAdsConfig builds a config URL from the package name and the
 * "adsversion" string resource, then downloads the file on a worker thread. Back on the UI thread
 * it hands the "ads" object to AdsParser and reports OnInitSucceeded or OnInitFailed to the Unity
 * game object named in AdsManager.GAME_OBJECT_OBSERVER. The static fields carry state from the
 * download to that callback. Most of the cache and show methods post their work to the activity's
 * UI thread.
 */
package com.gi.adslibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;

import com.gi.adslibrary.parser.AdsParser;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsLibBinding {

	public static Activity activity;
	private static final String TAG = AdsLibBinding.class
			.getSimpleName();
	// The host is a setting: system property "adslibrary.config.host", by default the one below.
	private static final String S3_ADSLIBRARY_BUCKETV2 = System.getProperty("adslibrary.config.host", "https://ads.example") + "/Android/v2/config_";
	private static final String S3_ADSLIBRARY_BUCKET = System.getProperty("adslibrary.config.host", "https://ads.example") + "/Android/config_";
	private static final String INTERSTITIAL_SPLASH = "interstitialSplash";
	private static final String INTERSTITIAL_PROMO = "interstitialPromo";
	private static String versionedConfigUrl;
	/**
	 * Holds the downloaded body; it stays null unless a 200 response was read in the current
	 * attempt.
	 */
	private static StringBuffer response;
	private static String cleanConfigUrl;
	/**
	 * Set only when OnInitFailed was actually sent, so one load attempt reports failure at most
	 * once.
	 */
	private static boolean exceptionLaunched;

	/**
	 * Sets the observer first, so the init callbacks of this load go to that game object.
	 */
	public static void loadAdsConfig (Activity activity, String gameObjectObserver) {
		AdsManager.GAME_OBJECT_OBSERVER = gameObjectObserver;
		loadAdsConfig(activity);
	}

	/* Retrieve ad's configuration JSON file from S3 */
	public static void loadAdsConfig(Activity activity) {
		final Activity activityRef = activity;

		// Get bundle id, they will have to match with what they've written on S3 bucket
		String bundleid = activityRef.getPackageName();
		AdsLibBinding.activity = activityRef;
		Resources resources = activityRef.getResources();
		cleanConfigUrl = S3_ADSLIBRARY_BUCKET + bundleid;
		versionedConfigUrl = S3_ADSLIBRARY_BUCKET + bundleid;
		// If the package has no "adsversion" string, getIdentifier returns 0 and getString throws
		// here on the calling thread, before any download starts.
		String adsVersion = resources.getString(resources.getIdentifier(
				"adsversion", "string", bundleid));
		cleanConfigUrl = cleanConfigUrl + ".json";
		// Example: package "com.x.game" with adsversion "3" gives host +
		// "/Android/config_com.x.game.json?version=3". The failure message gets the URL without
		// the query.
		versionedConfigUrl = cleanConfigUrl + "?version=" + adsVersion;
		Log.i(TAG, "Config URL: "+ versionedConfigUrl);
		Log.i(TAG, "AdsLib Version " + adsVersion);	
		// Cleared so a body left from an earlier call is never parsed for this one.
		response = null;

		// doInBackground runs on a worker thread, and onPostExecute runs afterwards on the UI
		// thread, where the Unity messages are sent.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {

				try {
					// Reset per attempt, so a failure already reported by an earlier load does not
					// silence this one.
					exceptionLaunched = false;
					URL url = new URL(versionedConfigUrl);
					HttpURLConnection httpClient = (HttpURLConnection) url
							.openConnection();

					if (httpClient == null) {
						if (!exceptionLaunched) {
							unitySendMessageFailed(cleanConfigUrl);
						}
					} else {
						int responseCode = httpClient.getResponseCode();
						Log.i(TAG, "POST Response Code :: "
								+ responseCode);

						// On any other code, response stays null. onPostExecute then throws a
						// NullPointerException on response.toString(), and its generic catch
						// reports OnInitFailed.
						if (responseCode == HttpURLConnection.HTTP_OK) { // success
							BufferedReader in = new BufferedReader(
									new InputStreamReader(
											httpClient.getInputStream()));
							String inputLine;
							response = new StringBuffer();

							// Lines are joined without separators, which leaves the JSON content
							// intact.
							while ((inputLine = in.readLine()) != null) {
								response.append(inputLine);
							}
							in.close();

							Log.i(TAG, response.toString());
						} else {
							Log.i(TAG, "POST request did not work.");
						}
					}
				} catch (ProtocolException e) {
					// In each catch below, the failure is reported here and exceptionLaunched
					// becomes true. When onPostExecute then fails on the null response, it sends
					// no second OnInitFailed.
					e.printStackTrace();
					if (!exceptionLaunched) {
						unitySendMessageFailed(cleanConfigUrl);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					if (!exceptionLaunched) {
						unitySendMessageFailed(cleanConfigUrl);
					}
				} catch (IOException e) {
					e.printStackTrace();
					if (!exceptionLaunched) {
						unitySendMessageFailed(cleanConfigUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!exceptionLaunched) {
						unitySendMessageFailed(cleanConfigUrl);
					}
				}
				return null;
			}

			protected void onPostExecute(Void v) {
				try {
					JSONObject configJson = new JSONObject(response.toString());

					// A valid JSON without an "ads" key sends neither the success message nor the
					// failure message.
					if (configJson.has("ads")) {
						loadAds(configJson.getJSONObject("ads").toString());

						// An empty observer name means the game asked for no callbacks.
						if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
							
							UnityPlayer.UnitySendMessage(
									AdsManager.GAME_OBJECT_OBSERVER,
									"OnInitSucceeded",
									"AdsLib initialized successfully.");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if (!exceptionLaunched) {
						unitySendMessageFailed(cleanConfigUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (!exceptionLaunched) {
						unitySendMessageFailed(cleanConfigUrl);
					}
				}
			}

		}.execute();

	}

	private static void unitySendMessageFailed(String configUrl) {
		// When no observer is set, nothing is sent and exceptionLaunched stays false, so later
		// failures in the same attempt still reach this check.
		if (!AdsManager.GAME_OBJECT_OBSERVER.equals("")) {
			UnityPlayer
					.UnitySendMessage(
							AdsManager.GAME_OBJECT_OBSERVER,
							"OnInitFailed",
							"AdsLib failed to initialize. Be sure to upload a valid JSON config file at Amazon S3, named as your bundle identifier, and with public read permissions.");
			exceptionLaunched = true;
		}
	}

	/**
	 * Unlike the cache and show methods, the banner calls run on the caller's thread rather than
	 * being posted to the UI thread.
	 */
	public static void startServingBanner(Activity activity, int verticalAlignment) {
		AdsManager.shareAdsManager().configAds(activity, true, verticalAlignment);
	}

	public static void startServingBanner(Activity activity) {
		AdsManager.shareAdsManager().configAds(activity, true);
	}

	public static void stopServingBanner(Activity activity) {
		AdsManager.removeAds(activity);
	}

	/**
	 * Reads flags kept by AdsManager, so the result reflects only what it has recorded so far.
	 */
	public static boolean isInterstitialCached() {
		return AdsManager.interstitialCached;
	}

	public static boolean isInterstitialPlacementCached() {
		return AdsManager.interstitialPlacementCached;
	}

	public static void showInterstitial(Activity activity) {
		AdsManager.shareAdsManager().configInterstitials(activity);
	}

	public static void showInterstitial(Activity activity, String gameObjectObserver) {
		AdsManager.shareAdsManager().configInterstitialsObserver(activity, gameObjectObserver);
	}

	/**
	 * A null activity makes this a no-op, since there is no UI thread to post to. The null
	 * placement name asks for the general interstitial rather than a named placement.
	 */
	public static void cacheInterstitial(final Activity activity) {
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().configInterstitials(activityRef, true, false, null);
				}
			});
		}
	}

	public static void cacheInterstitial(final Activity activity, final String gameObjectObserver) {
		final Activity activityRef = activity;
		if (activityRef != null) {			
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					// The observer changes only when the UI thread runs this task, not when the
					// method returns.
					AdsManager.GAME_OBJECT_OBSERVER = gameObjectObserver;
					AdsManager.shareAdsManager().configInterstitials(activityRef, true, false, null);
				}
			});
		}
	}

	public static void cacheInterstitialPlacement(final Activity activity, final String placementName) {
		final Activity activityRef = activity;
		if (activityRef != null) {		
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().configInterstitials(activityRef, true, false, placementName);
				}
			});
		}
	}

	/**
	 * Same as the two-argument placement version, but it also switches the global observer before
	 * caching.
	 */
	public static void cacheInterstitialPlacement(final Activity activity, final String gameObjectObserver, final String placementName) {
		final Activity activityRef = activity;
		if (activityRef != null) {		
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.GAME_OBJECT_OBSERVER = gameObjectObserver;
					AdsManager.shareAdsManager().configInterstitials(activityRef, true, false, placementName);
				}
			});
		}
	}

	public static void showCachedInterstitialPlacement(Activity activity) {
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().showCachedInterstitialPlacement();
				}
			});
		}
	}

	/**
	 * Here the observer is passed to AdsManager instead of being stored in GAME_OBJECT_OBSERVER.
	 */
	public static void showCachedInterstitialPlacement(Activity activity, final String gameObjectObserver) {
		final String gameObjectObserverAux = gameObjectObserver;
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().showCachedInterstitialPlacementObserver(gameObjectObserverAux);
				}
			});
		}
	}

	public static void cacheRewardedVideo(final Activity activity) {
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().configRewardedVideo(activityRef, null);
				}
			});
		}
	}

	/**
	 * The observer, which may be null in the one-argument form, goes straight to
	 * configRewardedVideo.
	 */
	public static void cacheRewardedVideo(final Activity activity, final String gameObjectObserver) {
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().configRewardedVideo(activityRef, gameObjectObserver);
				}
			});
		}
	}

	public static void showRewardedVideo(final Activity activity) {
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().showRewardedVideo();
				}
			});
		}
	}

	/**
	 * Stores the observer globally, so it stays set for later calls that do not name one.
	 */
	public static void showRewardedVideo(final Activity activity, final String gameObjectObserver) {
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.GAME_OBJECT_OBSERVER = gameObjectObserver;
					AdsManager.shareAdsManager().showRewardedVideo();
				}
			});
		}
	}

	public static void showCachedInterstitial(final Activity activity) {
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().showCachedInterstitial();
				}
			});
		}
	}

	public static void showCachedInterstitial(final Activity activity, final String gameObjectObserver) {
		final String gameObjectObserverAux = gameObjectObserver;
		final Activity activityRef = activity;
		if (activityRef != null) {
			activityRef.runOnUiThread(new Runnable() {
				public void run() {
					AdsManager.shareAdsManager().showCachedInterstitialObserver(gameObjectObserverAux);
				}
			});
		}
	}

	/**
	 * Loads a configuration given as a string, skipping the download. It sends no Unity callbacks,
	 * and JSON errors are only printed.
	 */
	public static void loadAdsConfigCustom(String jsonString) {
		try {
			// Obtain response JSON Object
			JSONObject configJson = new JSONObject(jsonString);

			if (configJson.has("ads")) {
				loadAds(configJson.getJSONObject("ads").toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null argument is ignored. Parse or AdsParser errors are printed and not reported to the
	 * caller.
	 */
	public static void loadAds(String jsonAds) {
		if (jsonAds != null) {
			try {
				JSONObject adsJson = new JSONObject(jsonAds);
				AdsParser.shareAdsParser().loadAdsParser(adsJson);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
