/*
 * Decides whether the user still has to sign in and, if so, runs the Google sign-in flow. On
 * create, a stored "TOKEN" preference sends the user straight to HomeActivity; without one,
 * AuthStartFragment is shown in the fragment container. startSignIn opens the Google sign-in
 * screen with request code 42. onActivityResult handles that result: on success it posts the ID
 * token to the sessions endpoint behind a progress dialog, and on failure it reports the status
 * code and shows a failure dialog. onPause dismisses any progress dialog.
 */
package com.ralvibex.client.android.activities.account

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import app.main.common.lib.net.ApiRequest
import app.main.common.lib.net.ErrorReporter
import app.main.common.lib.net.HttpMethod
import app.main.common.lib.net.NetworkState
import app.main.common.lib.ui.account.AuthStartFragment
import app.main.common.lib.ui.account.GoogleSignInListener
import app.main.common.lib.util.PrefsStore
import app.main.common.lib.util.ProgressDialogs
import app.main.common.lib.util.getGoogleSignInClient
import app.main.common.lib.util.prepareGoogleSignIn
import app.main.common.lib.util.showNoConnectionDialog
import app.main.common.lib.util.showSignInFailedDialog

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.ralvibex.client.android.R
import com.ralvibex.client.android.activities.home.HomeActivity
import com.ralvibex.client.android.net.NetUtils

import org.json.JSONObject

class AuthActivity : AppCompatActivity() {

    /**
     * Created on the first sign-in result and reused for later ones; it is handed to
     * GoogleSignInListener along with the dialog and email.
     */
    val stateLazy = lazy { SignInState() }
    /**
     * Built on the first startSignIn call; the same client supplies the sign-in intent.
     */
    val signInClientLazy = lazy { getGoogleSignInClient(this) }

    /**
     * Being inner, each instance keeps a reference to its AuthActivity.
     */
    inner class SignInState

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Must match the request code used in startSignIn; any other code reaches only the super
        // call.
        if (requestCode == 42) {
            val state = stateLazy.value
            val signInTask = GoogleSignIn.getSignedInAccountFromIntent(data)
            if(signInTask.isSuccessful) {
                // Sign in used by user to login
                val account = signInTask.result!!
                // The `!!` makes a missing email or ID token throw NullPointerException instead of
                // sending an incomplete request.
                val email = account.email!!
                val idToken = account.idToken!!
                // Connectivity is checked again after the sign-in screen returns; when offline, no
                // request is sent and only the no-connection dialog is shown.
                if (NetworkState.isOnline()) {
                    val requestDialog =
                        ProgressDialogs.show(this, R.string.status_signing_in)
                    val requestListener = GoogleSignInListener(state, requestDialog, email)
                    // Serialized below as a one-field JSON body, {"idToken": "..."}.
                    val postParameters = mapOf("idToken" to idToken)
                    ApiRequest(
                        requestListener,
                        HttpMethod.POST,
                        NetUtils.getApiBaseUrl() + "sessions/google-signin",
                        JSONObject(postParameters).toString(),
                        false,
                        true
                    ).execute()
                } else showNoConnectionDialog(this)
            } else {
                val exception = signInTask.exception as ApiException
                val statusCode = exception.statusCode
                // The status code is sent with readable text: the three sign-in codes get fixed
                // wording, and any other code is named by CommonStatusCodes.
                ErrorReporter.reportMessage(
                    "Google Sign-In failed with status code $statusCode",
                    1F,
                    "statusCodeString" to when (statusCode) {
                        GoogleSignInStatusCodes.SIGN_IN_FAILED ->
                                "A non-recoverable sign in failure occurred"
                        GoogleSignInStatusCodes.SIGN_IN_CANCELLED ->
                                "Sign in action cancelled"
                        GoogleSignInStatusCodes.SIGN_IN_CURRENTLY_IN_PROGRESS ->
                                "Sign-in in progress"
                        else -> CommonStatusCodes.getStatusCodeString(statusCode)
                    }
                )
                // Shown for every failed result, including a cancelled sign-in.
                showSignInFailedDialog(this)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auth)
        // A stored token is the only test for being signed in; no request checks whether it is
        // still valid.
        PrefsStore.get("TOKEN").let { sessionToken ->
            if (sessionToken == null) {
                // savedInstanceState is non-null on recreation, when the fragment manager restores
                // the existing fragment, so replacing it again is skipped.
                if (savedInstanceState == null) {
                    window.setBackgroundDrawable(null)
                    supportFragmentManager.beginTransaction().let { fragmentTransaction ->
                        findViewById<View>(R.id.fragment_container).let { containerView ->
                            fragmentTransaction.replace(containerView.id, AuthStartFragment())
                            fragmentTransaction.commit()
                        }
                    }
                }
            } else {
                // Already signed in: open home as the only task in the stack
                Intent(this, HomeActivity::class.java).let { intent ->
                    intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK
                            or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // CLEAR_TASK removes this activity from the task, so Back from home does not
                    // return here.
                    startActivity(intent)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Closes the signing-in dialog when the activity leaves the foreground, even if the
        // request is still running.
        ProgressDialogs.dismiss()
    }

    /**
     * When online, the intent launches only from prepareGoogleSignIn's callback, so preparation
     * completes before the sign-in screen opens.
     */
    fun startSignIn() {
        if (NetworkState.isOnline()) {
            prepareGoogleSignIn(this, signInClientLazy.value) {
                startActivityForResult(signInClientLazy.value.signInIntent, 42)
            }
        } else {
            showNoConnectionDialog(this)
        }
    }

    fun replaceFragment(f: Fragment) {
        supportFragmentManager.beginTransaction().let { fragmentTransaction ->
            findViewById<View>(R.id.fragment_container).let { containerView ->
                fragmentTransaction.replace(containerView.id, f)
                // Unlike the first fragment added in onCreate, replacements go on the back stack,
                // so Back restores the previous fragment.
                fragmentTransaction.addToBackStack(null)
                fragmentTransaction.commit()
            }
        }
    }
}
