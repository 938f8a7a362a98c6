/*
 * Runs the account-creation screen. It checks a four-field form, posts a sign-up request and, once
 * that succeeds, signs in with the same email and password. Google sign-in is offered as an
 * alternative, where the account's ID token is posted instead. Both sign-in routes report to one
 * SigninListener, which saves the session, logs an analytics event and finishes with
 * AccountActivity.ACCOUNT_AUTHENTICATED. A 409 conflict from that sign-in either opens the
 * password-entry screen under request code 1001, whose OK result also finishes this screen as
 * authenticated, or shows a help dialog. The remote configuration decides whether the Google
 * button stays visible, and text watchers recolour the sign-up button as the fields become valid.
 */
package com.ralvibex.client.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.ralvibex.client.android.configuration.RemoteConfiguration;
import com.ralvibex.client.android.fragments.NetworkErrorDialogFragment;
import com.ralvibex.client.android.net.NetRequestError;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.ResponseListener;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.utils.Preferences;
import com.ralvibex.client.android.utils.Utils;
import com.ralvibex.client.android.views.ProgressSpinnerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for the plain sign-up request, for remote-configuration activation and for
 * Google API connection failures, so it is registered with three different sources.
 */
public class SignupActivity extends LifecycleActivity  implements ResponseListener,RemoteConfiguration.OnRemoteConfigurationActivatedListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "SignupActivity";

    private EditText emailEdit;
    private EditText passwordEdit;
    private EditText firstNameEdit;
    private EditText lastNameEdit;
    private View signupForm;
    private ProgressSpinnerView signupStatus;
    private Button signupButton;
    RemoteConfiguration remoteConfiguration;
    /**
     * Request code for the Google sign-in intent, which onActivityResult uses to tell that result
     * apart from code 1001, the password-entry screen started by SigninListener.
     */
    private static final int RC_SIGN_IN = 42;
    /**
     * Created in initializeGoogleSignIn, which onCreate calls before the screen can take clicks,
     * so googleSignUp may dereference it.
     */
    GoogleApiClient googleApiClient;
    /**
     * Set from the Google account in handleSignInResult and later passed to EnterPasswordActivity
     * or formatted into the 409 dialog message by SigninListener.evaluateError.
     */
    private String email;
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the shared NetUtils with the application context first, so that later calls in
        // this activity reuse it.
        NetUtils.sharedInstance(getApplicationContext());

        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_signup);
        remoteConfiguration = RemoteConfiguration.getInstance(this);
        // Registered before fetchLatest runs at the end of onCreate, so the activation callback
        // can reach this activity.
        remoteConfiguration.setRemoteConfigurationActivatedListener(this);

        emailEdit = (EditText) findViewById(R.id.signup_email);

        passwordEdit = (EditText) findViewById(R.id.signup_password);
        firstNameEdit = (EditText) findViewById(R.id.signup_firstname);
        lastNameEdit = (EditText) findViewById(R.id.signup_lastname);

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                boolean handled = false;
                // Handles the custom sign-up IME action and IME_NULL, which is what a hardware
                // Enter key reports, so both submit the form.
                if (id == R.id.ime_action_signup || id == EditorInfo.IME_NULL) {
                    attemptSignup();
                    handled = true;
                }
                return handled;
            }
        });
        addTextWatchers();

        signupForm = findViewById(R.id.signup_form);
        signupStatus = (ProgressSpinnerView) findViewById(R.id.signup_progess_spinner);

        signupButton = (Button) findViewById(R.id.sign_up_button);
        signupButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                attemptSignup();
            }
        });
        findViewById(R.id.google_sign_in_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                googleSignUp();
            }
        });

        // Builds googleApiClient before the first click can reach googleSignUp.
        initializeGoogleSignIn();
        //Start remote config
        remoteConfiguration.fetchLatest();

    }

    protected void initializeGoogleSignIn() {

        SignInButton signInButton = (SignInButton) findViewById(R.id.google_sign_in_btn);
        signInButton.setSize(SignInButton.SIZE_WIDE);
        signInButton.setColorScheme(SignInButton.COLOR_LIGHT);

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build();

        // enableAutoManage ties the client's connection to this activity's lifecycle and sends
        // connection failures to onConnectionFailed.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

    }

    /**
     * Shows a toast while the client is not connected. Otherwise it signs out first and starts the
     * sign-in intent only in the sign-out callback, so any earlier session is cleared before the
     * chooser opens.
     */
    private void googleSignUp() {
        if (!googleApiClient.isConnected()) {
            Toast.makeText(this, R.string.google_no_connected, Toast.LENGTH_SHORT).show();
        } else {
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {

                @Override
                public void onResult(@NonNull Status status) {
                    Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
                    startActivityForResult(signInIntent, RC_SIGN_IN);
                }
            });
        }
    }

    @Override
    public void onRemoteConfigurationActivated() {
        // Until configuration activates, the button keeps the visibility the layout gives it;
        // afterwards it is shown or removed according to the remote flag.
        findViewById(R.id.google_sign_in_btn).setVisibility(
                remoteConfiguration.shouldShowGoogleSignIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }else if(requestCode == 1001){
            if(resultCode == Activity.RESULT_OK){
                setResult(AccountActivity.ACCOUNT_AUTHENTICATED);
                finish();
            }
        }
    }

    /**
     * On success it keeps the ID token and email in fields for the conflict path, shows the
     * spinner and posts the token; SigninListener hides the spinner again. A failed result does
     * nothing.
     */
    private void handleSignInResult(@NonNull GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            token = acct.getIdToken();
            email = acct.getEmail();
            signupStatus.show(true, signupForm);
            NetUtils.sharedInstance(getApplicationContext()).postToGoogleSignin(token, new SigninListener());
        }
    }

    /**
     * Checks run in the order first name, last name, password, email, and each failure overwrites
     * focusView. When several fail, focus lands on the last one checked; an empty last name with a
     * bad email marks both fields and focuses the email. The typed email is saved to preferences
     * before any validation, even when the form is rejected.
     */
    public void attemptSignup() {
        emailEdit.setError(null);
        passwordEdit.setError(null);

        String emailAddress = emailEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        String firstName = firstNameEdit.getText().toString();
        String lastName = lastNameEdit.getText().toString();

        Preferences.sharedInstance(getApplicationContext()).setValue(Preferences.SIGNIN_EMAIL, emailAddress);
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(firstName)) {
            firstNameEdit.setError(getString(R.string.error_first_name_required));
            focusView = firstNameEdit;
            cancel = true;
        }
        if (TextUtils.isEmpty(lastName)) {
            lastNameEdit.setError(getString(R.string.error_last_name_required));
            focusView = lastNameEdit;
            cancel = true;
        }
        if (TextUtils.isEmpty(password)) {
            passwordEdit.setError(getString(R.string.error_password_required));
            focusView = passwordEdit;
            cancel = true;
        } else if (!Utils.isPasswordValid(password)) {
            passwordEdit.setError(getString(R.string.error_invalid_password));
            focusView = passwordEdit;
            cancel = true;
        }
        if (TextUtils.isEmpty(emailAddress)) {
            emailEdit.setError(getString(R.string.error_email_required));
            focusView = emailEdit;
            cancel = true;
        } else if (!Utils.isValidEmail(emailAddress)) {
            emailEdit.setError(getString(R.string.error_invalid_email));
            focusView = emailEdit;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt sign up and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner, and send the sign up request.
            signupStatus.show(true, signupForm);
            NetUtils.sharedInstance(getApplicationContext()).postToSignup(emailAddress, password, firstName, lastName, this);
        }
    }

    /**
     * Runs after the sign-up request succeeds; it signs in again with whatever the email and
     * password fields hold now, and the flow only completes in
     * SigninListener.handleSuccessfulSignIn.
     */
    private void handleSuccess(Ralvibex.RequestResult result) {

        // The sign-in that follows logs "Signed Up" (method password) for this sign up.
        Amplitude.getInstance().logEvent("Logged In");
        NetUtils.sharedInstance(getApplicationContext()).postToSignin(emailEdit.getText().toString(), passwordEdit.getText().toString(), new SigninListener());
    }

    @Override
    public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {
        signupStatus.show(false, signupForm);
        if (error == null) {
            handleSuccess(result);
        } else {
            handleError(error, result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.blockNetworkError = true;
    }

    /**
     * Field-level errors come first. An "errors" object marks password and/or email, with email
     * taking focus if both are present, and a 409 without that object means the email already
     * exists. If nothing matched, or the JSON could not be read, a code of 400 or above gets a
     * general alert and anything lower gets the network error dialog.
     */
    private void handleError(NetRequestError error, Ralvibex.RequestResult result){
        Boolean errorFound = false;
        try{
            if(result.responseObject != null && result.responseObject.has("errors")){
                JSONObject errorsJSONObject = result.responseObject.getJSONObject("errors");

                if (errorsJSONObject.has("password")){
                    passwordEdit.setError(getString(R.string.error_invalid_password));
                    passwordEdit.requestFocus();
                    errorFound = true;
                }
                if(errorsJSONObject.has("email")){
                    emailEdit.setError(getString(R.string.error_invalid_email));
                    emailEdit.requestFocus();
                    errorFound = true;
                }
            }else if(result.code == 409){
                emailEdit.setError(getString(R.string.error_email_exists));
                emailEdit.requestFocus();
                errorFound = true;
            }
        }catch (JSONException e){
            //Handled by the generic error handler
        }


        if(!errorFound){
            if(result.code >= 400){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.general_error_message)
                        .setTitle(R.string.general_error_title)
                        .setNeutralButton(android.R.string.ok, null);
                android.app.AlertDialog dialog = builder.create();
                dialog.show();
            }else{
                NetworkErrorDialogFragment.createAndShow(getFragmentManager());
            }

        }
    }

    /**
     * One watcher is shared by all four fields and re-runs the full check on each keystroke. It
     * only changes how the button looks; the button stays clickable, and attemptSignup still
     * validates on click.
     */
    private void addTextWatchers() {
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (Utils.isValidEmail(emailEdit.getText())
                        && Utils.isPasswordValid(passwordEdit.getText())
                        && !TextUtils.isEmpty(firstNameEdit.getText())
                        && !TextUtils.isEmpty(lastNameEdit.getText())) {
                    setSignupButtonValid();
                } else {
                    setSignupButtonInvalid();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        emailEdit.addTextChangedListener(watcher);
        passwordEdit.addTextChangedListener(watcher);
        firstNameEdit.addTextChangedListener(watcher);
        lastNameEdit.addTextChangedListener(watcher);
    }

    /**
     * If the "x-created-user" header is present, only a value Boolean.valueOf reads as true, such
     * as "true" or "TRUE", logs "Signed Up"; "false" or "yes" log "Logged In", and both use method
     * "google". If the header is absent, "Signed Up" is logged with method "password".
     */
    private void logSignUpEvent(String xCreatedUserString) throws JSONException {
        //first we verify if we received a X-Created-User parameter
        boolean xCreatedUserExists = xCreatedUserString != null;
        boolean xCreatedUser = xCreatedUserString != null && Boolean.valueOf(xCreatedUserString);

        String event;
        JSONObject eventParams = new JSONObject();
        if (xCreatedUserExists) {
            // X-Created-User found
            // if the X-Created-User header == true, we log the sign up event
            // rather than the login event.
            if (xCreatedUser)
                event = "Signed Up";
            else
                event = "Logged In";

            eventParams.put("method", "google");

        } else {
            event = "Signed Up";
            eventParams.put("method", "password");
        }

        Amplitude.getInstance().logEvent(event, eventParams);
    }

    /**
     * Shared by the password route, via handleSuccess, and the Google route, via
     * handleSignInResult, so its success and error handling apply to both.
     */
    private class SigninListener implements ResponseListener {
        private void handleSuccessfulSignIn(Ralvibex.RequestResult result) {
            try {
                // Logging comes first, so an event is recorded even if the response then lacks one
                // of the keys below and the JSONException ends the method before saveUser and
                // finish.
                logSignUpEvent(result.headers.get("x-created-user"));

                // Holds the session token from the response, separate from the Google ID token
                // kept in the activity field of the same name.
                String token = result.responseObject.getString("token");
                String userMongoId = result.responseObject.getString("user");
                String sessionMongoId = result.responseObject.getString("id");
                JSONObject userProperties = new JSONObject();
                userProperties.put("email", emailEdit.getText().toString());
                Amplitude.getInstance().setUserProperties(userProperties, true);

                NetUtils.sharedInstance(getApplicationContext()).saveUser(token, userMongoId, sessionMongoId);
                setResult(AccountActivity.ACCOUNT_AUTHENTICATED);
                finish();
            } catch (JSONException e) {
            }
        }

        /**
         * Only a 409 is handled specially. Its "password" and "google" flags default to false when
         * missing. Password without Google opens password entry. Google without password picks one
         * message, and both true or both false pick the other. Either dialog button finishes the
         * screen as cancelled, and the help button first opens the browser. Any other code shows
         * the network error dialog.
         */
        private void evaluateError(JSONObject responseObject, int code){
            Boolean errorFound = false;
            if (code == 409) {
                boolean password = false;
                boolean google = false;

                try {
                    password = responseObject.getBoolean("password");
                } catch (JSONException | NullPointerException e) {
                }

                try {
                    google = responseObject.getBoolean("google");
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                }

                if (password && !google) {
                    Intent intent = EnterPasswordActivity.newInstance(SignupActivity.this, email, token);
                    startActivityForResult(intent, 1001);
                    errorFound = true;
                } else {
                    // For example, password=false and google=true selects
                    // existing_user_changed_email_error, while password=true and google=true
                    // selects existing_user_changed_email_with_password.
                    int messageRes = !password && google ? R.string.existing_user_changed_email_error : R.string.existing_user_changed_email_with_password;

                    // Fills the message's placeholder with the email kept from the Google account.
                    String message = String.format(getString(messageRes), email);

                    new AlertDialog.Builder(SignupActivity.this)
                            .setMessage(message)
                            .setTitle(R.string.error_server_title)
                            .setPositiveButton(R.string.action_help, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/hc/en-us/articles/115005618167"));
                                    startActivity(browserIntent);
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.dismiss, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                }
                            })
                            .create()
                            .show();

                    errorFound = true;
                }
            }
            if(!errorFound){
                NetworkErrorDialogFragment.createAndShow(getFragmentManager());
            }
        }

        @Override
        public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {
            signupStatus.show(false, signupForm);
            if (error == null) {
                handleSuccessfulSignIn(result);
            } else {
                evaluateError(result.responseObject, result.code);
            }
        }

        @Override
        public Boolean canReceiveEvents() {
            // Delegates to the activity, so callbacks arriving when the activity cannot receive
            // events are decided by its own lifecycle state.
            return SignupActivity.this.canReceiveEvents();
        }
    }

    /**
     * Green background with white text signals that the form currently passes all four checks.
     */
    private void setSignupButtonValid() {
        signupButton.setBackgroundResource(R.drawable.green_button_background);
        signupButton.setTextColor(Color.WHITE);
    }

    /**
     * White background with dark text signals that at least one field still fails a check.
     */
    private void setSignupButtonInvalid() {
        signupButton.setBackgroundResource(R.drawable.white_button_background);
        signupButton.setTextColor(ContextCompat.getColor(this, R.color.button_text_color_dark));
    }
}
