package com.gi.androidutilities.parser.plist;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Static readers for one level of a parsed plist dictionary. Each getter treats a missing key and
 * a key mapped to null the same way, and throws NullPointerException if the map itself is null.
 */
public class PlistTools {
	private static String tag="PlistTools";

	/**
	 * Devuelve un Entero con el parametro proporcionado o null si este es nulo
	 * 
	 * @param sceneData
	 * @param nameTag
	 * @return
	 */
	public static Integer getIntegerData(HashMap<String, Object> sceneData,
			String nameTag) {
		return getIntegerData(sceneData, nameTag, null);
	}

	/**
	 * Devuelve un Entero con el parametro proporcionado o el valor default
	 * proporcionado si este es nulo
	 * 
	 * @param sceneData
	 * @param nameTag
	 * @param defaultValue
	 * @return
	 */
	public static Integer getIntegerData(HashMap<String, Object> sceneData,
			String nameTag, Integer defaultValue) {
		Integer integerData = defaultValue;

		// Numbers are expected as text. A value such as "12" gives 12. A non-numeric or empty
		// string throws NumberFormatException, and a non-String value throws ClassCastException;
		// neither falls back to the default.
		if (sceneData.get(nameTag) != null) {
			integerData = Integer
					.parseInt((String) sceneData.get(nameTag));
		}
		return integerData;
	}

	/**
	 * Devuelve un String con el parametro proporcionado o null si este es nulo
	 * 
	 * @param sceneData
	 * @param nameTag
	 * @return
	 */
	public static String getStringData(HashMap<String, Object> sceneData,
			String nameTag) {
		String stringData = null;
		if (sceneData.get(nameTag) != null) {
			stringData = (String) sceneData.get(nameTag);
		}
		return stringData;
	}

	/**
	 * Devuelve un Boolean con el parametro proporcionado o el valor default
	 * proporcionado si este es nulo
	 * 
	 * @param sceneData
	 * @param nameTag
	 * @param defaultValue
	 * @return
	 */
	public static Boolean getBooleanData(HashMap<String, Object> sceneData,
			String nameTag, boolean defaultValue) {
		// Unlike numbers, booleans must already be stored as Boolean objects; a String here throws
		// ClassCastException.
		Boolean booleanData = defaultValue;

		if (sceneData.get(nameTag) != null) {
			booleanData = (Boolean) sceneData.get(nameTag);
		}
		return booleanData;
	}

	/**
	 * Devuelve un List<?> con el parametro proporcionado o null si este es
	 * nulo
	 * 
	 * @param sceneData
	 * @param nameTag
	 * @return
	 */
	public static List getListData(HashMap<String, Object> sceneData, String nameTag) {
		List listData = null;
		Log.d(tag, "getListData = "+nameTag+", "+sceneData);

		if (sceneData.get(nameTag) != null) {
			Log.d(tag, "NOT NULL");
			listData = (List) sceneData.get(nameTag);
		}

		return listData;
	}

	/**
	 * Devuelve un HashMap<String, Object> con el parametro proporcionado o
	 * null si este es nulo
	 * 
	 * @param sceneData
	 * @param nameTag
	 * @return
	 */
	public static HashMap<String, Object> getHashMapData(
			HashMap<String, Object> sceneData, String nameTag) {
		HashMap<String, Object> hashMapData = null;

		if (sceneData.get(nameTag) != null) {
			// The cast is unchecked: the nested value must be a HashMap, and its key and value
			// types are not verified until entries are read.
			hashMapData = (HashMap<String, Object>) sceneData.get(nameTag);
		}

		return hashMapData;
	}

	/**
	 * Devuelve un Float con el parametro proporcionado o null si este es nulo
	 * 
	 * @param spriteData
	 * @param nameTag
	 * @return
	 */
	public static Float getFloatData(HashMap<String, Object> spriteData,
			String nameTag) {

		return getFloatData(spriteData, nameTag, null);
	}

	/**
	 * Devuelve un Float con el parametro proporcionado o el valor default
	 * proporcionado si este es nulo
	 * 
	 * @param spriteData
	 * @param nameTag
	 * @param floatData
	 * @return
	 */
	public static Float getFloatData(HashMap<String, Object> spriteData,
			String nameTag, Float floatData) {

		if (spriteData.get(nameTag) != null) {
			// As with integers, a present value must be a String, e.g. "1.5" gives 1.5f; the
			// default is returned only when the key is absent.
			floatData = Float.parseFloat((String) spriteData.get(nameTag));
		}
		return floatData;
	}

	/**
	 * Devuelve un array con el arrayList del parametro proporcionado o null
	 * si este es nulo
	 * 
	 * @param animationsData
	 * @param parameters
	 * @return
	 */
	public static ArrayList getArrayList(HashMap<String, Object> animationsData,
			String parameters) {
		ArrayList array = null;

		if (animationsData.get(parameters) != null) {
			array = (ArrayList) animationsData.get(parameters);
		}

		return array;
	}
}
