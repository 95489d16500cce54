/*
 * Coordinates banner, interstitial and rewarded-video ads for an Android game through one shared
 * AdsManager instance. loadConfig fetches a remote JSON config in the background and hands its
 * "ads" object to AdsParser. Later calls ask AdsParser for the publisher chosen for the device's
 * country, then dispatch by provider name to AdmobAdManager or AdmobMediationAdManager; ChartBoost
 * is used only for the delayed default banner. Banners go into a container view that is found or
 * inflated in the activity, with an optional temporary default banner shown first. Interstitials
 * are either shown at once or cached and shown later through static flags. State is shared through
 * fields: the last activity, the placement and containers from the most recent configure call, and
 * a Unity game object name that receives failure messages.
 */
package com.gi.adslibrary;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.data.banner.DefaultBannerConfig;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.manager.AdmobAdManager;
import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.gi.adslibrary.manager.ChartBoostAdManager;
import com.gi.adslibrary.parser.AdsParser;
import com.gi.adslibrary.remoteconfig.parser.ConfigParserAds;
import com.gi.adslibrary.util.RewardedVideoListener;
import com.gi.androidutilities.connectivity.InternetConnection;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Map;

public class AdsManager {
    /**
     * Name of the Unity game object that receives failure messages. Every setter maps null to
     * empty, and an empty name means no Unity message is sent.
     */
    public static String GAME_OBJECT_OBSERVER = "";
    public static final int DEFAULT_RETRYTIME = 60000;
    // The host is a setting: system property "adslibrary.config.host", by default the one below.
    private static final String S3_ADSLIBRARY_BUCKET = System.getProperty("adslibrary.config.host", "https://ads.example") + "/Android/config_";
    public static final String RETRYTIME = "retry_time";

    /**
     * Result of requesting a interstitial was interstitial
     */
    public static final int RESULT_INTERSTITIAL = 0;
    /**
     * Result of requesting a interstitial was a custom result
     */
    public static final int RESULT_FRIEND_COLLECTION = 1337;
    public static final String FRIEND_COLLECTION = "friend_collection";
    /**
     * Result of requesting a interstitial was nothing
     */
    public static final int RESULT_NOTHING = -1;

    private static final String TAG = AdsManager.class.getSimpleName();

    /**
     * Banner container from the last configAds call. It also parents the temporary default banner
     * and is passed to both providers' setup.
     */
    public ViewGroup layoutAdsGroup;
    /**
     * Interstitial container from the most recent configInterstitials call. Every overload except
     * the five-argument one passes null, which resets it.
     */
    protected ViewGroup layoutInterstitialGroup;
    /**
     * Placement from the last configInterstitials call. Null selects the plain interstitial calls
     * and any non-null value selects the placement variants.
     */
    private String placement;

    /**
     * Protected, like the constructor and the hook methods, so a subclass can supply the instance.
     */
    protected static AdsManager adsManager;

    protected Activity context;

    /**
     * Public and static so other classes can set them. Each show-cached method acts only when its
     * flag is true and clears it first, so one flagged ad is shown at most once.
     */
    public static boolean interstitialCached = false;
    public static boolean interstitialPlacementCached = false;

    //Rewarded Video
    private RewardItem rewardItem;
    /**
     * Instance from the last configRewardedVideo call that found an ad unit. It stays null until
     * then, which showRewardedVideo checks.
     */
    private RewardedVideoAd mRewardedVideoAd;
    private static final String APP_ID_VIDEO = "Rewarded-Video-AppId";
    private static final String AD_UNIT_ID_VIDEO = "Rewarded-Video-AdUnit";

    /**
     * Default banner view built by configDefaultBanner and kept in layoutAdsGroup until
     * removeTemporaryView.
     */
    private View temporaryView;
    /**
     * Once removeTemporaryView sets this to false, nothing in the class sets it back, so later
     * default banners are built but never added.
     */
    private boolean showTemporary = true;

    protected AdsManager() {
    }

    /**
     * Creates the instance on the first call and resets both cached flags only then; later calls
     * return the same object.
     */
    public static AdsManager shareAdsManager() {
        if (adsManager == null) {
            adsManager = new AdsManager();
            interstitialCached = false;
            interstitialPlacementCached = false;
        }
        return adsManager;
    }

    ArrayList<View> adsViewList;

    public PublicityData provider;

