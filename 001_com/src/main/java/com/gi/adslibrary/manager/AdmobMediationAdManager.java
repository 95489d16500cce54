/*
 * Builds and shows AdMob banner and interstitial ads for a Unity game and reports ad events back
 * to Unity. setup stores the activity, layouts and provider, then configMediationAdBanner sizes an
 * AdView from the screen, picks an ad unit from the provider's parameter map and attaches it to
 * the ads layout; showBanner later loads it. showInterstitial builds a new InterstitialAd per call
 * and hands it to one of two lazily created listeners, picked by whether setupInterstitial left a
 * placement set. Those listeners either keep the loaded ad in the inherited cache fields or show
 * it at once, depending on isCacheActivated. Every onAdLoaded also runs the two-pass cleanup of
 * registered mediation events.
 */
package com.gi.adslibrary.manager;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.gi.adslibrary.AdsManager;
import com.gi.adslibrary.data.PublicityData;
import com.gi.adslibrary.exception.ConfigAdsException;
import com.gi.adslibrary.mediation.BasicMediationEvent;
import com.gi.adslibrary.thread.ShowAdProviderDelayedTask;
import com.gi.adslibrary.util.SystemUtility;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared as one instance through getInstance; the private constructor keeps other code from making
 * a second one.
 */
public class AdmobMediationAdManager extends CachingAdManager {
	
	public static final String TAG = AdmobMediationAdManager.class.getSimpleName();
	/**
	 * Returned by getConfigTag as this manager's configuration key.
	 */
	public static final String CONFIG_TAG = "admobmediation";
	/**
	 * Fixed view id given to the view added by addViewInterstitial, so that cleanViewInterstitial
	 * can find and remove it later.
	 */
	public static final int ID_VIEW_INTERSTITAL = 20130701;
	private static final boolean DEBUG = false;
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AdmobMediationAdManager thisManager;
	
	/**
	 * Keys looked up in the provider's parameter map to find the ad unit for each ad size or kind.
	 */
	private static final String TAG_MEDIATION_BANNER = "banner";
	private static final String TAG_MEDIATION_INTERSTITIAL = "interstitial";
	private static final String TAG_MEDIATION_LEADERBOARD = "leaderboard";
	private static final String TAG_MEDIATION_FULL_BANNER = "fullBanner";
	private static final String TAG_MEDIATION_INTERSTITIAL_PROMO = "interstitialPromo";
	private static final String TAG_MEDIATION_INTERSTITIAL_SPLASH = "interstitialSplash";
	
	/**
	 * Width thresholds used by getCorrectAdSize and getAdUnitBySize to choose between the banner,
	 * full banner and leaderboard formats.
	 */
	private static final int MIN_WIDTH_LEADERBOARD = 800;
	private static final int MIN_WIDTH_FULL_BANNER = 319;
	
	/**
	 * Holds the parameter map that getAdUnit reads ad unit ids from; required by showInterstitial
	 * and by both setup methods.
	 */
	private PublicityData mediationProvider;

	private Activity context;
	private ViewGroup adsLayoutGroup;
	/**
	 * Container for the custom interstitial view; it stays null when the three-argument setup is
	 * used, and addViewInterstitial then does nothing.
	 */
	private ViewGroup layoutInterstitialGroup;
	//Managed for banners
	private AdView adView;
	
	private AdListener mediationListener;
	private AdListener mediationListenerPlacement;
	private AdListener mediationListenerBanner;
	
	private InterstitialAd interstitial;
	private InterstitialAd interstitialPlacement;
	//Managed for cleaning AdViews
	private List<BasicMediationEvent> cleanableEvents;
	
	/**
	 * When non-null, showInterstitial takes the placement path and getAdUnit may use this value as
	 * a key in the parameter map.
	 */
	private String placement;
	private int adController;
	
	private AdmobMediationAdManager(){
	}
	
	public static AdmobMediationAdManager getInstance(){
		
		// Created lazily, with no locking, on the first call.
		if(thisManager==null){
			
			thisManager = new AdmobMediationAdManager();
		}
		return thisManager;
	}
	
	@Override
	public String getConfigTag() {
		
		return CONFIG_TAG;
	}
	
	@Override
	public ShowAdProviderDelayedTask getDelayedTask(Activity context,
			PublicityData provider, ViewGroup adsLayout, long timeInterval) {
		
		// No delayed task is provided; callers always get null from this manager.
		return null;
	}
	
