/*
 * Builds JSON log records for ad events, tagged with an id, the app's package name as "host",
 * invh, a short message, a facility and the pubId Bundle rendered as text. One overload records
 * the WebView user agent and a fixed core label. The other puts the exception's text in "ua" and
 * its stack trace in "core". Both return null on any failure instead of throwing.
 */
package com.bravotra.adapter;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdMobLogItem {
	/**
	 * The getJSON parameters of the same name shadow this array, so inside those methods the
	 * argument is what gets logged.
	 */
	public final static String[] short_message = {"onRequest", "onError", "noFill", "onLoaded", "onInit"};
	
	/**
	 * Building a WebView only to read its user agent needs a Context that can create views; any
	 * Throwable here, including from a null pubId, gives null.
	 */
	public static JSONObject getJSON(Context context, String id, String invh, String short_message, String facility, Bundle pubId) {
		try {
			JSONObject log = new JSONObject();	
			log.put("ua", new WebView(context).getSettings().getUserAgentString());	
			log.put("id", id);
			log.put("host", context.getPackageName());
			log.put("core", "Core_3.1.5");
			log.put("invh", invh);
			log.put("short_message", short_message);
			log.put("facility", facility);
			log.put("pubId", pubId.toString());
			return log;     
		} catch (Throwable t) {
			return null;
		}			
	}
	
	public static JSONObject getJSON(Context context, String id, String invh, String short_message, String facility, Bundle pubId, Exception e) {
		try {
			JSONArray core = new JSONArray();
			
			 // n is the array index, so frames keep getStackTrace order, innermost first.
			 int n = 0;
			 for (StackTraceElement elem : e.getStackTrace())
			 {
				 String s = elem.getClassName()+", "+elem.getFileName()+":"+elem.getLineNumber()+" >> "+elem.getMethodName()+"()";
				 core.put(n++,s);
			 }
			
			JSONObject log = new JSONObject();	
			log.put("ua", e.toString());	
			log.put("id", id);
			log.put("host", context.getPackageName());
			log.put("core", core);
			log.put("invh", invh);
			log.put("short_message", short_message);
			log.put("facility", facility);
			log.put("pubId", pubId.toString());
			return log;     
		} catch (Throwable t) {
			return null;
		}			
	}
	
}
