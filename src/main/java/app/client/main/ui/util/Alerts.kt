/*
 * Each helper shows a dialog over the given context. showNetworkError casts the context to
 * Activity to reach its platform fragmentManager, so any other context throws ClassCastException.
 */
package app.client.main.ui.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import com.ralvibex.client.android.R
import com.ralvibex.client.android.fragments.NetworkErrorDialogFragment

/**
 * The error dialogs of the Java screens.
 */
object Alerts {

    fun showNetworkError(context: Context) {
        NetworkErrorDialogFragment.createAndShow((context as Activity).fragmentManager)
    }

    /**
     * The general error alert of SignupActivity.
     */
    fun showGenericError(context: Context) {
        // The neutral OK button has no listener, so it only dismisses the alert.
        AlertDialog.Builder(context)
                .setMessage(R.string.general_error_message)
                .setTitle(R.string.general_error_title)
                .setNeutralButton(android.R.string.ok, null)
                .show()
    }
}
