package app.client.main.core.auth.social

import app.client.main.core.Session
import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.net.NetRequestError
import com.ralvibex.client.android.net.NetUtils
import com.ralvibex.client.android.net.ResponseListener
import com.ralvibex.client.android.utils.Ralvibex
import org.json.JSONException

enum class AuthError {
    JobFailed,
    RequestFailed,
    SecureConnectionFailed,
    BadRequest,
    UnknownStatusCode
}

/**
 * A sign-in with a social provider's token; "google" is the one provider of the app.
 */
class SocialAuthRequest(val provider: String, val token: String)

object SocialAuth {

    /**
     * Exchanges the Google id token for a session (NetUtils.postToGoogleSignin) and stores it. The
     * callback runs on the main thread with null on success, otherwise the error: no response
     * gives RequestFailed, a 4xx BadRequest, another error status UnknownStatusCode, and a reply
     * without the session JobFailed.
     */
    fun authenticate(request: SocialAuthRequest, callback: (AuthError?) -> Unit) {
        NetUtils.sharedInstance(RalvibexApplication.instance().applicationContext).postToGoogleSignin(request.token, object : ResponseListener {
            override fun onRequestCompletion(error: NetRequestError?, result: Ralvibex.RequestResult) {
                callback(when {
                    error == null -> try {
                        Session.signIn(result)
                        null
                    } catch (e: JSONException) {
                        AuthError.JobFailed
                    }
                    result.code == 0 -> AuthError.RequestFailed
                    result.code in 400..499 -> AuthError.BadRequest
                    result.code >= 500 -> AuthError.UnknownStatusCode
                    else -> AuthError.JobFailed
                })
            }

            override fun canReceiveEvents() = true
        })
    }
}
