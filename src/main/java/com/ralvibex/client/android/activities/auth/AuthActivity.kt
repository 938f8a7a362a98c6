/*
 * Runs sign-in for the app: it shows the welcome fragment on first launch, switches between the
 * auth fragments, and drives Google sign-in. The Google flow goes signIn(), then onActivityResult,
 * handleSignInTask and authenticateWithGoogle, which exchanges the account's ID token with
 * SocialAuth. Success at launch or after authentication goes to startHome, which opens
 * HomeActivity. Request code 42 ties the started intent to its result, so both places must use the
 * same value.
 */
package com.ralvibex.client.android.activities.auth

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.client.main.core.ErrorReporter
import app.client.main.core.Session
import app.client.main.core.auth.social.AuthError
import app.client.main.core.auth.social.SocialAuth
import app.client.main.core.auth.social.SocialAuthRequest
import app.client.main.core.logging.Logger
import app.client.main.ui.fragments.auth.AuthHomeFragment
import app.client.main.ui.fragments.auth.SignInFragment
import app.client.main.ui.fragments.auth.SignUpFragment
import app.client.main.ui.fragments.auth.WelcomeFragment
import app.client.main.ui.util.Alerts
import app.client.main.ui.util.GoogleSignInHelper
import app.client.main.ui.util.UiUtils
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.ralvibex.client.android.R
import com.ralvibex.client.android.activities.home.HomeActivity

class AuthActivity : AppCompatActivity() {

    private val authManager by lazy { GoogleSignInHelper.createClient(this) }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_auth)

        when {
            Session.isSignedIn() -> startHome(this)
            // A non-null bundle means the activity is being recreated and the fragment manager
            // restores the existing fragment, so the welcome fragment is only added on a fresh
            // start.
            bundle == null -> {
                window.setBackgroundDrawable(null)
                supportFragmentManager.beginTransaction()
                        .replace(R.id.fragment_container, WelcomeFragment.newInstance())
                        .commit()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        UiUtils.dismissProgressDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Result of the Google sign-in intent started in signIn()
            42 -> {
                handleSignInTask(GoogleSignIn.getSignedInAccountFromIntent(data))
            }
        }
    }

    fun signIn() = GoogleSignInHelper.prepareSignIn(this, authManager) {
        val intent = authManager.signInIntent
        // The request code 42 must match the case handled in onActivityResult, or the result is
        // ignored.
        startActivityForResult(intent, 42)
    }

    private fun handleSignInTask(task: Task<GoogleSignInAccount>) {
        if (task.isSuccessful) {
            authenticateWithGoogle(task.result!!)
        } else {
            // On failure the status code decides the outcome. SIGN_IN_CANCELLED is only logged,
            // and any other code is reported together with its readable status string.
            val exception = task.exception as ApiException
            val statusCode = exception.statusCode
            when (statusCode) {
                GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> {
                    Logger.log("AuthActivity", "Google Sign-In canceled by user")
                }
                else -> {
                    ErrorReporter.report(RuntimeException("Google Sign-In failed with status code $statusCode"),
                            mapOf(
                                    "statusCodeString" to GoogleSignInStatusCodes.getStatusCodeString(statusCode)
                            ))
                }
            }
        }
    }

    private fun authenticateWithGoogle(account: GoogleSignInAccount) {
        // The Google ID token is sent under the provider name "google" and must be non-null here.
        val useCase = SocialAuthRequest("google", account.idToken!!)
        val progressDialog = UiUtils.showProgressDialog(this, R.string.creating_account)
        // The callback receives null on success and an AuthError otherwise. The dialog is
        // dismissed first in every case. Only RequestFailed shows the network alert, and the other
        // four listed errors show the generic one.
        SocialAuth.authenticate(useCase) {
            progressDialog.dismiss()
            when {
                it == null -> startHome(this)
                it == AuthError.JobFailed -> Alerts.showGenericError(this)
                it == AuthError.RequestFailed -> Alerts.showNetworkError(this)
                it == AuthError.SecureConnectionFailed -> Alerts.showGenericError(this)
                it == AuthError.BadRequest -> Alerts.showGenericError(this)
                it == AuthError.UnknownStatusCode -> Alerts.showGenericError(this)
            }
        }
    }

    companion object {

        /**
         * NEW_TASK with CLEAR_TASK makes HomeActivity the root of a fresh task and removes the
         * activities under it, including this one. Back then cannot return to sign-in, and any
         * Context can call this.
         */
        fun startHome(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            context.startActivity(intent)
        }
    }

    /**
     * Each shown fragment is added to the back stack, so Back returns to the previous auth screen.
     */
    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit()

    }

    fun showSignUp() = showFragment(SignUpFragment.newInstance())
    fun showSignIn() = showFragment(SignInFragment.newInstance())
    fun showHomeTab() = showFragment(AuthHomeFragment.newInstance())

}
