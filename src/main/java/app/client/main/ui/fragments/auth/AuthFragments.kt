/*
 * Sign-in and sign-up screens hosted by AuthActivity. WelcomeFragment's two buttons hand
 * navigation back to the activity, and Google sign-in on the other screens goes to
 * AuthActivity.signIn. SignInFragment and SignUpFragment post to NetUtils with a spinner over the
 * form, and both finish through SessionListener. It stores the session and opens home, or passes
 * the result to the screen's failure handler. Each handler maps status codes or server error keys
 * onto field errors or alerts.
 */
package app.client.main.ui.fragments.auth

import android.app.AlertDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import app.client.main.core.Session
import app.client.main.ui.util.Alerts
import com.ralvibex.client.android.R
import com.ralvibex.client.android.activities.auth.AuthActivity
import com.ralvibex.client.android.net.NetRequestError
import com.ralvibex.client.android.net.NetUtils
import com.ralvibex.client.android.net.ResponseListener
import com.ralvibex.client.android.utils.Preferences
import com.ralvibex.client.android.utils.Ralvibex
import com.ralvibex.client.android.utils.Utils
import com.ralvibex.client.android.views.ProgressSpinnerView
import org.json.JSONException

/**
 * The root of the auth AuthActivity when signed out, on the layout of the Java account screen:
 * sign in or sign up (each of those screens also offers Google sign-in).
 */
open class WelcomeFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.activity_account, container, false).apply {
            // The host must be an AuthActivity; any other activity makes the cast throw on tap.
            findViewById<View>(R.id.go_to_signin).setOnClickListener { (requireActivity() as AuthActivity).showSignIn() }
            findViewById<View>(R.id.go_to_signup).setOnClickListener { (requireActivity() as AuthActivity).showSignUp() }
        }

    companion object {
        fun newInstance() = WelcomeFragment()
    }
}

/**
 * The account home shown by showHomeTab(): the same choice as the welcome screen, on the back stack.
 */
class AuthHomeFragment : WelcomeFragment() {
    companion object {
        fun newInstance() = AuthHomeFragment()
    }
}

/**
 * Email and password sign-in on the layout of the Java sign-in screen (NetUtils.postToSignin); a
 * stored session goes home.
 */
class SignInFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_signin, container, false)
        val email = view.findViewById<EditText>(R.id.email)
        val password = view.findViewById<EditText>(R.id.password)
        // Prefilled from the email that SignUpFragment stores on every attempt.
        email.setText(Preferences.sharedInstance(requireContext().applicationContext).getValue(Preferences.SIGNIN_EMAIL))
        view.findViewById<View>(R.id.google_sign_in_btn).setOnClickListener { (requireActivity() as AuthActivity).signIn() }
        view.findViewById<View>(R.id.sign_in_button).setOnClickListener {
            val spinner = view.findViewById<ProgressSpinnerView>(R.id.signin_progess_spinner)
            val form = view.findViewById<View>(R.id.signin_form)
            // Only the failure path hides the spinner again; on success home opens instead.
            spinner.show(true, form)
            // SessionListener calls this lambda only on failure: an error reply, or a success
            // reply without the session keys.
            NetUtils.sharedInstance(requireContext().applicationContext).postToSignin(email.text.toString(), password.text.toString(),
                    SessionListener(this) { result ->
                        spinner.show(false, form)
                        // As the Java account screen: refused credentials are told at the password,
                        // server errors by the server alert, anything else by the network alert.
                        when {
                            result.code == 401 || result.code == 422 -> {
                                password.error = getString(R.string.error_unknown_credentials)
                                password.requestFocus()
                            }
                            // Codes from 500 up. A result with code 0, or any 4xx other than 401
                            // and 422, falls through to the network alert.
                            result.code > 499 -> AlertDialog.Builder(requireContext())
                                    .setMessage(R.string.error_server_message)
                                    .setTitle(R.string.error_server_title)
                                    .setNeutralButton(android.R.string.ok, null)
                                    .show()
                            else -> Alerts.showNetworkError(requireActivity())
                        }
                    })
        }
        return view
    }

    companion object {
        fun newInstance() = SignInFragment()
    }
}

/**
 * Sign-up on the layout and with the checks of SignupActivity (NetUtils.postToSignup), then
 * sign-in with the same email and password; a stored session goes home.
 */
class SignUpFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_signup, container, false)
        view.findViewById<View>(R.id.google_sign_in_btn).setOnClickListener { (requireActivity() as AuthActivity).signIn() }
        view.findViewById<View>(R.id.sign_up_button).setOnClickListener { attemptSignup(view) }
        return view
    }

    private fun attemptSignup(view: View) {
        val firstName = view.findViewById<EditText>(R.id.signup_firstname)
        val lastName = view.findViewById<EditText>(R.id.signup_lastname)
        val password = view.findViewById<EditText>(R.id.signup_password)
        val email = view.findViewById<EditText>(R.id.signup_email)
        // Stored before any check, so even a rejected attempt prefills the sign-in screen.
        Preferences.sharedInstance(requireContext().applicationContext).setValue(Preferences.SIGNIN_EMAIL, email.text.toString())
        // The same checks in the same order as SignupActivity; focus goes to the last failing field.
        val failures = listOfNotNull(
                firstName.takeIf { TextUtils.isEmpty(it.text) }?.to(R.string.error_first_name_required),
                lastName.takeIf { TextUtils.isEmpty(it.text) }?.to(R.string.error_last_name_required),
                when {
                    // Emptiness is tested before validity, so the field gets at most one message;
                    // the email check below works the same way.
                    TextUtils.isEmpty(password.text) -> password to R.string.error_password_required
                    !Utils.isPasswordValid(password.text) -> password to R.string.error_invalid_password
                    else -> null
                },
                when {
                    TextUtils.isEmpty(email.text) -> email to R.string.error_email_required
                    !Utils.isValidEmail(email.text) -> email to R.string.error_invalid_email
                    else -> null
                })
        failures.forEach { (field, message) -> field.error = getString(message) }
        if (failures.isNotEmpty()) {
            // For example, an empty first name and an invalid email mark both fields, and focus
            // lands on the email.
            failures.last().first.requestFocus()
            return
        }
        val spinner = view.findViewById<ProgressSpinnerView>(R.id.signup_progess_spinner)
        val form = view.findViewById<View>(R.id.signup_form)
        spinner.show(true, form)
        val netUtils = NetUtils.sharedInstance(requireContext().applicationContext)
        // One handler serves both the sign-up failure and a failure of the sign-in that follows
        // it.
        val onFailure = { result: Ralvibex.RequestResult ->
            spinner.show(false, form)
            val errors = result.responseObject?.optJSONObject("errors")
            when {
                // Field errors from the server win. With no "errors" object, 409 marks the email
                // as taken. An "errors" object without password or email keys, or any other code
                // from 400 up, gives the generic alert.
                errors != null && (errors.has("password") || errors.has("email")) -> {
                    if (errors.has("password")) password.error = getString(R.string.error_invalid_password)
                    if (errors.has("email")) email.error = getString(R.string.error_invalid_email)
                }
                errors == null && result.code == 409 -> email.error = getString(R.string.error_email_exists)
                result.code >= 400 -> Alerts.showGenericError(requireContext())
                else -> Alerts.showNetworkError(requireActivity())
            }
        }
        netUtils.postToSignup(email.text.toString(), password.text.toString(), firstName.text.toString(), lastName.text.toString(),
                object : ResponseListener {
                    override fun onRequestCompletion(error: NetRequestError?, result: Ralvibex.RequestResult) {
                        // The spinner stays up through this second request; SessionListener
                        // decides how it ends.
                        if (error == null) {
                            netUtils.postToSignin(email.text.toString(), password.text.toString(), SessionListener(this@SignUpFragment, onFailure))
                        } else {
                            onFailure(result)
                        }
                    }

                    // Once the fragment is no longer added to an activity, the reply is not
                    // wanted.
                    override fun canReceiveEvents() = isAdded
                })
    }

    companion object {
        fun newInstance() = SignUpFragment()
    }
}

/**
 * The reply to a sign-in: the session is stored and home opens; otherwise [onFailure] gets the
 * result. Replies are dropped once the fragment has left its activity.
 */
private class SessionListener(
    private val fragment: Fragment,
    private val onFailure: (Ralvibex.RequestResult) -> Unit
) : ResponseListener {

    /**
     * A reply with an error goes straight to onFailure. A success missing "token", "user" or "id"
     * makes Session.signIn throw JSONException, which also ends in onFailure, with nothing stored.
     */
    override fun onRequestCompletion(error: NetRequestError?, result: Ralvibex.RequestResult) {
        if (error != null) {
            onFailure(result)
            return
        }
        try {
            Session.signIn(result)
            AuthActivity.startHome(fragment.requireContext())
        } catch (e: JSONException) {
            onFailure(result)
        }
    }

    /**
     * Tied to the fragment, so replies are not wanted after it leaves its activity.
     */
    override fun canReceiveEvents() = fragment.isAdded
}
