/*
 * Reads and writes org.json values without letting JSONException reach the caller. The getters
 * turn a missing, null or mistyped value into null, an empty string or array, or a caller-given
 * default, and the put helpers drop a failed write. The wrappers use the string and boolean
 * getters to copy server JSON into Realm entities, so these fallbacks decide what a missing field
 * becomes there.
 */
package com.ralvibex.client.android.models.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	private static final String TAG = JSONUtils.class.getSimpleName();

	public static String getStringFromJSONGuardedEmptyIfNull(JSONObject entityJSONObject, String key) {
		String emptyIfNull = getStringFromJSONGuarded(entityJSONObject, key);
		if(emptyIfNull == null) {
			emptyIfNull = "";
		}
		return emptyIfNull;
	}

	public static String getStringFromJSONGuarded(JSONObject entityJSONObject, String key) {
		String val = null;
		try {
			// Returns null both for a JSON null and for an absent key. With the key absent, the
			// second test passes, getString throws, and the catch leaves val null.
			if(!entityJSONObject.isNull(key) || !entityJSONObject.has(key)) {
				val = entityJSONObject.getString(key);
			}
		} catch (JSONException e) {
			// rescued
		}
		return val;
	}

	public static Boolean getBooleanFromJSONGuarded(JSONObject entityJSONObject, String key, Boolean defaultToValue) {
		Boolean val = getBooleanFromJSONGuarded(entityJSONObject, key);
		if(val == null) {
			val = defaultToValue;
		}
		return val;
	}

	public static Boolean getBooleanFromJSONGuarded(JSONObject entityJSONObject, String key) {
		Boolean val = null;
		try {
			val = entityJSONObject.getBoolean(key);
		} catch (JSONException e) {
			// rescued
		}
		return val;
	}

	/**
	 * onError is returned when the key is absent or its value cannot be read as an int; for
	 * example getIntFromJSONGuarded(obj, "count", -1) gives -1 when "count" is missing.
	 */
	public static int getIntFromJSONGuarded(JSONObject entityJSONObject, String key, int onError) {
		int val = onError;
		try {
			val = entityJSONObject.getInt(key);
		} catch (JSONException e) {
			// rescued
		}
		return val;
	}

	public static JSONArray getJSONArrayFromJSONObjectGuarded(JSONObject entityJSONObject, String key) {
		JSONArray val;
		try {
			// A missing or non-array value yields a fresh empty array rather than null, so callers
			// can loop over the result without a null check.
			val = entityJSONObject.getJSONArray(key);
		} catch (JSONException e) {
			val = new JSONArray();
		}
		return val;
	}

	public static JSONObject getJSONObjectFromJSONArrayGuarded(JSONArray entitiesJSONArray, int index) {
		JSONObject val = null;
		try {
			val = entitiesJSONArray.getJSONObject(index);
		} catch (JSONException e) {
			// rescued
		}
		return val;
	}

	public static JSONObject getJSONObjectFromStringGuarded(String jsonString) {
		JSONObject val = null;
		try {
			val = new JSONObject(jsonString);
		} catch (JSONException e) {
			// rescued
		}
		return val;
	}

	public static JSONArray getJSONArrayFromStringGuarded(String jsonString) {
		JSONArray val = null;
		try {
			val = new JSONArray(jsonString);
		} catch (JSONException e) {
			// rescued
		}
		return val;
	}

	public static void putInJSONObjectGuarded(JSONObject entityJSONObject, String key, JSONArray childrenJSONArray) {
		try {
			entityJSONObject.put(key, childrenJSONArray);
		} catch (JSONException e) {
			// rescued
		}
	}

	public static void putInJSONObjectGuarded(JSONObject entityJSONObject, String key, Object object) {
		try {
			entityJSONObject.put(key, object);
		} catch (JSONException e) {
			// rescued
		}
	}

	public static Boolean itemsInJSONArrayAreJSONObjects(JSONArray childrenJSONArray) {
		// Only the first element is checked, and an empty array counts as holding objects; [{}, 5]
		// gives true while [5, {}] gives false.
		return childrenJSONArray.length() == 0 || (getJSONObjectFromJSONArrayGuarded(childrenJSONArray, 0) != null);
	}

}
