/*
 * Asks an existing user for the password of the given email, signs in with it, and then links the
 * account using the token passed in the start intent. Submitting validates the password locally,
 * shows the spinner and posts the sign-in with this activity as the listener. On success the
 * session is saved and a connectAccountWithGoogle request is sent; when that request succeeds, the
 * screen returns RESULT_OK. From the third failure with code 401, a login-link email is requested
 * instead, until one has been sent. Other failures go through evaluateError.
 */
package com.ralvibex.client.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.ralvibex.client.android.fragments.NetworkErrorDialogFragment;
import com.ralvibex.client.android.net.NetRequestError;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.ResponseListener;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.utils.Utils;
import com.ralvibex.client.android.views.ProgressSpinnerView;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPasswordActivity extends LifecycleActivity implements ResponseListener {

	// region Fields

	private boolean hasSentEmail;
	private EditText passwordEdit;
	private String email;
	/**
	 * Token from the start intent, sent with the connect request after sign-in. handleSuccess has
	 * a local variable with the same name, so it reads this field as this.token.
	 */
	private String token;
	public static final String EMAIL = "email";
    public static final String TOKEN = "token";
	private ProgressSpinnerView spinner;
	private View form;
	/**
	 * Counts failed sign-in responses since onCreate. It is incremented before the check, so the
	 * first failure makes it 1 and the third makes it 3, which passes the greater-than-2 test.
	 */
	private int errorCount;

	Button submitButton;

	// endregion

	// region Overrides/Lifecycle

	public static Intent newInstance(Context context, String email, String token) {
		Intent intent = new Intent(context, EnterPasswordActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(EMAIL, email);
		bundle.putString(TOKEN, token);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetUtils.sharedInstance(getApplicationContext());

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(false);
		setContentView(R.layout.activity_enter_password);
		// Extras must be loaded before the title is built, because the title's format string is
		// filled with the email.
		loadExtras(savedInstanceState);
		hasSentEmail = false;

		errorCount = 0;

		TextView title = (TextView) findViewById(R.id.title);
		title.setText(String.format(getString(R.string.existing_user_google_enter_password), email));

		passwordEdit = (EditText) findViewById(R.id.password);
		passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView textView,
							int id, KeyEvent keyEvent) {
						// Both the layout's custom IME action and IME_NULL, which the framework
						// sends for an Enter key, submit the form.
						if (id == R.id.ime_action_submit_password
								|| id == EditorInfo.IME_NULL) {
							submitPassword();
							return true;
						}
						return false;
					}
				}
				);

		form = findViewById(R.id.form);

		spinner = (ProgressSpinnerView) findViewById(R.id.submit_password_progess_spinner);
		submitButton = (Button) findViewById(R.id.submit_password);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitPassword();
			}
		});

		addTextWatchers();
	}

	private void loadExtras(Bundle savedInstanceState) {
		// Falls back to the saved-state bundle only when the intent has no extras at all, and
		// reads email and token from the same source.
		email = (getIntent().getExtras() == null) ? savedInstanceState.getString(EMAIL) : getIntent().getExtras().getString(EMAIL);
		token = (getIntent().getExtras() == null) ? savedInstanceState.getString(TOKEN) : getIntent().getExtras().getString(TOKEN);
	}

	public void submitPassword() {
		passwordEdit.setError(null);

		String password = passwordEdit.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// An empty password and a password that fails Utils.isPasswordValid each set their own
		// error message. In both cases no request is sent and focus moves to the field.
		if (TextUtils.isEmpty(password)) {
			passwordEdit.setError(getString(R.string.error_password_required));
			focusView = passwordEdit;
			cancel = true;
		} else if (!Utils.isPasswordValid(password)) {
			passwordEdit.setError(getString(R.string.error_invalid_password));
			focusView = passwordEdit;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first form
			// field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			spinner.show(true, form);
			// The spinner stays up until a response arrives. It is hidden in onRequestCompletion
			// on failure, or in the connect callback after a successful sign-in.
			NetUtils.sharedInstance(getApplicationContext()).postToSignin(email, password, this);
		}
	}

	private void addTextWatchers() {
		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				return;
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The watcher only restyles the button. The button stays clickable, and
				// submitPassword checks the password again.
				if (Utils.isPasswordValid(passwordEdit.getText())) {
					setSubmitButtonValid();
				} else {
					setSubmitButtonInvalid();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				return;
			}

		};

		passwordEdit.addTextChangedListener(textWatcher);
	}

	private void setSubmitButtonValid() {
		submitButton.setBackgroundResource(R.drawable.green_button_background);
		submitButton.setTextColor(Color.WHITE);
	}

	private void setSubmitButtonInvalid() {
		submitButton.setBackgroundResource(R.drawable.white_button_background);
		submitButton.setTextColor(ContextCompat.getColor(this, R.color.button_text_color_dark));
	}

	/**
	 * The code passed in is reused if the email request fails, so with the 401 from the third
	 * failure, the field shows the invalid-password error.
	 */
	private void sendLinkLoginEmailToUser(final int resultCode) {
		NetUtils.sharedInstance(getApplicationContext()).putToRequestLinkLogin(email, new ResponseListener() {
			@Override
			public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {
				if (error == null) {
					// Once an email has been sent, later 401 failures go to evaluateError instead
					// of requesting another email.
					hasSentEmail = true;
					new AlertDialog.Builder(EnterPasswordActivity.this)
							.setMessage(R.string.link_login_email_sent_message)
							.setTitle(R.string.link_login_email_sent_title)
							.setNeutralButton(android.R.string.ok, null)
							.create()
							.show();
				} else {
					evaluateError(resultCode);
				}
			}

			@Override
			public Boolean canReceiveEvents() {
				return EnterPasswordActivity.this.canReceiveEvents();
			}
		});
	}

	private void handleSuccess(Ralvibex.RequestResult result) {
		Amplitude.getInstance().logEvent("Logged In");
		try {
			String token = result.responseObject.getString("token");
			String userMongoId = result.responseObject.getString("user");
			String sessionMongoId = result.responseObject.getString("id");

			JSONObject userProperties = new JSONObject();
			userProperties.put("email", email);
			Amplitude.getInstance().setUserProperties(userProperties, true);

			NetUtils.sharedInstance(getApplicationContext()).saveUser(token, userMongoId, sessionMongoId);

            // The password is read from the field again here, so it must still hold what was
            // submitted when the sign-in response arrives.
            NetUtils.sharedInstance(getApplicationContext()).connectAccountWithGoogle(userMongoId, this.token, passwordEdit.getText().toString(), new ResponseListener() {
                @Override
                public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {
                    // The spinner is hidden in this callback, so it covers both requests of the
                    // sign-in sequence.
                    spinner.show(false, form);
                    if (error == null) {
                        setResult(RESULT_OK);
                        EnterPasswordActivity.this.finish();
                    } else {
                        evaluateError(result.code);
                    }
                }

                @Override
                public Boolean canReceiveEvents() {
                    return EnterPasswordActivity.this.canReceiveEvents();
                }
            });
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void evaluateError(int code) {

		Boolean errorFound = false;
		// Code 401 is shown as an error on the password field. Every other code shows a generic
		// dialog.
		if (code == 401) {
			passwordEdit.setError(getString(R.string.error_invalid_password));
			passwordEdit.requestFocus();
			errorFound = true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.something_went_wrong).setNeutralButton(android.R.string.ok, null);
			final AlertDialog dialog = builder.create();
			dialog.show();
			errorFound = true;
		}
		if (!errorFound) {
			NetworkErrorDialogFragment.createAndShow(getFragmentManager());
		}
	}

	// endregion

	// region ResponseListener

	@Override
	public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {
		if (error == null) {
			handleSuccess(result);
		} else {
			errorCount++;
			spinner.show(false, form);
			// With codes 401, 401 and 401, the first two responses show the field error and the
			// third requests a login-link email, as long as no email has been sent yet.
			if ((errorCount > 2) && !hasSentEmail && (result.code == 401)) {
				sendLinkLoginEmailToUser(result.code);
			} else {
				evaluateError(result.code);
			}
		}
	}

	// endregion

	// region Lifecycle

	@Override
	protected void onResume() {
		super.onResume();
		// Sets an inherited flag on every resume, not just the first one.
		blockNetworkError = true;
	}

	// endregion

	// region Options Items

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button behaves like the back button, without returning RESULT_OK.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// endregion
}
