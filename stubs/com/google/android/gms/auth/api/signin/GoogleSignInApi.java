// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInApi):
// the GoogleApiClient form of the sign-in calls, reached as Auth.GoogleSignInApi.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    public Intent getSignInIntent(GoogleApiClient client) {
        return GoogleSignIn.signInIntent(client.getContext(), client.getApiOptions(Auth.GOOGLE_SIGN_IN_API));
    }

    /**
     * The stand-in keeps no signed-in account between sign-ins, so signing out always succeeds.
     */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        return GoogleSignIn.resultFromIntent(data);
    }
}
