package app.main.common.lib.util

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import androidx.annotation.StringRes
import app.client.main.ui.util.Alerts
import app.client.main.ui.util.GoogleSignInHelper
import app.client.main.ui.util.UiUtils
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.ralvibex.client.android.R
import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.utils.Preferences

object PrefsStore {
    /**
     * The stored preference, or null when it is unset (Preferences gives "" then).
     */
    fun get(key: String): String? =
        Preferences.sharedInstance(RalvibexApplication.instance().applicationContext).getValue(key).ifEmpty { null }
}

object ProgressDialogs {
    fun show(context: Context, @StringRes message: Int): ProgressDialog = UiUtils.showProgressDialog(context, message)

    fun dismiss() = UiUtils.dismissProgressDialog()
}

fun getGoogleSignInClient(activity: Activity): GoogleSignInClient = GoogleSignInHelper.createClient(activity)

fun prepareGoogleSignIn(activity: Activity, client: GoogleSignInClient, onReady: () -> Unit) =
    GoogleSignInHelper.prepareSignIn(activity, client, onReady)

fun showNoConnectionDialog(activity: Activity) = Alerts.showNetworkError(activity)

fun showSignInFailedDialog(activity: Activity) {
    AlertDialog.Builder(activity)
            .setMessage(R.string.sign_in_error_google_sign_in_user)
            .setNeutralButton(android.R.string.ok, null)
            .show()
}