	@Override
	public void setup(PublicityData provider, Activity context,
			ViewGroup adsLayout) throws ConfigAdsException {
		
		// Passes null for the interstitial group, so only the banner is configured.
		this.setup(provider, context, adsLayout, null);
	}

	@Override
	public void showInterstitial(boolean cache) throws ConfigAdsException {
		
		// Both values come from an earlier setup or setupInterstitial call; without them the call
		// fails with ConfigAdsException.
		if(context != null && mediationProvider != null){
			
			// With a null size, getAdUnit gives the placement's own key if the map has it, and
			// otherwise the "interstitial" key.
			String adUnit = getAdUnit(context, mediationProvider, null);
			
			// An empty placement is not null, so it takes the placement branch here, while
			// getAdUnit treats it as having no placement and returns the "interstitial" unit.
			if(placement==null){
				if(adUnit != null){
					
					// A fresh InterstitialAd is built on each call; the shared listener reads this
					// field when loading completes, so the latest request is the one it caches or
					// shows.
					interstitial = new InterstitialAd(context);
					interstitial.setAdUnitId(adUnit);
					interstitial.setAdListener(getMediationListener(cache));
					AdRequest request = new AdRequest.Builder().build();
					interstitial.loadAd(request);
				}else{
					
					throw new ConfigAdsException();
				}
			}else{
				
				interstitialPlacement = new InterstitialAd(context);
				interstitialPlacement.setAdUnitId(adUnit);
				interstitialPlacement.setAdListener(getMediationListenerPlacement(cache));
				AdRequest request = new AdRequest.Builder().build();
				interstitialPlacement.loadAd(request);
			}
		}else{
			
			throw new ConfigAdsException();
		}
	}

	@Override
	public void showBanner() throws ConfigAdsException{
		
		// Every failure here, including the missing-banner case, is logged and rethrown as a new
		// ConfigAdsException.
		try{
			if(adView !=null){
				
				AdRequest request = new AdRequest.Builder().build();
				// Clears the temporary view through AdsManager before the real banner request
				// starts.
				AdsManager.shareAdsManager().removeTemporaryView();
				adView.loadAd(request);
			}else{
				
				throw new ConfigAdsException();
			}
		}catch(Exception e){
			
			e.printStackTrace();
			throw new ConfigAdsException();
		}
	}
	
	public void setup(PublicityData provider, Activity context,
			ViewGroup adsLayout,ViewGroup groupLayout)
			throws ConfigAdsException {
		
		// Fields are only overwritten when both values are present, so a failed call leaves the
		// earlier configuration in place.
		if( provider!=null && context!=null){
		
			this.mediationProvider=provider;
			this.context = context;
			this.adsLayoutGroup = adsLayout;
			this.layoutInterstitialGroup = groupLayout;
			
			configMediationAdBanner(context, provider);
		}else{
			
			throw new ConfigAdsException();
		}
	}
	
	public void setupInterstitial(PublicityData provider, Activity context,
			ViewGroup adsLayout,ViewGroup groupLayout, String placement)
			throws ConfigAdsException {
		
		// Stored before the null check, so the placement changes even when this call then throws.
		this.placement = placement;
		if( provider!=null && context!=null){
		
			this.mediationProvider=provider;
			this.context = context;
			this.layoutInterstitialGroup = groupLayout;
			
			// Resolves the ad size and ad unit for the given context; getAdUnit logs the unit, and
			// nothing else is stored here.
			configMediationAd(context, provider);
		}else{
			
			throw new ConfigAdsException();
		}
	}
	
