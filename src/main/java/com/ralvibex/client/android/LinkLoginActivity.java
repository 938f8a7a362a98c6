/*
 * Signs a user in from a link. onCreate reads a Uri extra, copies its user and token query
 * parameters into a JSON body, and posts it through NetUtils with this activity as the listener.
 * It then shows a spinner over the login view. The network result comes back in
 * onRequestCompletion, which goes one of two ways. On success, handleSuccess saves the returned
 * token, user and session ids and finishes. On error, evaluateError turns the status code into a
 * message shown in a dialog whose OK button finishes the activity.
 */
package com.ralvibex.client.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvibex.client.android.net.NetRequestError;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.ResponseListener;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.views.ProgressSpinnerView;

import org.json.JSONException;
import org.json.JSONObject;

public class LinkLoginActivity extends LifecycleActivity implements ResponseListener {
	private ProgressSpinnerView spinnerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		NetUtils.sharedInstance(getApplicationContext());

		// Obtain passed in link info
		Intent intent = getIntent();
		// Requires the launching intent to carry extras with a Uri under link_login_key; with no
		// extras this line throws a NullPointerException before anything is posted.
		Uri linkUri = (Uri) intent.getExtras().get("link_login_key");

		// Create JSON params from URI
		JSONObject params = createParamsFromUri(linkUri);

		// Post link login data
		NetUtils.sharedInstance(getApplicationContext()).postToLinkLogin(params, this);

		setContentView(R.layout.activity_link_login);

		// Show spinner
		spinnerView = (ProgressSpinnerView) findViewById(R.id.link_login_progress_spinner);
		spinnerView.show(true, findViewById(R.id.link_login_view));
	}

	/**
	 * getQueryParameter returns null for an absent parameter, and JSONObject.put with a null value
	 * removes the key, so a link without a token yields a body holding only user. Example:
	 * ?user=u1&token=t9 gives {"user":"u1","token":"t9"}.
	 */
	private JSONObject createParamsFromUri(Uri uri) {
		JSONObject params = new JSONObject();
		try {
			params.put("user", uri.getQueryParameter("user"));
			params.put("token", uri.getQueryParameter("token"));
		} catch (JSONException e) { }

		return params;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.link_login, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();


		// The settings item is consumed without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Expects responseObject to hold string fields token, user and id. If any is missing, the
	 * JSONException is swallowed: the spinner stays hidden, nothing is saved and the activity
	 * remains open.
	 */
	public void handleSuccess(Ralvibex.RequestResult result) {
		// Hide spinner
		spinnerView.show(false, findViewById(R.id.link_login_view));

		try {
			String token = result.responseObject.getString("token");
			String userMongoId = result.responseObject.getString("user");
			String sessionMongoId = result.responseObject.getString("id");

			// Persist user information
			NetUtils.sharedInstance(getApplicationContext()).saveUser(token, userMongoId, sessionMongoId);

			JSONObject amplitudeProperties = new JSONObject();
			amplitudeProperties.put("User id", userMongoId);

			// Finish activity
			finish();
		} catch (JSONException e) {
		}
	}

	public void onRequestCompletion(NetRequestError requestError, Ralvibex.RequestResult requestResult) {
		// A null error means success. Otherwise the status code and body of requestResult go to
		// evaluateError, so requestResult must be non-null on the error path too.
		if(requestError == null)
			handleSuccess(requestResult);
		else
			evaluateError(requestResult.code, requestResult.responseObject);
	}

	/*****************************************************************
	 * Error methods
	 *****************************************************************/

	private void evaluateError(int code, JSONObject responseJSON) {
		// Hide spinner
		spinnerView.show(false, findViewById(R.id.link_login_view));

		String errorMessage = "";
		Boolean errorFound = false;

		// 419 and 422 are checked before the range test, and any code from 500 upward gives the
		// server message. Example: 419 gives the expired text, 503 the server text, and 401 or 404
		// fall through to the generic text.
		if(code == 419) {
			// Token is stale
			errorFound = true;
			errorMessage = "This link has expired";
		} else if(code == 422) {
			// Token was already used
			errorFound = true;
			errorMessage = "This link was already used";
		} else if(code > 499) {
			// 500 level error
			errorFound = true;
			errorMessage = "Something appears to be wrong with our servers";
		}

		if(!errorFound)
			errorMessage = "Something went wrong trying to sign you in";

		// Show error dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The only button finishes the activity, so every error path ends the sign-in screen once
		// the user taps OK.
		builder.setMessage(errorMessage)
				.setTitle("Sign in error")
				.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Finish activity
						finish();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
