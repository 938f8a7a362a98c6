// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInClient):
// the newer client form of the sign-in intent. See GoogleSignIn.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return GoogleSignIn.signInIntent(activity, options);
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