	/**
	 * Works from the smaller of the two dimension values, cut to an int. Example: 360 on a phone
	 * gives BANNER, 600 on a tablet gives FULL_BANNER, and 800 or more gives LEADERBOARD; every
	 * branch replaces the SMART_BANNER starting value.
	 */
	private AdSize getCorrectAdSize(Activity context){
		AdSize sizeAd = AdSize.SMART_BANNER;
		
		float width = SystemUtility.getWidthScreenDpiX(context);
		float height = SystemUtility.getWidthScreenDpiY(context);
		
		float screenFactor = width <= height? width:height;
		int currentScreenFactor = (int) screenFactor;
		int screenWidth = currentScreenFactor;
		
		// Widths up to 319 always get BANNER, whether or not the device is a tablet.
		if( screenWidth <= MIN_WIDTH_FULL_BANNER ){
			
			sizeAd = AdSize.BANNER;
		}else if(screenWidth < MIN_WIDTH_LEADERBOARD){
			
			boolean isTabletDevice = SystemUtility.isTabletNewCriteria(context);
			
			if (!isTabletDevice) {
				
				sizeAd = AdSize.BANNER;
			}else{
				
				sizeAd = AdSize.FULL_BANNER;
			}
		} else {
			
			sizeAd = AdSize.LEADERBOARD;
		}
		
		Log.d(TAG, "AdSize: " + sizeAd);
		
		return sizeAd;
	}
	
	/**
	 * Returns null when there is no provider or the provider has no parameter map; a non-empty
	 * placement that is present as a key wins over any size-based key.
	 */
	private String getAdUnit(Activity context,PublicityData provider, AdSize sizeAd){
		
		String adUnit = null;
		Map<String, String> keys = null;
		
		if(provider!=null && (keys=provider.getParameters())!=null){
			
			if(placement!=null && !placement.equals("")){
				if(!keys.containsKey(placement)){
					adUnit = getAdUnitBySize(context, sizeAd, keys);
				}else{
					adUnit = keys.get(placement);
				}
			}else{
				adUnit = getAdUnitBySize(context, sizeAd, keys);
			}
		}
		
		Log.d(TAG, "AdUnit: "+adUnit);
		return adUnit;
	}
	
	/**
	 * A null size means an interstitial. For banner sizes the key is chosen by
	 * SystemUtility.getWidthScreen rather than the value getCorrectAdSize used, so the two can
	 * differ: if that width is 480 while sizeAd is BANNER, the "fullBanner" key is used.
	 */
	private String getAdUnitBySize(Activity context, AdSize sizeAd,
			Map<String, String> keys) {
		String adUnit = null;
		if(sizeAd!=null){
			if(sizeAd!=AdSize.LEADERBOARD){
				
				if (SystemUtility.getWidthScreen(context) <= MIN_WIDTH_FULL_BANNER) {
					adUnit = keys.get(TAG_MEDIATION_BANNER);
				} else {
					adUnit = keys.get(TAG_MEDIATION_FULL_BANNER);
				}
				
			}else{
				
				adUnit = keys.get(TAG_MEDIATION_LEADERBOARD);
			}
		}else{
			adUnit = keys.get(TAG_MEDIATION_INTERSTITIAL);
		}
		return adUnit;
	}
	
	public void configMediationAd(Activity context, PublicityData provider)
			throws ConfigAdsException {

		if (context != null && provider != null) {

			AdSize sizeAd = getCorrectAdSize(context);
			getAdUnit(context, provider, sizeAd);
		}else{
			
			throw new ConfigAdsException();
		}
	}
	
	/**
	 * Throws unless both arguments are present and an ad unit is found; on success it replaces the
	 * adView field, and showBanner then loads that view.
	 */
	public void configMediationAdBanner(Activity context, PublicityData provider) throws ConfigAdsException{
		
		if(context!=null && provider!=null){

			AdSize sizeAd = getCorrectAdSize(context);
			String adUnit = getAdUnit(context, provider,sizeAd);
			
			if(adUnit!=null && sizeAd!=null){
				
				adView = new AdView(context);
				adView.setAdSize(sizeAd);
				adView.setAdUnitId(adUnit);
				adView.setAdListener(getMediationListenerBanner(false));
				
				// The view is attached only when an ads layout was given and the unit value is not
				// the literal text "interstitial".
				if( adsLayoutGroup!=null && !adUnit.equals( TAG_MEDIATION_INTERSTITIAL)){
					
					RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					adViewLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
					adViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

					// Any existing children are removed, so the new banner is the only view in the
					// ads layout, centred at its bottom edge.
					if(adsLayoutGroup.getChildCount()>=1){
						adsLayoutGroup.removeAllViews();
					}
					adsLayoutGroup.addView(adView, adViewLayoutParams);
				}
			}else{
				
				throw new ConfigAdsException();
			}
		}else{
			
			throw new ConfigAdsException();
		}
	}
	
