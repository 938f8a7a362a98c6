package app.classroom.client.core.model.impl

import app.classroom.client.core.ListenerRegistration
import app.classroom.client.core.model.api.HistoryItem
import app.classroom.client.core.model.api.NowPlayingControl
import app.classroom.client.core.model.api.Pollable
import app.classroom.client.core.model.api.QuestionSet
import app.classroom.client.core.model.api.Section
import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.models.realm.RealmPoll
import com.ralvibex.client.android.models.ui.Poll
import com.ralvibex.client.android.models.wrappers.SyncableWrapper
import com.ralvibex.client.android.net.ControlManager
import io.realm.Realm

/**
 * The live view's control as ControlManager keeps it: the poll last sent to the live view is the
 * current item, active while it is stored here and the control has not failed. Listeners hear
 * ControlManager's change broadcast.
 */
internal class ControlManagerNowPlayingControl(private val realm: Realm) : NowPlayingControl {

    private val controlManager get() = ControlManager.sharedInstance(RalvibexApplication.instance().applicationContext)

    /**
     * One wrapper per poll, so callers that compare items see the same item until the poll changes.
     */
    private var poll: Poll? = null

    private fun currentPoll(): Poll? {
        val pollId = controlManager.currentPollId()
        if (poll?.mongoId != pollId) {
            poll = SyncableWrapper.buildForMongoId(RealmPoll::class.java, pollId, realm) as Poll?
        }
        return poll
    }

    override fun isActive() = currentPoll() != null && controlManager.currentStatus() != ControlManager.ControlStatus.FAILED

    override fun historyItem(): HistoryItem? = currentPoll()

    override fun pollable(): Pollable? = currentPoll()

    override fun section(): Section? = currentPoll()?.section

    override fun questionSet(): QuestionSet? = null

    override fun currentIndex() = 0

    override fun debugDescription() = "status=${controlManager.currentStatus()} currentPoll=${controlManager.currentPollId()}"

    override fun addListener(tag: String, onChange: () -> Unit) =
        ListenerRegistration("control_update_broadcast_filter", null, onChange)

    override fun removeListener(registration: ListenerRegistration) = registration.remove()
}
