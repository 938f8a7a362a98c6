// Stand-in for the Google Play services sign-in screen that the sign-in intent opens. It shows
// nothing and finishes at once: RESULT_OK with the account set by GoogleSignIn.setNextAccount(email)
// (its email and id token "google:" + email, each only if the options asked for it), or
// RESULT_CANCELED with status SIGN_IN_CANCELLED when no account is set.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.CommonStatusCodes;

public class SignInHubActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = GoogleSignIn.takeNextAccount();
        Intent data = new Intent();
        if (email == null) {
            data.putExtra(GoogleSignIn.EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
            setResult(RESULT_CANCELED, data);
        } else {
            data.putExtra(GoogleSignIn.EXTRA_STATUS, CommonStatusCodes.SUCCESS);
            if (getIntent().getBooleanExtra(GoogleSignIn.EXTRA_EMAIL_REQUESTED, false)) {
                data.putExtra(GoogleSignIn.EXTRA_EMAIL, email);
            }
            if (getIntent().getBooleanExtra(GoogleSignIn.EXTRA_ID_TOKEN_REQUESTED, false)) {
                data.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google:" + email);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
