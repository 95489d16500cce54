package com.gi.androidutilities.ads.analytics;

/**
 * An abstract class for create the differents analytics manager
 * 
 *
 */
public abstract class AnalyticsManager {
	
	private static final String TAG = AnalyticsManager.class.getSimpleName();

	/** The different analytics types */
	public enum AnalyticsType {
		/** Google type */
		Google, //
		/** Flurry type */
		Flurry, //
		/** comScore type */
		comScore
	}

	/** The analytics manager */
	private static IAnalyticsManager googleAnalyticsManager;
	/** The analytics manager */
	private static IAnalyticsManager flurryAnalyticsManager;
	/** The analytics manager */
	private static IAnalyticsManager comScoreAnalyticsManager;

	/** Protected constructor */
	protected AnalyticsManager() {}

	/**
	 * Get the analytics manager
	 * 
	 * @param type
	 *            The analytics type
	 * 
	 * @return The analytics manager
	 */
	public static IAnalyticsManager sharedAnaliticsManager(AnalyticsType type) {
		// Each type gets one instance, created on first request and reused for the rest of the
		// process. A null type throws NullPointerException at the switch.
		switch (type) {
			case Google:
				if (googleAnalyticsManager == null) {
					googleAnalyticsManager = new GoogleAnalyticsManager();
				}
      		return googleAnalyticsManager;
			case Flurry:
				if (flurryAnalyticsManager == null) {
					flurryAnalyticsManager = new FlurryAnalyticsManager();
				}
      		return flurryAnalyticsManager;
			case comScore:
				if (comScoreAnalyticsManager == null) {
					comScoreAnalyticsManager = new ComScoreAnalyticsManager();
				}
      		return comScoreAnalyticsManager;
			// No current constant reaches this branch. An AnalyticsType added without its own case
			// falls back to the shared Google manager.
			default:
				if (googleAnalyticsManager == null) {
					googleAnalyticsManager = new GoogleAnalyticsManager();
				}
      		return googleAnalyticsManager;
		}
	}
}
