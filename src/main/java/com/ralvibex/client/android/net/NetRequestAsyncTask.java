/*
 * Runs one HTTP request off the main thread through NetUtils and parses the body as JSON. Failures
 * are recorded as a NetRequestError, and both the error and the result are handed to the listener
 * on the main thread, if it can still take events.
 */
package com.ralvibex.client.android.net;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.utils.Preferences;

import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetRequestAsyncTask extends AsyncTask<URL, Integer, Long> {

	private static final String TAG = NetRequestAsyncTask.class.getSimpleName();
	private Context applicationContext;
	private Ralvibex.RequestResult result;
	private NetRequestError error;
	private ResponseListener listener;
	private Ralvibex.RequestType type;
	private String url;
	private String params;
	private String token;
	private Boolean sendToken;
	private Boolean ignore401s;

	public NetRequestAsyncTask(ResponseListener listener, Ralvibex.RequestType type, String url, String params, Context applicationContext, Boolean sendToken,
	                           Boolean ignore401s) {
		this.listener = listener;
		this.url = url;
		this.type = type;
		this.params = params;
		this.applicationContext = applicationContext;
		this.sendToken = sendToken;
		this.ignore401s = ignore401s;
		// The token is read once here, so a token saved after construction is not used by this
		// task.
		if (sendToken)
			token = Preferences.sharedInstance(applicationContext).getValue(Preferences.TOKEN);
	}

	@Override
	protected Long doInBackground(URL... args) {
		result = NetUtils.sharedInstance(applicationContext).makeNetworkRequest(type, url, params, token, sendToken, ignore401s);
		if (!result.responseBody.isEmpty()) {
			try {
				// A body starting with '[' becomes responseArray; any other non-empty body is
				// parsed into responseObject.
				if (result.responseBody != null && result.responseBody.length() > 0 && result.responseBody.charAt(0) == '[') {
					result.responseArray = new JSONArray(result.responseBody);
				} else {
					result.responseObject = new JSONObject(result.responseBody);
				}
			} catch (JSONException e) {
				// A parse failure is only recorded, and the result is still delivered to the
				// listener.
				error = new NetRequestError("JSONException", e);
			}
		}
		// A status error replaces any JSON error. For example, a 404 with a valid JSON body still
		// sets responseObject, but the error becomes "httpStatusCodeError". Code 0 means no HTTP
		// status was received.
		if (result.code >= 400) {
			error = new NetRequestError("httpStatusCodeError", new Exception());
		} else if (result.code == 0) {
			error = new NetRequestError("Exception", new Exception());
		}
		// onPostExecute ignores this value and reads the fields instead.
		return 1l;
	}

	protected void onProgressUpdate(Integer... progress) {
	}

	protected void onPostExecute(Long result) {
		// When the listener can no longer receive events, the outcome is dropped.
		if (listener.canReceiveEvents()) {
			listener.onRequestCompletion(error, this.result);
		}
	}
}
