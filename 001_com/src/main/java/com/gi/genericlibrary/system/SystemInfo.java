package com.gi.genericlibrary.system;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.gi.genericlibrary.system.exception.SecureIdNotFoundException;

import java.util.Currency;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static methods to query system informations
 */
public class SystemInfo {

	/**
	 * getDeviceId compares the android id against this value and falls back to the telephony id
	 * when they match.
	 */
	public static final String SECURE_ID_FAIL = "9774d56d682e549c";
	/**
	 * Changes app language resources based on language code
	 * 
	 * @param c
	 *            Context
	 * @param locale
	 *            Locale
	 */
	public static void changeLanguageResources(Context c, Locale locale) {
		Resources resources = c.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		// The Configuration is changed in place and pushed back, so resources loaded afterwards
		// from this context use the new locale.
		configuration.locale = locale;
		resources.updateConfiguration(configuration, displayMetrics);
	}

	/**
	 * 
	 * @return phone ISO country code.
	 */
	public static String getCountryPhone() {
		// Taken from the default locale, not the SIM or network; it can be an empty string.
		return Locale.getDefault().getCountry();
	}

	/**
	 * Get the android unique ID, falling back to the telephony device id when
	 * the android id is the known faulty value
	 * 
	 * @param context
	 *            Context
	 * @return Unique ID (String)
	 * @throws SecureIdNotFoundException
	 */
	public static String getDeviceId(Context context) throws SecureIdNotFoundException {
		String id = null;
		try {
			id = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (id == null)
				throw new SecureIdNotFoundException();

			if (id.equals(SECURE_ID_FAIL)) {
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

				id = tm.getDeviceId();
				if (id == null || id.trim().equals(""))
					throw new SecureIdNotFoundException();
			}
		} catch (Exception e) {
			// Every failure, including a null id or a refused telephony lookup, becomes
			// SecureIdNotFoundException, and the original cause is dropped.
			throw new SecureIdNotFoundException();
		}

		return id;
	}

	/**
	 * 
	 * @return phone ISO language code.
	 */
	public static String getLanguagePhone() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 
	 * @return ID of the default time zone
	 */
	public static String getNameTimeZone() {
		TimeZone cTimeZone = TimeZone.getDefault();
		return cTimeZone.getID();
	}

	/**
	 * 
	 * @return Phone currency
	 */
	public static Currency getPhoneCurrency() {
		// Currency.getInstance throws IllegalArgumentException when the default locale has no
		// supported country.
		return Currency.getInstance(Locale.getDefault());
	}
}
