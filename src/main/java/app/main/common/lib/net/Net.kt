package app.main.common.lib.net

import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.net.NetRequestAsyncTask
import com.ralvibex.client.android.net.NetUtils
import com.ralvibex.client.android.net.ResponseListener
import com.ralvibex.client.android.utils.Ralvibex

/**
 * One error reporter serves every version.
 */
typealias ErrorReporter = app.classroom.client.core.ErrorReporter

typealias HttpMethod = Ralvibex.RequestType

object NetworkState {
    fun isOnline(): Boolean = NetUtils.isNetworkOnline(RalvibexApplication.instance().applicationContext)
}

/**
 * One API request, sent in the background by NetRequestAsyncTask, which hands the result to the
 * listener on the main thread.
 */
class ApiRequest(
    private val listener: ResponseListener,
    private val method: HttpMethod,
    private val url: String,
    private val body: String,
    private val sendToken: Boolean,
    private val ignore401s: Boolean
) {
    fun execute() {
        NetRequestAsyncTask(listener, method, url, body, RalvibexApplication.instance().applicationContext, sendToken, ignore401s).execute()
    }
}
