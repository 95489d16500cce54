package com.gi.adslibrary.mediation;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gi.adslibrary.manager.AdmobMediationAdManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.ads.banner.BannerListener;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.Map;

/* - Implementacion de la clase que contiene 'Custom Event'
 **/

public class StartAppMediationEvent extends BasicMediationEvent implements
		CustomEventBanner, CustomEventInterstitial {

	/**
	 * Keys read from the server parameter. A request missing either developerid or appid fails as
	 * an invalid request.
	 */
	private static final String DEVELOPER_ID = "developerid";
	private static final String APP_ID = "appid";
	public final static String CONFIG_TAG = "StartApp";

	// Encargado de realizar los pedidos de AD y mostrarlos
	private Banner startAppBanner;

	// Encargado de realizar los pedidos de AD y mostrarlos
	private StartAppAd startAppAd;

	// Listener que nos devuelve el resultado del LoadAd
	private StartAppInterstitialListener startAppInterstitialListener;

	// Listener de AdMob
	private CustomEventInterstitialListener customEventInterstitialListener;

	@Override
	public void requestInterstitialAd(Context context,
									  final CustomEventInterstitialListener customEventInterstitialListener,
									  String serverParameter, MediationAdRequest adRequest, Bundle extras) {

		Log.d(AdmobMediationAdManager.TAG, "START_APP -> Se pide interstitial");
		this.customEventInterstitialListener = customEventInterstitialListener;

		// A null map means nothing could be read from the server parameter. The request fails
		// before the SDK is touched.
		Map<String, String> parameter = super.checkParameters(serverParameter);
		// En caso de que no se obtenga ningun extra se retorna el error
		if (parameter == null) {
			customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		startAppAd = new StartAppAd(context);

		// Se obtienen los datos definidos en los parametros del servidor
		final String startAppDeveloperId = super.getParameterString(parameter,DEVELOPER_ID) ;
		final String startAppAppId = super.getParameterString(parameter,APP_ID);

		// Both ids are needed, because each init call below uses them.
		if (startAppDeveloperId == null || startAppAppId == null) {
			customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		// Se procede a inicializar el SDK con los datos obtenidos
		StartAppSDK.init(context, startAppAppId, false);
		// Both init calls run on every request, before an ad is loaded or a banner is built.
		StartAppAd.init(context, startAppDeveloperId, startAppAppId);

		// Se inicializa el Listener de StartApp
		startAppInterstitialListener = new StartAppInterstitialListener(
				customEventInterstitialListener);

		// Realiza el pedido de AD
		startAppAd.loadAd(startAppInterstitialListener);
	}

	@Override
	public void showInterstitial() {
		// Shows only a loaded, ready ad. The same listener then receives the display, hide and
		// click events.
		if (startAppAd != null && startAppAd.isReady() && startAppInterstitialListener != null)
			startAppAd.showAd(startAppInterstitialListener);
	}

	@Override
	public boolean cleanAds() {
		// Reports false without releasing anything.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.gi.adslibrary.mediation.BasicMediationEvent#getPublisher()
	 */
	@Override
	public String getPublisher() {
		return null;
	}

	@Override
	public void requestBannerAd(Context context, final CustomEventBannerListener bannerListener,
			String serverData, AdSize size, MediationAdRequest mediationAdRequest, Bundle extras) {
		Log.d(AdmobMediationAdManager.TAG, "STARTAPP -> Se pide banner" );
		Map<String, String> parameter = super.checkParameters(serverData);
		// En caso de no tener información se setea el error de 'Invalid Request'
		if (parameter == null) {
			bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}
		// Se obtienen los datos definidos en los parametros del servidor
		final String startAppDeveloperId = super.getParameterString(parameter,DEVELOPER_ID) ;
		final String startAppAppId = super.getParameterString(parameter,APP_ID);

		if (startAppDeveloperId == null || startAppAppId == null) {
			bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			return;
		}

		// Se procede a inicializar el SDK con los datos obtenidos
		StartAppSDK.init(context, startAppAppId, false);
		StartAppAd.init(context, startAppDeveloperId, startAppAppId);

		// Agregamos el listener de StartApp
		Banner startAppBanner = new Banner(context, new BannerListener() {
			@Override
			public void onReceiveAd(View view) {
				bannerListener.onAdLoaded(view);
			}

			@Override
			public void onFailedToReceiveAd(View view) {
				// Every StartApp banner failure is reported to mediation as an invalid request.
				bannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}

			@Override
			public void onClick(View view) {
				bannerListener.onAdClicked();
			}
		});
		// Sizes the banner to the requested AdSize in pixels and centres it horizontally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				size.getWidthInPixels(context), size.getHeightInPixels(context));
		//Se settean los parametros 'width' y 'height'
		params.gravity = Gravity.CENTER_HORIZONTAL;
		startAppBanner.setLayoutParams(params);
	}

	/**
	 * Serves as both the load listener and the display listener of the StartApp interstitial, and
	 * maps each event to the AdMob interstitial listener.
	 */
	public class StartAppInterstitialListener implements
			AdEventListener, AdDisplayListener {

		private CustomEventInterstitialListener listener;

		public StartAppInterstitialListener(
				CustomEventInterstitialListener listener) {
			this.listener = listener;
		}

		@Override
		public void onReceiveAd(Ad ad) {
			// A null ad is reported as no fill, the same as an explicit load failure.
			if (ad == null) {
				Log.d(AdmobMediationAdManager.TAG, "STARTAPP -> Listener Interstital - Se llama a onReceiveAd Failure" );
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
			} else {
				Log.d(AdmobMediationAdManager.TAG, "STARTAPP -> Listener Interstital - Se llama a onReceiveAd Success" );
				listener.onAdLoaded();
			}
		}

		@Override
		public void onFailedToReceiveAd(Ad ad) {
			listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
		}

		@Override
		public void adHidden(Ad ad) {
			listener.onAdClosed();
		}

		@Override
		public void adDisplayed(Ad ad) {
			listener.onAdOpened();
		}

		@Override
		public void adClicked(Ad ad) {
			listener.onAdClicked();
		}

		@Override
		public void adNotDisplayed(Ad ad) {
			// No implementado
		}
	}



	@Override
	public void onDestroy() {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}
}
