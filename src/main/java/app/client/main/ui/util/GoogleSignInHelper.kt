package app.client.main.ui.util

import android.app.Activity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

/**
 * Google sign-in with the options of SignupActivity, which include the id token.
 */
object GoogleSignInHelper {

    fun createClient(activity: Activity): GoogleSignInClient =
        GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
                .requestEmail()
                .requestProfile()
                .build())

    /**
     * Signs out first, as SignupActivity does, so the sign-in asks for an account again; onReady
     * runs once the sign-out is done.
     */
    fun prepareSignIn(activity: Activity, client: GoogleSignInClient, onReady: () -> Unit) {
        client.signOut().addOnCompleteListener(activity) { onReady() }
    }
}
