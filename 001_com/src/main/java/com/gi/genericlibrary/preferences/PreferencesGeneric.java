package com.gi.genericlibrary.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * General application preferences
 */
public class PreferencesGeneric {
	// Default values returned when a preference is missing
	/**
	 * Used for boolean preference type
	 */
	public static boolean DEFAULT_VALUE_BOOLEAN = false;
	/**
	 * Used for long preference type
	 */
	public static long DEFAULT_VALUE_LONG = 0;
	/**
	 * Used for integer preference type
	 */
	public static int DEFAULT_VALUE_INT = 0;
	/**
	 * Used for String preference type
	 */
	public static String DEFAULT_VALUE_STRING = "";

	/**
	 * Delete a preference
	 * 
	 * @param context
	 *            CONTEXT
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 */
	public static void deletePreference(Context context,
			String preferenceName, String key) {
		// Each preferenceName is its own private file; getSharedPreferences creates it if absent.
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(key);
		// commit writes synchronously and blocks the calling thread; its result is ignored.
		// Removing an absent key changes nothing.
		editor.commit();
	}

	/**
	 * Get all the preferences of a file
	 * 
	 * @param context
	 *            Context
	 * @param preferenceName
	 *            name of the preference file
	 * @return map of file preferences
	 */
	public static Map<String, Object> getAllPreferences(Context context,
			String preferenceName) {
		// Unchecked cast: values come back boxed as whatever type each key was stored with.
		return (Map<String, Object>) context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE).getAll();
	}

	/**
	 * Gets a boolean value from preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @return boolean value
	 */
	public static boolean getPreferenceBoolean(Context context,
			String preferenceName, String key) {
		boolean value;
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// A missing key yields DEFAULT_VALUE_BOOLEAN. The defaults are mutable statics, so the
		// value read at call time applies.
		value = prefs.getBoolean(key, DEFAULT_VALUE_BOOLEAN);
		return value;
	}

	/**
	 * Gets a integer value from preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @return int value
	 */
	public static int getPreferenceInt(Context context, String preferenceName,
			String key) {
		int value;
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// A missing key yields DEFAULT_VALUE_INT, so a stored 0 and an absent key look the same.
		value = prefs.getInt(key, DEFAULT_VALUE_INT);
		return value;
	}

	/**
	 * Gets a long value from preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @return long value
	 */
	public static long getPreferenceLong(Context context,
			String preferenceName, String key) {
		long value;
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// A missing key yields DEFAULT_VALUE_LONG. Reading a key stored with another type throws
		// ClassCastException.
		value = prefs.getLong(key, DEFAULT_VALUE_LONG);
		return value;
	}

	/**
	 * Gets a String value from preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @return String value
	 */
	public static String getPreferenceString(Context context,
			String preferenceName, String key) {
		String value;
		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		// A missing key yields DEFAULT_VALUE_STRING, so a stored empty string and an absent key
		// are indistinguishable.
		value = prefs.getString(key, DEFAULT_VALUE_STRING);
		return value;
	}

	/**
	 * Sets a boolean value in preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @param value
	 *            boolean value
	 */
	public static void setPreferenceBoolean(Context context,
			String preferenceName, String key, boolean value) {

		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(key, value);
		// Synchronous commit: the value is on disk when this returns, at the cost of blocking the
		// caller.
		editor.commit();
	}

	/**
	 * Sets a integer value in preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @param value
	 *            int value
	 */
	public static void setPreferenceInt(Context context, String preferenceName,
			String key, int value) {

		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Writing a key that held another type replaces it, and later reads must use the new type.
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Sets a long value in preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @param value
	 *            long value
	 */
	public static void setPreferenceLong(Context context,
			String preferenceName, String key, long value) {

		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Sets a String value in preferences
	 * 
	 * @param context
	 * @param preferenceName
	 *            name of the preference file
	 * @param key
	 *            key that identifies the preference
	 * @param value
	 *            String value
	 */
	public static void setPreferenceString(Context context,
			String preferenceName, String key, String value) {

		SharedPreferences prefs = context.getSharedPreferences(preferenceName,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Same file and commit rules as the other setters; an existing key is overwritten.
		editor.putString(key, value);
		editor.commit();
	}
}
