// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignIn).
// There is no account picker: the sign-in intent opens SignInHubActivity, which answers at once with
// the account set by setNextAccount(email), or with a cancelled sign-in (SIGN_IN_CANCELLED) when none
// is set. An account's id token is "google:" + email.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {

    static final String EXTRA_ID_TOKEN_REQUESTED = "googleSignInIdTokenRequested";
    static final String EXTRA_EMAIL_REQUESTED = "googleSignInEmailRequested";
    static final String EXTRA_STATUS = "googleSignInStatus";
    static final String EXTRA_EMAIL = "googleSignInEmail";
    static final String EXTRA_ID_TOKEN = "googleSignInIdToken";

    private static String nextAccount;

    private GoogleSignIn() {
    }

    /**
     * Sets the email of the account the next sign-in answers with. Each sign-in uses it up; null
     * makes the next sign-in a cancelled one.
     */
    public static void setNextAccount(String email) {
        nextAccount = email;
    }

    static String takeNextAccount() {
        String email = nextAccount;
        nextAccount = null;
        return email;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = resultFromIntent(data);
        if (result.isSuccess()) {
            return new Task<GoogleSignInAccount>(result.getSignInAccount(), null);
        }
        return new Task<GoogleSignInAccount>(null, new ApiException(result.getStatus()));
    }

    static Intent signInIntent(Context context, GoogleSignInOptions options) {
        return new Intent(context, SignInHubActivity.class)
                .putExtra(EXTRA_ID_TOKEN_REQUESTED, options.idTokenRequested)
                .putExtra(EXTRA_EMAIL_REQUESTED, options.emailRequested);
    }

    /**
     * No data (the sign-in screen was left with Back) counts as a cancelled sign-in.
     */
    static GoogleSignInResult resultFromIntent(Intent data) {
        int statusCode = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                : data.getIntExtra(EXTRA_STATUS, GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
        if (statusCode != CommonStatusCodes.SUCCESS) {
            return new GoogleSignInResult(null, new Status(statusCode));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN));
        return new GoogleSignInResult(account, new Status(statusCode));
    }
}