	/**
	 * The list is created on first use; null events are ignored.
	 */
	public void addCleanableEvent(BasicMediationEvent event){

		if(cleanableEvents==null){
			
			cleanableEvents = new ArrayList<BasicMediationEvent>();
		}
		
		if(event!=null){
			
			Log.d(TAG, "Anotado evento para la limpieza");
			cleanableEvents.add(event);
		}
	}
	
	/**
	 * Cleaning takes two passes. The first pass only marks an event ready and keeps it. On the
	 * next pass cleanAds runs, and the event is dropped if that returns true or kept for a retry
	 * if it returns false. Example: an event added before the first load is only marked by that
	 * load and cleaned by the second.
	 */
	private void cleanAllEvents(){
		
		if(cleanableEvents!=null && cleanableEvents.size()>0){
			// Events are cleaned on the second pass; the first pass only marks them as ready
			List<BasicMediationEvent> cleaner = new ArrayList<BasicMediationEvent>();
			for(BasicMediationEvent event:cleanableEvents){
				
				if(event==null){
					continue;
				}else{
					if(event.isReadyToClean()){
						
						if(event.cleanAds()){
							
							//No se agrega
						}else{
							
							cleaner.add(event);
						}
					}else{
						
						event.setReadyToClean(true);
						cleaner.add(event);
					}
				}
			}
			// The survivors are copied back into the same list object instead of replacing it.
			cleanableEvents.clear();
			cleanableEvents.addAll(cleaner);
		}
	}
	
	public void addViewInterstitial(View viewInterstitial){
		
		// Any earlier interstitial view is removed first, so at most one view with this id is
		// added by this method at a time.
		if(viewInterstitial!=null && layoutInterstitialGroup!=null){
			
			this.cleanViewInterstitial();
			
			viewInterstitial.setId(ID_VIEW_INTERSTITAL);

			layoutInterstitialGroup.addView(viewInterstitial);
		}
	}
	
	protected void cleanViewInterstitial(){
		
		// Removal needs adsLayoutGroup as well, which is set by setup and not by
		// setupInterstitial.
		if(adsLayoutGroup!=null && layoutInterstitialGroup!=null){
			
			View myView = layoutInterstitialGroup.findViewById( ID_VIEW_INTERSTITAL );
			
			if(myView!=null){
				
				layoutInterstitialGroup.removeView(myView);
			}
		}
	}
	
	public ViewGroup getAdsLayoutGroup() {
		
		return adsLayoutGroup;
	}
	