    /**
     * Hook for subclasses; the base class reports no further providers.
     */
    protected boolean hasAnotherProviders(PublicityData default_data) throws ConfigAdsException {
        return false;
    }

    /**
     * Empty hook that showDefaultAdProviderForAWhile calls when the default provider is not
     * ChartBoost.
     */
    protected void showCustomDefaultAdProviderForAWhile(PublicityData data, PublicityData default_data, long delay) {

    }

    /**
     * Builds the config URL from the package name, the build flavour and the adsversion string
     * resource, then fetches and parses it off the main thread. For example, package com.foo.game
     * with adsversion 3 gives host/Android/config_com.foo.game.json?version=3, or
     * config_com.foo.game_amazon.json?version=3 for an Amazon build.
     */
    public void loadConfig(final Activity activity, final boolean amazonBuild) {
        //LoadConfigParse en segundo plano
        AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String package_name = activity.getPackageName();
                    String urlConfig = S3_ADSLIBRARY_BUCKET;
                    urlConfig += package_name;

                    if (!amazonBuild)
                        urlConfig += ".json?version=" + activity.getResources().getString(R.string.adsversion);
                    else
                        urlConfig += "_amazon.json?version=" + activity.getResources().getString(R.string.adsversion);

                    Log.i(TAG, "AdsLib Version " + activity.getResources().getString(R.string.adsversion));

                    // Only the "ads" object of the fetched JSON reaches AdsParser. Any failure,
                    // whether network, parsing or a missing key, is printed, and the task ends
                    // without notifying anyone.
                    AdsParser.shareAdsParser().loadAdsParser(
                            ConfigParserAds.shareConfigParser().loadConfigParserRequest(urlConfig).getJSONObject("ads"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        // Returns at once with no completion signal, so configure calls made before the task
        // finishes may find no config.
        asyncTask.execute();
    }

    /**
     * Posts to the UI thread and shows an interstitial right away, with ads enabled, no placement
     * and no interstitial container. A null activity does nothing.
     */
    public void configInterstitials(final Activity activity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    configInterstitials(activity, true);
                }
            });
        }
    }

    /**
     * Sets the observer before configuring, so a failure in that posted call is reported to it.
     */
    public void configInterstitialsObserver(final Activity activity, String observer) {
        GAME_OBJECT_OBSERVER = observer == null ? "" : observer;
        configInterstitials(activity);
    }

    public Integer configInterstitials(final Activity activity, boolean ads_status) {
        return configInterstitials(activity, ads_status, true, null);
    }

    /**
     * Passes a null interstitial container, which clears any container set by an earlier call.
     */
    public Integer configInterstitials(final Activity activity, boolean ads_status, boolean shouldShow, String placement) {
        return configInterstitials(activity, ads_status, shouldShow, null, placement);
    }

    /**
     * Uses no placement and no container, so shouldShow alone decides between caching and showing.
     */
    public Integer configInterstitialsObserver(final Activity activity, boolean ads_status, boolean shouldShow, String observer) {
        GAME_OBJECT_OBSERVER = observer == null ? "" : observer;
        return configInterstitials(activity, ads_status, shouldShow, null, null);
    }

    /**
     * Returns RESULT_NOTHING (-1), RESULT_FRIEND_COLLECTION (1337) or RESULT_INTERSTITIAL (0).
     * Activity, placement and container are stored first because the setup and show steps read
     * them from fields. A publisher id of -1 or 1337 is returned as is and no provider is touched.
     * Any other id sets up the provider, then caches or shows it, and returns 0.
     */
    public Integer configInterstitials(final Activity activity, boolean ads_status, boolean shouldShow, ViewGroup layoutInterstitialGroup, String placement) {
        Integer result = RESULT_NOTHING;
        context = activity;
        this.placement = placement;
        this.layoutInterstitialGroup = layoutInterstitialGroup;
        // Both ads_status and a live connection are required. Otherwise the result stays -1 and
        // the observer, if set, is told.
        if (ads_status && InternetConnection.checkConnection(context)) // Comprobar (ads) y conexion a internet
        {
            try {
                // The false flag asks for the regular, not the default, publisher. The same lookup
                // feeds rewarded video and the cached-show methods.
                PublicityData parameters_json = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
                //Evaluate result
                if (parameters_json != null) {
                    Integer resultProvider = parameters_json.getId();
                    // The publisher id doubles as the result code. For example, a publisher with
                    // id 1337 makes this method return 1337, so the caller handles that case
                    // itself.
                    if (resultProvider == RESULT_NOTHING || resultProvider == RESULT_FRIEND_COLLECTION) {
                        result = resultProvider;
                    }
                    else
                    {
                        // Setup must run first: showInterstitial then calls cache or show on the
                        // manager instance that setup just configured.
                        setupProviderInterstitial(parameters_json);
                        showInterstitial(activity, parameters_json, shouldShow);

                        // Reported as 0 even when the provider name matches neither manager, in
                        // which case nothing is cached or shown.
                        result = RESULT_INTERSTITIAL;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error showing interstitial");
                result = RESULT_NOTHING;
            }
        }
        //Notify Unity
        Log.e(TAG, "Interstitial " + result);
        // Only the -1 result is sent to Unity; 0 and 1337 are returned without a message.
        if (result == RESULT_NOTHING && !GAME_OBJECT_OBSERVER.equals("")) {
            try {
                UnityPlayer.UnitySendMessage(GAME_OBJECT_OBSERVER, "OnCacheInterstitialFailed", "Interstitial failed to cache. Be sure to initialized AdsLib before caching an interstitial.");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the rewarded-video ad unit from the parameters of the interstitial publisher, so the
     * config must put the Rewarded-Video-AdUnit key there. A missing map, a missing key or an
     * empty value logs and returns, and a missing publisher returns silently. Loading starts only
     * when no ad is loaded yet, and a null listener is replaced by a new RewardedVideoListener.
     */
    public void configRewardedVideo(final Activity activity, String observer, RewardedVideoListener listener) {
        GAME_OBJECT_OBSERVER = observer;
        if (GAME_OBJECT_OBSERVER == null)
            GAME_OBJECT_OBSERVER = "";
        //Get parameters for Video
        PublicityData parameters_json = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
        if (parameters_json != null) {
            Map<String, String> parameters = parameters_json.getParameters();
            if (parameters == null) {
                Log.d("Rewarded Video", "Error requesting video parameters");
                return;
            }
            if (!parameters.containsKey(AD_UNIT_ID_VIDEO)) {
                Log.d("Rewarded Video", "Error requesting video parameters");
                return;
            }
            String ad_unit_id = parameters.get(AD_UNIT_ID_VIDEO);
            if (ad_unit_id == null || ad_unit_id.equals("")) {
                Log.d("Rewarded Video", "Error requesting video parameters");
                return;
            }

            // MobileAds is initialized with the configured ad unit string before the shared
            // rewarded instance is fetched.
            MobileAds.initialize(activity, ad_unit_id);

            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
            if (mRewardedVideoAd != null && !mRewardedVideoAd.isLoaded()) {
                if (listener == null) {
                    mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListener());
                } else {
                    mRewardedVideoAd.setRewardedVideoAdListener(listener);
                }
                Bundle extras = new Bundle();
                // The _noRefresh extra reaches the AdMob adapter through addNetworkExtrasBundle on
                // the request below.
                extras.putBoolean("_noRefresh", true);

                mRewardedVideoAd.loadAd(ad_unit_id,
                        new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build());
            } else {
                // A loaded ad is kept, and its listener is not replaced by the one passed in.
                Log.d("Rewarded Video", "Video already cached");
            }

        }
    }

    public void configRewardedVideo(final Activity activity, String observer) {
        configRewardedVideo(activity, observer, null);
    }

    /**
     * Shows only a loaded ad. Calling before configRewardedVideo, or before the load finishes,
     * only logs.
     */
    public void showRewardedVideo() {
        //Show ad
        if (mRewardedVideoAd != null && mRewardedVideoAd.isLoaded()) {
            mRewardedVideoAd.show();
        } else {
            Log.d("Rewarded Video", "Tried to show a video reward not ready yet");
        }
    }

    /**
     * Hands the stored reward out once: the result wraps the item and the field is cleared. A
     * second call returns null until setRewardItem stores a new reward.
     */
    public RewardItem consumeReward() {
        RewardItem returnableItem = null;
        if (rewardItem != null) {
            // Keep the consumed reward, the field is cleared below
            final RewardItem consumedItem = rewardItem;
            // The wrapper reads through to the captured item, so it keeps working after the field
            // is cleared.
            returnableItem = new RewardItem() {
                @Override
                public String getType() {
                    return consumedItem.getType();
                }

                @Override
                public int getAmount() {
                    return consumedItem.getAmount();
                }
            };
            rewardItem = null;
        }
        return returnableItem;
    }

    /**
     * shouldShow and the placement field select the call. For example, shouldShow false with any
     * non-null placement calls cacheInterstitialPlacement on the matched manager. The mediation
     * branch also needs hasInterstitial, and a name matching neither manager changes only
     * provider.
     */
    private void showInterstitial(final Activity activity, final PublicityData parameters_json, boolean shouldShow) {
        if (parameters_json != null) {
            // Recorded before the name check, so getProvider returns this publisher even when
            // nothing is shown.
            provider = parameters_json;

            try {
                // A null name throws here and is caught below, so no manager is called.
                String current_providerName = parameters_json.getName().toLowerCase();

                if (current_providerName.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag())) {
                    Log.d(TAG, "Publicidad seleccionada AdMobInterstitial");
                    if (!shouldShow) {
                        if (placement == null) {
                            AdmobAdManager.getInstance().cacheInterstitial();
                        } else {
                            AdmobAdManager.getInstance().cacheInterstitialPlacement();
                        }
                    } else {
                        if (placement == null) {
                            AdmobAdManager.getInstance().showInterstitial();
                        } else {
                            AdmobAdManager.getInstance().showInterstitialPlacement();
                        }
                    }
                } else if (current_providerName.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && parameters_json.hasInterstitial()) {
                    Log.d(TAG, "Publicidad seleccionada AdmobMediation con Interstitial");
                    if (!shouldShow) {
                        if (placement == null) {
                            AdmobMediationAdManager.getInstance().cacheInterstitial();
                        } else {
                            AdmobMediationAdManager.getInstance().cacheInterstitialPlacement();
                        }
                    } else {
                        if (placement == null) {
                            AdmobMediationAdManager.getInstance().showInterstitial();
                        } else {
                            AdmobMediationAdManager.getInstance().showInterstitialPlacement();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Shows what an earlier cache call prepared. The flag is cleared before the lookup, so a
     * missing publisher or a failed show still uses up the cached state. The current publisher is
     * looked up again rather than stored, so its name must still match the manager that cached the
     * ad.
     */
    public void showCachedInterstitial() {
        if (interstitialCached) {
            interstitialCached = false;

            PublicityData parameters_json = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
            if (parameters_json != null) {
                provider = parameters_json;

                try {
                    String current_providerName = parameters_json.getName().toLowerCase();

                    if (current_providerName.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag())) {
                        Log.d(TAG, "Publicidad seleccionada AdMobInterstitial Cacheada");
                        AdmobAdManager.getInstance().showCachedInterstitial();
                    } else if (current_providerName.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && parameters_json.hasInterstitial()) {
                        Log.d(TAG, "Publicidad seleccionada AdmobMediation con Interstitial Cacheada");
                        AdmobMediationAdManager.getInstance().showCachedInterstitial();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works like showCachedInterstitial but also sets the observer, and only when a cached ad is
     * flagged.
     */
    public void showCachedInterstitialObserver(String observer) {
        if (interstitialCached) {
            GAME_OBJECT_OBSERVER = observer == null ? "" : observer;
            interstitialCached = false;
            PublicityData parameters_json = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
            if (parameters_json != null) {
                provider = parameters_json;
                try {
                    String current_providerName = parameters_json.getName().toLowerCase();
                    if (current_providerName.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag())) {
                        Log.d(TAG, "Publicidad seleccionada AdMobInterstitial Cacheada");
                        AdmobAdManager.getInstance().showCachedInterstitial();
                    } else if (current_providerName.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && parameters_json.hasInterstitial()) {
                        Log.d(TAG, "Publicidad seleccionada AdmobMediation con Interstitial Cacheada");
                        AdmobMediationAdManager.getInstance().showCachedInterstitial();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The AdmobAdManager branch shows regardless of placement, while the mediation branch also
     * needs a non-null placement from the last configInterstitials. With a null placement the flag
     * is still cleared and nothing is shown.
     */
    public void showCachedInterstitialPlacement() {
        if (interstitialPlacementCached) {
            interstitialPlacementCached = false;
            PublicityData parameters_json = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
            if (parameters_json != null) {
                provider = parameters_json;
                try {
                    String current_providerName = parameters_json.getName().toLowerCase();

                    if (current_providerName.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag())) {
                        Log.d(TAG, "Publicidad seleccionada AdMobInterstitial Cacheada");
                        AdmobAdManager.getInstance().showCachedInterstitialPlacement();

                    } else if (current_providerName.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && parameters_json.hasInterstitial()) {
                        Log.d(TAG, "Publicidad seleccionada AdmobMediation con InterstitialPlacement Cacheada");
                        if (placement != null) {
                            AdmobMediationAdManager.getInstance().showCachedInterstitialPlacement();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike showCachedInterstitialPlacement, both branches here need a non-null placement field.
     * The observer changes only when the placement flag is true.
     */
    public void showCachedInterstitialPlacementObserver(String observer) {
        if (interstitialPlacementCached) {
            GAME_OBJECT_OBSERVER = observer == null ? "" : observer;
            interstitialPlacementCached = false;
            PublicityData parameters_json = AdsParser.shareAdsParser().getInterstitialPublisherByCountryIsoCode(false);
            if (parameters_json != null) {
                provider = parameters_json;
                try {
                    String current_providerName = parameters_json.getName().toLowerCase();
                    if (current_providerName.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag())) {
                        Log.d(TAG, "Publicidad seleccionada AdMobInterstitial Cacheada");
                        if (placement != null) {
                            AdmobAdManager.getInstance().showCachedInterstitialPlacement();
                        }

                    } else if (current_providerName.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag()) && parameters_json.hasInterstitial()) {
                        Log.d(TAG, "Publicidad seleccionada AdmobMediation con InterstitialPlacement Cacheada");
                        if (placement != null) {
                            AdmobMediationAdManager.getInstance().showCachedInterstitialPlacement();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void configAds(final Activity activity, boolean ads_status) {
        // Defaults the banner to the bottom, centred horizontally.
        configAds(activity, ads_status, Gravity.BOTTOM | Gravity.CENTER);
    }

    /**
     * Runs on the UI thread because it edits views. It looks for a view whose resource id is named
     * layoutAdsGroup. If none exists, it inflates the ads_container layout, which must hold that
     * id, sets the gravity and adds it on top of the root view. The container is then emptied,
     * made visible and handed to the view overload.
     */
    public void configAds(final Activity activity, final boolean ads_status, final int gravity) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Resources resources = activity.getResources();
                    String pkgName = activity.getPackageName();
                    try {
                        // The root view is cast to FrameLayout and the container to LinearLayout
                        // below. If either cast fails, the exception is printed and no banner is
                        // set up.
                        ViewGroup layout = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
                        ViewGroup layoutAds = (ViewGroup) layout.findViewById(resources.getIdentifier("layoutAdsGroup", "id", pkgName));

                        if (layoutAds == null)//Si no esta lo agregamos
                        {
                            //Agregamos contenedor de ads
                            ViewGroup layoutGroup = (ViewGroup) activity.getLayoutInflater().inflate(resources.getIdentifier("ads_container", "layout", pkgName), null);
                            layoutAds = (ViewGroup) layoutGroup.findViewById(resources.getIdentifier("layoutAdsGroup", "id", pkgName));
                            ((LinearLayout) layoutAds).setGravity(gravity);
                            ((LinearLayout) layoutAds).setHorizontalGravity(Gravity.CENTER);

                            ((FrameLayout) layout).addView(layoutGroup);
                            // Brought to front so the banner draws above the other children of the
                            // root view.
                            layoutGroup.bringToFront();
                            layoutGroup.requestLayout();
                            layoutGroup.invalidate();
                        }

                        // Clearing here removes a banner left by an earlier call, whether the
                        // container was found or just inflated.
                        layoutAds.removeAllViews();
                        layoutAds.setVisibility(View.VISIBLE);

                        //Si ya existe el contenedor lo usamos, si no, usamos el generico
                        configAds(activity, layoutAds, ads_status);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    public void configAds(final Activity activity, View layoutPublicidad, boolean ads_status) {
        configAds(activity, layoutPublicidad, ads_status, null);
    }

    /**
     * Stores the activity and container in fields before anything else, because
     * configDefaultBanner and setupProvider read them. With ads on and a connection, it sets up
     * the country's banner publisher and retries the same lookup once on any exception. A second
     * failure reaches the outer catch, which empties and hides the container. With ads off or
     * offline, the container is emptied and hidden.
     */
    public void configAds(final Activity activity, View layoutPublicidad, boolean ads_status, DefaultBannerConfig defaultBanner) {
        try {
            context = activity;
            layoutAdsGroup = (ViewGroup) layoutPublicidad;
            // A fresh list on each call; any views in it are detached from the container after
            // setup.
            adsViewList = new ArrayList<>();
            // A non-null default banner needs the container set just above, because the method
            // uses it directly.
            configDefaultBanner(activity, defaultBanner);

            if (ads_status && InternetConnection.checkConnection(context)) // Comprobar (ads) y conexion a internet
            {
                PublicityData parameters_json = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(false);

                try {
                    setupProvider(adsViewList, parameters_json);
                } catch (Exception e) {
                    Log.e(TAG, "Error initializing ads, insert default");
                    Log.d(TAG, "Error -> Publicidad seleccionada AdWhirl");
                    // The retry uses the same non-default lookup as the first try.
                    parameters_json = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(false);
                    setupProvider(adsViewList, parameters_json);
                }

                if (layoutAdsGroup != null && adsViewList.size() > 0) {
                    for (View adView : adsViewList) {
                        layoutAdsGroup.removeView(adView);
                    }
                }

            } else {
                Log.e(TAG, "Ads disabled");
                if (layoutAdsGroup != null) {
                    layoutAdsGroup.removeAllViews();
                    layoutAdsGroup.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error initializing ads");
            ViewGroup layoutAds = (ViewGroup) layoutPublicidad;

            if (layoutAds != null) {
                layoutAds.removeAllViews();
                layoutAds.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Banners match AdmobAdManager by its banner config tag, not by the interstitial tag used on
     * the interstitial path. The mediation manager also gets the interstitial container. A null
     * publisher, a null name or an unknown name sets up nothing and throws nothing.
     */
    private void setupProvider(ArrayList<View> viewList, PublicityData parameters_json) throws ConfigAdsException {
        if (parameters_json != null && parameters_json.getName() != null) {
            String current_providerName = parameters_json.getName().toLowerCase();

            if (current_providerName.equalsIgnoreCase(AdmobAdManager.getInstance().getConfigTag())) {
                AdmobAdManager.getInstance().setup(parameters_json, context, layoutAdsGroup);
                AdmobAdManager.getInstance().showBanner();

            } else if (current_providerName.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag())) {
                AdmobMediationAdManager.getInstance().setup(parameters_json, context, layoutAdsGroup, layoutInterstitialGroup);
                AdmobMediationAdManager.getInstance().showBanner();
            }
        }
    }

    /**
     * Chooses the manager by the same names as showInterstitial, the interstitial tag for
     * AdmobAdManager, so that the provider set up is the one shown.
     */
    private void setupProviderInterstitial(PublicityData parameters_json) throws ConfigAdsException {
        // Unlike the banner path, the mediation manager here also receives the placement.
        if (parameters_json != null && parameters_json.getName() != null) {
            String current_providerName = parameters_json.getName().toLowerCase();

            if (current_providerName.equalsIgnoreCase(AdmobAdManager.getInstance().getInterstitialConfigTag())) {
                AdmobAdManager.getInstance().setupInterstitial(parameters_json, context);

            } else if (current_providerName.equalsIgnoreCase(AdmobMediationAdManager.getInstance().getConfigTag())) {
                AdmobMediationAdManager.getInstance().setupInterstitial(parameters_json, context, layoutAdsGroup, layoutInterstitialGroup, placement);
            }
        }
    }

    /**
     * First swaps the banner to the default provider. Then, when default_data is non-null, the
     * default publisher has a name and delay is positive, it starts the follow-up: a ChartBoost
     * delayed task, or the subclass hook for any other name. A delay of zero or less only shows
     * the default.
     */
    public void showDefaultAdProviderForAWhile(PublicityData default_data, long delay) {
        showDefaultAdProvider();

        // Fetched separately from the publisher that showDefaultAdProvider sets up, because that
        // setup runs later on the UI thread.
        PublicityData default_provider = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(true);
        Log.d("ADS", "ShowForAWhile " + delay);
        if (default_data != null && default_provider != null && default_provider.getName() != null && delay > 0) {
            try {
                default_provider.getName().toLowerCase();
                // equalsIgnoreCase already ignores case, so the lowercased copy above is not
                // needed for this match.
                if (default_provider.getName().equalsIgnoreCase(ChartBoostAdManager.getInstance().getConfigTag())) {
                    ChartBoostAdManager.getInstance().getDelayedTask(context, default_provider, layoutAdsGroup, delay).execute();
                } else {
                    showCustomDefaultAdProviderForAWhile(default_data, default_provider, delay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the container's queue so the swap runs on the UI thread. The default publisher
     * (lookup flag true) replaces the current banner, and a failure empties and hides the
     * container. A null container does nothing.
     */
    public void showDefaultAdProvider() {
        if (layoutAdsGroup != null) {
            layoutAdsGroup.post(new Runnable() {
                @Override
                public void run() {
                    layoutAdsGroup.removeAllViews();
                    Log.d(TAG, "Publicidad seleccionada AdWhirl");
                    try {
                        PublicityData default_provider = AdsParser.shareAdsParser().getBannerPublisherByCountryIsoCode(true);
                        setupProvider(null, default_provider);

                    } catch (Exception e) {
                        layoutAdsGroup.removeAllViews();
                        layoutAdsGroup.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Eliminate AdsLib Banner
     *
     * @param activity The activity which contains the banner.
     */
    public static void removeAds(final Activity activity) {
        // Resolves the container id by its resource name. A null activity does nothing.
        if (activity != null) {
            Resources resources = activity.getResources();
            String pkgName = activity.getPackageName();
            int layout_banner_id = resources.getIdentifier("layoutAdsGroup", "id", pkgName);
            removeAds(activity, layout_banner_id);
        }
    }

    /**
     * Eliminate AdsLib Banner
     *
     * @param activity The activity which contains the banner.
     * @param id       Id of the layout which contains the banner.
     */
    public static void removeAds(final Activity activity, final int id) {
        // The activity must be non-null here. Removal runs on the UI thread, and a view that is
        // not found is skipped.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ViewGroup layoutPublicidad = (ViewGroup) activity.findViewById(id);
                    if (layoutPublicidad != null) {
                        layoutPublicidad.removeAllViews();
                        layoutPublicidad.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The default banner which will be displayed while the ad isn't rendered
     *
     * @param activity      The activity used to build the default banner.
     * @param defaultBanner The default banner configuration, may be null.
     */
    public void configDefaultBanner(Activity activity, DefaultBannerConfig defaultBanner) {
        // Adding is posted so it happens on the UI thread. showTemporary is read when the post
        // runs, so a removeTemporaryView call in between keeps the default banner from appearing.
        if (defaultBanner != null) {
            layoutAdsGroup.setVisibility(View.VISIBLE);
            temporaryView = defaultBanner.getBanner(activity);
            layoutAdsGroup.post(new Runnable() {
                @Override
                public void run() {
                    if (showTemporary)
                        addTemporaryView();
                }
            });
        }
    }

    /**
     * Removing default ad provider while google play ad loads
     */
    public void removeTemporaryView() {
        Log.d(TAG, "Removing Temporary View");
        // Cleared before posting, so a pending add from configDefaultBanner skips the view.
        showTemporary = false;
        if (temporaryView != null && layoutAdsGroup != null) {
            try {
                layoutAdsGroup.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after any add already queued on the same view, so an add followed
                        // by a remove leaves no default banner.
                        layoutAdsGroup.removeView(temporaryView);
                        Log.d(TAG, "Removed Temporary View");
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adding default ad provider while google play ad loads
     */
    public void addTemporaryView() {
        // Checks the flag again because the method is public and can be called directly. An
        // addView failure, such as the view already having a parent, is printed and ignored.
        if (temporaryView != null && layoutAdsGroup != null && showTemporary) {
            try {
                layoutAdsGroup.addView(temporaryView);
                layoutAdsGroup.invalidate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Publisher set by the last interstitial show or cached-show call. Banner setup does not
     * change it, and it is null before any of those calls.
     */
    public PublicityData getProvider() {
        return provider;
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    /**
     * Stores the reward that consumeReward later hands out once.
     */
    public void setRewardItem(RewardItem rewardItem) {
        this.rewardItem = rewardItem;
    }
}
