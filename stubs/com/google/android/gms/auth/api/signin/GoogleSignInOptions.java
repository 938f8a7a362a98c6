// Stand-in for Google Play services auth (com.google.android.gms.auth.api.signin.GoogleSignInOptions):
// records whether an id token and the email are asked for; the sign-in answers with only those.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, false);

    final boolean idTokenRequested;
    final boolean emailRequested;

    private GoogleSignInOptions(boolean idTokenRequested, boolean emailRequested) {
        this.idTokenRequested = idTokenRequested;
        this.emailRequested = emailRequested;
    }

    public static final class Builder {

        private boolean idTokenRequested;
        private boolean emailRequested;

        public Builder(GoogleSignInOptions options) {
            idTokenRequested = options.idTokenRequested;
            emailRequested = options.emailRequested;
        }

        /**
         * The stand-in's id token does not depend on the server client id.
         */
        public Builder requestIdToken(String serverClientId) {
            idTokenRequested = true;
            return this;
        }

        public Builder requestEmail() {
            emailRequested = true;
            return this;
        }

        /**
         * The stand-in's accounts have no profile beyond the email.
         */
        public Builder requestProfile() {
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(idTokenRequested, emailRequested);
        }
    }
}
