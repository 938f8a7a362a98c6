package app.client.main.core

import app.classroom.client.core.ClientCore
import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.models.realm.RealmUser
import com.ralvibex.client.android.models.ui.User
import com.ralvibex.client.android.models.wrappers.SyncableWrapper
import com.ralvibex.client.android.net.NetUtils
import com.ralvibex.client.android.utils.Ralvibex

/**
 * The signed-in session, as the Java version stores it (NetUtils, Preferences).
 */
object Session {

    private val netUtils get() = NetUtils.sharedInstance(RalvibexApplication.instance().applicationContext)

    fun isSignedIn(): Boolean = netUtils.isAuthorized

    /**
     * The signed-in user, found by its stored id or held as a placeholder until a sync fills it
     * in, as RalvibexActivity does.
     */
    fun currentUser(): User = SyncableWrapper.findOrPlaceholdByMongoIdInTransaction(
            RealmUser::class.java, netUtils.userMongoId, ClientCore.instance().realm) as User

    /**
     * Stores the session of a successful sign-in response ("token", "user" and "id"), as the Java
     * sign-in screens do. A missing key throws JSONException and nothing is stored.
     */
    fun signIn(result: Ralvibex.RequestResult) {
        val session = result.responseObject
        netUtils.saveUser(session.getString("token"), session.getString("user"), session.getString("id"))
    }
}
