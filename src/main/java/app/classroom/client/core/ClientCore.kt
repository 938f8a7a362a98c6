package app.classroom.client.core

import app.classroom.client.core.model.api.NowPlayingControl
import app.classroom.client.core.model.impl.ControlManagerNowPlayingControl
import io.realm.Realm

/**
 * Process-wide holder for the later screens: the main thread's Realm and the live view's control.
 */
class ClientCore private constructor() {

    /**
     * Opened on first use and kept open for the life of the process.
     */
    val realm: Realm by lazy { Realm.getDefaultInstance() }

    private val control by lazy { ControlManagerNowPlayingControl(realm) }

    fun nowPlayingControl(): NowPlayingControl = control

    companion object {
        private val shared by lazy { ClientCore() }

        @JvmStatic
        fun instance(): ClientCore = shared
    }
}
