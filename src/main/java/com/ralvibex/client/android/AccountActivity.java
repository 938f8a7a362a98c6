/*
 * Entry screen that offers sign-in and sign-up, opens the chosen screen for a result, and closes
 * itself when either one reports ACCOUNT_AUTHENTICATED. On create it prepares the shared network
 * helper and the remote configuration, registers for activation callbacks and starts a fetch. When
 * a sign-in response reaches it as a ResponseListener, a success stores the returned token and ids
 * through NetUtils and closes the screen. A failure hides the spinner and chooses what to show
 * based on the result code.
 */
package com.ralvibex.client.android;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.ralvibex.client.android.configuration.RemoteConfiguration;
import com.ralvibex.client.android.fragments.NetworkErrorDialogFragment;
import com.ralvibex.client.android.net.NetRequestError;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.ResponseListener;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.views.ProgressSpinnerView;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends FragmentActivity implements ResponseListener, RemoteConfiguration.OnRemoteConfigurationActivatedListener {

    RemoteConfiguration remoteConfiguration;

    @Override
    public void onRemoteConfigurationActivated() {

    }

    // region Fields

    public static final int ACCOUNT_AUTHENTICATED = 15;
    /**
     * These request codes are only handed to startActivityForResult; onActivityResult ignores
     * which screen returned and checks only the result code.
     */
    private final static int SIGNIN_ACTIVITY_REQUEST = 7;
    private final static int SIGNUP_ACTIVITY_REQUEST = 15;

    private final static String TAG = AccountActivity.class.getSimpleName();
    private View wrapper;
    private ProgressSpinnerView progressSpinner;

    // endregion

    // region Overrides/Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The returned instance is discarded, so the call is made only to set up the shared helper
        // with the application context before any request needs it.
        NetUtils.sharedInstance(getApplicationContext());

        remoteConfiguration = RemoteConfiguration.getInstance(this);
        // The listener is registered before fetchLatest runs at the end of onCreate, so an
        // activation that follows the fetch cannot arrive before a listener exists.
        remoteConfiguration.setRemoteConfigurationActivatedListener(this);

        setContentView(R.layout.activity_account);
        setupActionBar();

        wrapper = findViewById(R.id.account_wrapper);
        // The spinner and the wrapper view are passed together to show(), which switches between
        // the progress state and the content.
        progressSpinner = (ProgressSpinnerView) findViewById(R.id.signin_progess_spinner);

        findViewById(R.id.go_to_signin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToLogin();
            }
        });

        findViewById(R.id.go_to_signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSignup();
            }
        });

        remoteConfiguration.fetchLatest();
    }

    // endregion

    private void goToLogin() {
        Intent intent = new Intent(this, SigninActivity.class);
        startActivityForResult(intent, SIGNIN_ACTIVITY_REQUEST);
    }

    private void goToSignup() {
        Intent intent = new Intent(this, SignupActivity.class);
        startActivityForResult(intent, SIGNUP_ACTIVITY_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ACCOUNT_AUTHENTICATED closes this screen. Any other result, including a cancelled
        // child, leaves the user here to choose again.
        if (resultCode == ACCOUNT_AUTHENTICATED)
            finish();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        }
    }

    public static void startAccountActivity(Activity sourceActivity) {
        Intent intent = new Intent(sourceActivity, AccountActivity.class);
        // The caller gets this request code back in its own onActivityResult when this screen
        // finishes.
        sourceActivity.startActivityForResult(intent, 118);
    }

    @Override
    public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {
        if (error == null) {
            handleSuccessfulSignIn(result);
        } else {
            // The spinner is hidden before any error is shown, so the form is visible again when a
            // dialog appears.
            progressSpinner.show(false, wrapper);
            evaluateError(result.code);
        }
    }

    private void handleSuccessfulSignIn(Ralvibex.RequestResult result) {
        progressSpinner.show(false, wrapper);
        Amplitude.getInstance().logEvent("Logged In");
        try {
            // If any of the three keys is missing, getString throws, the catch only prints the
            // trace, and the screen stays open with nothing saved.
            String token = result.responseObject.getString("token");
            String userMongoId = result.responseObject.getString("user");
            String sessionMongoId = result.responseObject.getString("id");

            JSONObject userProperties = new JSONObject();
            Amplitude.getInstance().setUserProperties(userProperties, true);

            // The session is saved before finish(), so whatever screen is shown next can already
            // use the stored token and ids.
            NetUtils.sharedInstance(getApplicationContext()).saveUser(token, userMongoId, sessionMongoId);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Boolean canReceiveEvents() {
        // Always returns true, so this screen never declines responses.
        return true;
    }

    private void evaluateError(int code) {
        Boolean errorFound = false;
        // Codes 401 and 422 count as handled and show nothing. Any code above 499, such as 503,
        // shows the server error dialog. Any other code, such as 404, falls through to the network
        // error dialog.
        if (code == 401) {
            errorFound = true;
        } else if (code == 422) {
            errorFound = true;
        } else if (code > 499) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.error_server_message)
                    .setTitle(R.string.error_server_title)
                    .setNeutralButton(android.R.string.ok, null);
            final AlertDialog dialog = builder.create();
            dialog.show();
            errorFound = true;
        }
        if (!errorFound)
            NetworkErrorDialogFragment.createAndShow(getFragmentManager());
    }
}
