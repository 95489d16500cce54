package com.gi.genericlibrary.parser.json;

import com.gi.pushlibrary.data.JSONData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser JSON
 */
public class RegisterJSONParser {
	private JSONObject jObject;
	private String jString;

	public static final String TAG_ERRORS = "errors";
	public static final String TAG_CODE = "code";
	public static final String TAG_DESCRIPTION = "description";
	public static final String TAG_SUCCESS = "success";
	public static final String TAG_OK = "OK";
	private List<JSONData> success;
	private List<JSONData> errors;

	/**
	 * 
	 * @param jString
	 *            JSON to be parsed
	 */
	public RegisterJSONParser(String jString) {
		// A null argument leaves jString unset; setJSONString can supply it before parse.
		if (jString != null)
			this.jString = jString;
		success = new ArrayList<JSONData>();
		errors = new ArrayList<JSONData>();
	}

	/**
	 * 
	 * @return List of JSONData error
	 */
	public List<JSONData> getErrorsList() {
		return errors;
	}

	/**
	 * 
	 * @return JSON string
	 */
	public String getJSONString() {
		return this.jString;
	}

	/**
	 * 
	 * @return List of JSONData sucess
	 */
	public List<JSONData> getSuccessList() {
		return success;
	}

	/**
	 * Parses the JSON for enumerate error and success informations
	 * 
	 * @throws Exception
	 */
	public void parse() throws Exception {

		// Malformed JSON throws here, before the lists are cleared, so earlier results survive a
		// failed parse.
		jObject = new JSONObject(jString);
		JSONArray error = null;
		String jSucces = null;

		// Clearing lets parse be called repeatedly without piling up entries.
		success.clear();
		errors.clear();

		// A missing or non-array "errors" entry is ignored and leaves error null.
		try {
			error = jObject.getJSONArray(TAG_ERRORS);
		} catch (Exception e) {
		}

		try {
			jSucces = jObject.getString(TAG_SUCCESS);
		} catch (Exception e) {
		}

		if (error != null) {
			if (error.length() > 0) {
				JSONObject err = null;
				int cant = error.length();
				int i = 0;
				while (i < cant) {
					err = error.getJSONObject(i);
					// Each error needs both code and description. A missing one throws out of
					// parse after the earlier errors were added.
					errors.add(new JSONData(err.getString(TAG_CODE), err.getString(TAG_DESCRIPTION)));
					i++;
				}
			}
		}

		// Success is recorded only when "success" equals "OK", ignoring case, and is stored with
		// code "0".
		if (jSucces != null && jSucces.equalsIgnoreCase(TAG_OK)) {
			success.add(new JSONData("0", jSucces));
		}

	}

	/**
	 * 
	 * @param errors
	 *            List of JSONData error
	 */
	public void setErrorsList(List<JSONData> errors) {
		this.errors = errors;
	}

	/**
	 * 
	 * @param jString
	 *            JSON String
	 */
	public void setJSONString(String jString) {
		this.jString = jString;
	}

	/**
	 * 
	 * @param success
	 *            List of JSONData success
	 */
	public void setSuccessList(List<JSONData> success) {
		this.success = success;
	}
}
