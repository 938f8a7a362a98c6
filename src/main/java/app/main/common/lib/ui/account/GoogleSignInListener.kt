package app.main.common.lib.ui.account

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Intent
import app.client.main.core.Session
import app.main.common.lib.util.showNoConnectionDialog
import app.main.common.lib.util.showSignInFailedDialog
import com.ralvibex.client.android.R
import com.ralvibex.client.android.activities.account.AuthActivity
import com.ralvibex.client.android.activities.home.HomeActivity
import com.ralvibex.client.android.net.NetRequestError
import com.ralvibex.client.android.net.ResponseListener
import com.ralvibex.client.android.utils.Ralvibex
import org.json.JSONException

/**
 * The reply to the Google sign-in (/sessions/google-signin) of [email], as SignupActivity's sign-in
 * listener handles it: the session is stored and home opens; a 409 tells how the account exists;
 * other failures show the network error. [dialog] is the activity's progress dialog.
 */
class GoogleSignInListener(
    val state: AuthActivity.SignInState,
    private val dialog: ProgressDialog,
    private val email: String
) : ResponseListener {

    override fun onRequestCompletion(error: NetRequestError?, result: Ralvibex.RequestResult) {
        val activity = dialog.ownerActivity!!
        dialog.dismiss()
        when {
            error == null -> try {
                Session.signIn(result)
                activity.startActivity(Intent(activity, HomeActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            } catch (e: JSONException) {
                showSignInFailedDialog(activity)
            }
            result.code == 409 -> {
                val password = result.responseObject?.optBoolean("password") == true
                val google = result.responseObject?.optBoolean("google") == true
                val message = if (!password && google) R.string.existing_user_changed_email_error
                        else R.string.existing_user_changed_email_with_password
                AlertDialog.Builder(activity)
                        .setTitle(R.string.error_server_title)
                        .setMessage(activity.getString(message, email))
                        .setNeutralButton(android.R.string.ok, null)
                        .show()
            }
            else -> showNoConnectionDialog(activity)
        }
    }

    override fun canReceiveEvents() = dialog.ownerActivity?.isFinishing == false
}
