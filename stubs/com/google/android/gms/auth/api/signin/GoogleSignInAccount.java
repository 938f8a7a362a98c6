// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInAccount):
// the signed-in account's email and id token ("google:" + email), each null unless requested.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String email;
    private final String idToken;

    GoogleSignInAccount(String email, String idToken) {
        this.email = email;
        this.idToken = idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
