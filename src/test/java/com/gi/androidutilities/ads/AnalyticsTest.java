/*
 * Checks, under Robolectric, that the logging helper passes only debug lines to the log and that
 * the analytics front end hands out one shared manager per backend type. It also checks that each
 * manager forwards start, stop, screens and events to the Google, Flurry or comScore tracker. A
 * last test checks that the install-referrer receiver splits its URL-encoded referrer into
 * parameters. Each test asserts on state that the tracker classes record or on ShadowLog.
 */
package com.gi.androidutilities.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;

import com.flurry.android.FlurryAgent;
import com.gi.androidutilities.ads.analytics.AnalyticsManager;
import com.gi.androidutilities.ads.analytics.AnalyticsManager.AnalyticsType;
import com.gi.androidutilities.ads.analytics.Event;
import com.gi.androidutilities.ads.analytics.IAnalyticsManager;
import com.gi.androidutilities.util.log.LogUtility;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Logging, the analytics front end and the install referrer. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	/**
	 * Robolectric creates, starts and resumes this activity; JUnit makes a new test instance per
	 * test method, so each test gets its own context.
	 */
	private final Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void onlyDebugLinesReachTheLog() {
		// The three-argument debug call is expected to join its message parts with a hyphen, so
		// "jornada" and "1" become "jornada-1". The info and error calls must add nothing under
		// the tag, so the count stays 1.
		LogUtility.d("Liga", "jornada", "1");
		LogUtility.i("Liga", "oculto");
		LogUtility.e("Liga", "oculto");
		assertEquals(1, ShadowLog.getLogsForTag("Liga").size());
		assertEquals("jornada-1", ShadowLog.getLogsForTag("Liga").get(0).msg);
	}

	@Test
	public void googleTracksScreensAndEvents() {
		IAnalyticsManager google = AnalyticsManager.sharedAnaliticsManager(AnalyticsType.Google);
		// A second lookup with the same type must return the very same instance, so counters such
		// as active activities are shared between callers.
		assertSame(google, AnalyticsManager.sharedAnaliticsManager(AnalyticsType.Google));
		google.onStart(activity);
		google.measuringScreen(activity, "Menu");
		google.trackEvent(activity, new Event("partido", "gol", "Betis", 3L));
		EasyTracker tracker = EasyTracker.getInstance(activity);
		assertEquals(1, tracker.activeActivities);
		// Hits are read in send order: index 0 is the screen view from measuringScreen and index 1
		// is the event.
		Map<String, String> screen = tracker.sentHits.get(0), event = tracker.sentHits.get(1);
		// In the measurement protocol "&cd" carries the screen name and "&t" the hit type, while
		// "&ea" and "&ev" carry the event action and value; the long 3L is sent as the string "3".
		assertEquals("Menu", screen.get("&cd"));
		assertEquals("appview", screen.get("&t"));
		assertEquals("gol", event.get("&ea"));
		assertEquals("3", event.get("&ev"));
		google.onStop(activity);
		assertEquals(0, tracker.activeActivities);
	}

	@Test
	public void flurryUsesTheAppKeyAndLogsEvents() {
		IAnalyticsManager flurry = AnalyticsManager.sharedAnaliticsManager(AnalyticsType.Flurry);
		flurry.onStart(activity);
		// The key is looked up by resource name at run time, so the test accepts whatever the
		// flurry_api_key string resource holds.
		assertEquals(activity.getString(activity.getResources().getIdentifier("flurry_api_key", "string", activity.getPackageName())),
				FlurryAgent.apiKey);
		flurry.measuringScreen(activity, "Menu");
		flurry.trackEvent(activity, new Event("partido", "gol"));
		// Each logged entry is an array with the event name at index 0. measuringScreen logs under
		// "measuring_screen", and trackEvent logs under the event category with the action in the
		// parameter map at index 1.
		assertEquals("measuring_screen", FlurryAgent.loggedEvents.get(0)[0]);
		assertEquals("partido", FlurryAgent.loggedEvents.get(1)[0]);
		assertEquals("gol", ((Map<?, ?>) FlurryAgent.loggedEvents.get(1)[1]).get("action"));
		flurry.onStop(activity);
		// onStop must close the session that onStart opened.
		assertEquals(0, FlurryAgent.openSessions);
	}

	@Test
	public void comScoreWritesItsMeasuresToTheLog() {
		// An event with only a category is expected to log an empty action and label and a zero
		// value under the tag ComScoreAnalyticsManager.
		AnalyticsManager.sharedAnaliticsManager(AnalyticsType.comScore).trackEvent(activity, new Event("partido"));
		assertEquals("Tracking event category: partido,action: ,label: ,opt value: 0",
				ShadowLog.getLogsForTag("ComScoreAnalyticsManager").get(0).msg);
	}

	@Test
	public void referrerParametersAreDecoded() {
		// The empty anonymous subclass only makes the receiver instantiable; the parsing runs in
		// the inherited onReceive.
		BaseBroadcastReceiverReferrer receiver = new BaseBroadcastReceiverReferrer() {};
		// The extra arrives percent-encoded (%3D is '=' and %26 is '&'), so it must be decoded
		// before it is split, and the value yields the two pairs utm_source and utm_campaign.
		receiver.onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER")
				.putExtra("referrer", "utm_source%3Dtienda%26utm_campaign%3Dliga"));
		assertEquals("tienda", receiver.parametersReferrer.get("utm_source"));
		assertEquals("liga", receiver.parametersReferrer.get("utm_campaign"));
	}
}
