/*
 * Stand-in for the Chartboost Mediation (Helium) SDK (com.chartboost.heliumsdk), which no package
 * registry serves as a jar. It is not the SDK: the package holds only the members that the
 * mediation's Helium adapters call. HeliumSdk.start starts it; then each load runs its auction for the
 * placement, whose winning bid is the one set by bid(placement, partnerId, price) (else DEFAULT_PARTNER
 * at DEFAULT_PRICE), or fails with the error that fail(id, error) names for the placement (or, at
 * start, the app id). Every callback is called on the main looper, and every call the app makes is kept
 * in calls. A full-screen ad shows as a plain dialog (a tap on it is a click, closing it ends the ad);
 * it earns its reward after VIDEO_MILLIS. A banner is a plain view of its size that counts its
 * impression once on the screen.
 */
package com.chartboost.heliumsdk;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.chartboost.heliumsdk.domain.ChartboostMediationError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class HeliumStandIn {

	public static final String DEFAULT_PARTNER = "chartboost";
	public static final String DEFAULT_PRICE = "1.00";
	/** How long a full-screen ad plays before it earns its reward. */
	public static final long VIDEO_MILLIS = 3000;

	/** Every SDK call the app made, in order, e.g. "start app-1", "loadFullscreen placement-1", "show placement-1". */
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	static final Map<String, ChartboostMediationError> FAILING = new ConcurrentHashMap<String, ChartboostMediationError>();
	private static final Map<String, Map<String, String>> BIDS = new ConcurrentHashMap<String, Map<String, String>>();

	private HeliumStandIn() {
	}

	/** The placement's auction is won by this partner at this price (null: a bid without a price); a null partner restores the default. */
	public static void bid(String placement, String partnerId, String price) {
		if (partnerId == null) {
			BIDS.remove(placement);
			return;
		}
		Map<String, String> bid = new HashMap<String, String>();
		bid.put("partner_id", partnerId);
		if (price != null) bid.put("price", price);
		BIDS.put(placement, bid);
	}

	/** Makes every later start with this app id, or every later load and show of this placement, fail with the error; null lets it succeed again. */
	public static void fail(String id, ChartboostMediationError error) {
		if (error == null) FAILING.remove(id);
		else FAILING.put(id, error);
	}

	/** Why a load or show of the placement fails now: not started, or the error fail named; null when it doesn't. */
	public static ChartboostMediationError failure(String id) {
		return HeliumSdk.started ? FAILING.get(id) : ChartboostMediationError.NOT_STARTED;
	}

	/** The winning bid of the placement's auction. */
	public static Map<String, String> auction(String placement) {
		Map<String, String> bid = BIDS.get(placement);
		if (bid != null) return new HashMap<String, String>(bid);
		Map<String, String> winner = new HashMap<String, String>();
		winner.put("partner_id", DEFAULT_PARTNER);
		winner.put("price", DEFAULT_PRICE);
		return winner;
	}

	public static void record(String call) {
		calls.add(call);
		Log.i("Helium", call);
	}

	public static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	/** The ad's creative: one solid shape with a word on it. */
	public static TextView creative(TextView view, int color) {
		view.setText("Ad");
		view.setTextColor(Color.WHITE);
		view.setBackgroundColor(color);
		view.setGravity(Gravity.CENTER);
		return view;
	}
}