	/**
	 * Built once and reused by every showInterstitial call without a placement. Each callback
	 * forwards an event to the Unity object named by AdsManager.GAME_OBJECT_OBSERVER and skips it
	 * when that name is empty.
	 */
	public AdListener getMediationListener(final boolean showAds){
		
		if( mediationListener==null){
			
			mediationListener = new AdListener() {
			
				@Override
			public void onAdLeftApplication() {
				
				super.onAdLeftApplication();
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdLeftAplication interstitial");
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInterstitialLeftApp", "Interstitial left application");
				}	
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				super.onAdFailedToLoad(errorCode);
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdFailedToLoad interstitial");
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheInterstitialFailed", "Interstitial failed to cache. Be sure to initialized AdsLib before caching an interstitial.");
				}
			}

			@Override
			public void onAdClosed() {

				super.onAdClosed();
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdClosed interstitial" );
				
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInterstitialDismissed", "Interstitial dismissed.");
				}	
			}

			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
				
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdLoaded. isCacheActivated: "+isCacheActivated);
				
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheInterstitialSucceeded", "Interstitial cached successfully.");
				}
				
				// Sets the shared AdsManager flag; this listener's onAdClosed does not reset it.
				AdsManager.interstitialCached = true;
				
				cleanAllEvents();
				// With caching on, the loaded ad is kept in the inherited cachedInterstitial for a
				// later show; otherwise it is shown as soon as it is loaded.
				if(isCacheActivated){
					
					if(interstitial!=null){

						cachedInterstitial = interstitial;
					}
				}else{

					if (interstitial!=null && interstitial.isLoaded()) {
						
						interstitial.show();
					}
				}
				
				// Puts the banner back on top of its sibling views once the interstitial has
				// loaded.
				if (adView != null) {
					
					adView.bringToFront();
				}
				
			}

			@Override
			public void onAdOpened() {
				
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdOpened interstitial");
				
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInterstitialDisplayed", "Interstitial displayed.");
				}	
				
				super.onAdOpened();
			}
		};	
		}
		return mediationListener;
	}
	
	/**
	 * Used when a placement is set. It differs from the plain listener in that onAdClosed clears
	 * the cached placement ad and its AdsManager flag, so a closed ad is not shown twice from the
	 * cache.
	 */
	public AdListener getMediationListenerPlacement(final boolean showAds){
		if(mediationListenerPlacement==null){
			mediationListenerPlacement = new AdListener() {
			
			@Override
			public void onAdLeftApplication() {
				
				super.onAdLeftApplication();
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdLeftAplication interstitial");
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnBannerLeftApp", "Interstitial left application");
				}	
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {

				super.onAdFailedToLoad(errorCode);
				
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdFailedToLoad interstitial");
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheInterstitialFailed", "Interstitial failed to cache. Be sure to initialized AdsLib before caching an interstitial.");
				}	
			}

			@Override
			public void onAdClosed() {

				super.onAdClosed();
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdClosed interstitial" );
				
				cachedInterstitialPlacement = null;
				
				AdsManager.interstitialPlacementCached = false;
				
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInterstitialDismissed", "Interstitial dismissed.");
				}	
			}

			@Override
			public void onAdLoaded() {

				super.onAdLoaded();
				
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdLoaded. isCacheActivated: "+isCacheActivated);
				
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnCacheInterstitialSucceeded", "Interstitial cached successfully.");
				}
				
				// Marks the placement ad as cached, and cleanAllEvents moves every registered
				// event one step through its two-pass cleanup.
				AdsManager.interstitialPlacementCached = true;
				cleanAllEvents();
				if(isCacheActivated){
					
					if(interstitialPlacement!=null){
						cachedInterstitialPlacement = interstitialPlacement;
					}
					
				}else{

					if (interstitialPlacement.isLoaded()) {
						
						interstitialPlacement.show();
					}
				}
				
				if (adView != null) {
					
					adView.bringToFront();
				}
				
			}

			@Override
			public void onAdOpened() {
				
				Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdOpened interstitial");
				if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
					UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnInterstitialDisplayed", "Interstitial displayed.");
				}	
				super.onAdOpened();
			}
		};	
		}
		return mediationListenerPlacement;
	}
	
	/**
	 * Attached to the AdView in configMediationAdBanner. Only left-application and load failures
	 * are forwarded to Unity; load success runs event cleanup and keeps the banner in front.
	 */
	public AdListener getMediationListenerBanner(boolean showAds){
		if(mediationListenerBanner==null){
			mediationListenerBanner = new AdListener() {
				
				@Override
				public void onAdLeftApplication() {
					
					Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdLeftAplication banner");
					if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
						UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnBannerLeftApp", "OnBannerLeftApp");
					}
					
					super.onAdLeftApplication();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

					if(!AdsManager.GAME_OBJECT_OBSERVER.equals("")){
						UnityPlayer.UnitySendMessage(AdsManager.GAME_OBJECT_OBSERVER, "OnBannerFailed", "OnBannerFailed");
					}
					
					super.onAdFailedToLoad(errorCode);
	
					Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdFailed banner" );
					
				}

				@Override
				public void onAdClosed() {

					super.onAdClosed();
					Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdClosed banner" );
				}

				@Override
				public void onAdLoaded() {

					super.onAdLoaded();
					
					Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdLoaded banner. isCacheActivated: "+isCacheActivated);
					
					cleanAllEvents();
					
					if (adView != null) {
						
						adView.bringToFront();
					}
					
				}

				@Override
				public void onAdOpened() {

					super.onAdOpened();
					Log.d(TAG,"ADMOB MEDIATION -> Se llama al onAdOpened banner" );
					
				}
			};	
		}
		return mediationListenerBanner;
	}

	/**
	 * @return the mediationProvider
	 */
	public PublicityData getMediationProvider() {
		// Returns the provider last stored by a setup call or by setMediationProvider.
		return mediationProvider;
	}

	/**
	 * @param mediationProvider the mediationProvider to set
	 */
	public void setMediationProvider(PublicityData mediationProvider) {
		// Replaces the provider that later getAdUnit lookups and showInterstitial read; an AdView
		// that already exists keeps its current unit.
		this.mediationProvider = mediationProvider;
	}
}
