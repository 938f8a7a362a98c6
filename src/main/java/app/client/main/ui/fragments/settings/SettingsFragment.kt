/*
 * Shows two rows, the version text and the sign-out label; tapping the second opens a confirmation
 * dialog whose positive button calls signout. signout sends the delete-session request, clears the
 * stored user at once without waiting for the reply, and on any completion starts AuthActivity
 * with the task cleared.
 */
package app.client.main.ui.fragments.settings

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.ralvibex.client.android.R
import com.ralvibex.client.android.activities.auth.AuthActivity
import com.ralvibex.client.android.net.NetRequestError
import com.ralvibex.client.android.net.NetUtils
import com.ralvibex.client.android.net.ResponseListener
import com.ralvibex.client.android.utils.Ralvibex

/**
 * The settings tab: the app version, and sign-out as RalvibexActivity's menu does it.
 */
class SettingsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val items = listOf(
                getString(R.string.version_menu_title) + " " + NetUtils.getVersionName(context.applicationContext),
                getString(R.string.action_signout))
        return ListView(context).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items)
            // Position 1 is the sign-out row; tapping the version row at position 0 does nothing.
            setOnItemClickListener { _, _, position, _ -> if (position == 1) confirmSignout() }
        }
    }

    private fun confirmSignout() {
        // Cancel has no listener, so it only closes the dialog and nothing is signed out.
        AlertDialog.Builder(requireContext())
                .setMessage(R.string.signout_message)
                .setTitle(R.string.signout_title)
                .setPositiveButton(R.string.action_signout) { _, _ -> signout() }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    /**
     * The session is deleted on the server and cleared here; when the request ends, whatever its
     * result, the auth screen opens as the only screen.
     */
    private fun signout() {
        // The application context outlives the fragment, so the callback can still start an
        // activity after the fragment is gone; starting one from a non-activity context needs
        // FLAG_ACTIVITY_NEW_TASK.
        val context = requireContext().applicationContext
        val netUtils = NetUtils.sharedInstance(context)
        netUtils.sendDeleteSessionRequest(object : ResponseListener {
            override fun onRequestCompletion(error: NetRequestError?, result: Ralvibex.RequestResult) {
                context.startActivity(Intent(context, AuthActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }

            override fun canReceiveEvents() = true
        })
        // Runs right after the request is sent, so the local session is gone even if the request
        // then fails.
        netUtils.clearUser()
    }

    companion object {
        fun newInstance() = SettingsFragment()
    }
}
