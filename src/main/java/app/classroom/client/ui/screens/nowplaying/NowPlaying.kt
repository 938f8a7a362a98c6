/*
 * Live-view fragments and a sync timer. HistoryItemFragment and PollableFragment keep only a poll
 * uuid in their arguments and look the poll up again in ClientCore's Realm each time their view is
 * made. HistoryItemFragment draws once, then redraws on each change broadcast for its poll until
 * its view is destroyed. Refresher syncs whatever poll the live-view control reports, on the main
 * looper, from resume() until pause() or stop().
 */
package app.classroom.client.ui.screens.nowplaying

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.classroom.client.core.ClientCore
import app.classroom.client.core.ListenerRegistration
import app.classroom.client.core.model.api.HistoryItem
import app.classroom.client.core.model.api.Pollable
import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.activities.nowplaying.views.ResponsesSummaryView
import com.ralvibex.client.android.models.realm.RealmPoll
import com.ralvibex.client.android.models.ui.Poll
import com.ralvibex.client.android.models.ui.Saveable
import com.ralvibex.client.android.models.ui.Syncable
import com.ralvibex.client.android.models.wrappers.SyncableWrapper
import com.ralvibex.client.android.questioncardview.QuestionCardView
import com.ralvibex.client.android.questioncardview.QuestionFrameView
import java.util.Date

/**
 * A screen that can show a pollable over what it shows; null takes it away.
 */
interface PollableDisplay {
    fun showPollable(pollable: Pollable?)
}

/**
 * The poll with this uuid, as the fragments keep it in their arguments.
 */
private fun pollFor(arguments: Bundle?) =
    SyncableWrapper.buildForUuid(RealmPoll::class.java, arguments!!.getString("poll_uuid_key"), ClientCore.instance().realm) as Poll

/**
 * The item must be a Saveable, or the cast throws; its uuid is all that is stored, and pollFor
 * reads it back.
 */
private fun argumentsFor(item: Any) = Bundle().apply { putString("poll_uuid_key", (item as Saveable).uuid) }

/**
 * Shows a history item: its question on a card and a summary of its responses, redrawn whenever
 * the item changes.
 */
class HistoryItemFragment : Fragment() {

    /**
     * Kept so onDestroyView removes the listener through the same poll that registered it.
     */
    private var poll: Poll? = null
    private var listener: ListenerRegistration? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val card = QuestionCardView(requireContext())
        val summary = ResponsesSummaryView(requireContext())
        val poll = pollFor(arguments)
        this.poll = poll
        // The last figure counts the poll's responses that have a student but a null response.
        val update = {
            card.setQuestion(poll.question())
            summary.updateSummary(poll.calculatePercentCorrect(), poll.responseCount,
                    poll.getAllResponses(ClientCore.instance().realm).count { it.student != null && it.response == null })
        }
        // Drawn once here, so the card is filled before any change broadcast arrives.
        update()
        // The listener holds the card and summary views, so it must not outlive this view.
        listener = poll.addListener("HistoryItemFragment", update)
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            addView(card)
            addView(summary)
        }
    }

    override fun onDestroyView() {
        // With no listener (the view was never created) nothing is removed; clearing it stops a
        // second removal.
        listener?.let { poll?.removeListener(it) }
        listener = null
        super.onDestroyView()
    }

    /**
     * Compares uuids, so a fresh wrapper of the same poll still counts as shown; a non-Saveable
     * item throws.
     */
    fun isShowing(item: HistoryItem) = (item as Saveable).uuid == arguments?.getString("poll_uuid_key")

    companion object {
        fun newInstance(item: HistoryItem) = HistoryItemFragment().apply { arguments = argumentsFor(item) }
    }
}

/**
 * Shows a pollable's question as the live view presents it.
 */
class PollableFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        QuestionFrameView(requireContext()).apply { setQuestion(pollFor(arguments).question()) }

    companion object {
        fun newInstance(pollable: Pollable): Fragment = PollableFragment().apply { arguments = argumentsFor(pollable) }
    }
}

/**
 * Re-syncs the live view's current poll every 10 seconds while resumed.
 */
class Refresher {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Syncs only if the last sync is older than INTERVAL: at time T the cutoff is T - 10000, so a
     * poll synced 4 s ago is skipped. It then reschedules itself, so the loop runs until its
     * callbacks are removed.
     */
    private val refresh = object : Runnable {
        override fun run() {
            (ClientCore.instance().nowPlayingControl().historyItem() as Syncable?)
                    ?.syncIfNotSyncedSince(Date().time - INTERVAL, RalvibexApplication.instance().applicationContext)
            handler.postDelayed(this, INTERVAL)
        }
    }

    fun resume() {
        // Removing first keeps repeated resumes from starting a second loop; run() syncs at once
        // instead of after 10 s.
        handler.removeCallbacks(refresh)
        refresh.run()
    }

    fun pause() {
        // Drops the pending run; only resume() starts the loop again.
        handler.removeCallbacks(refresh)
    }

    fun stop() {
        handler.removeCallbacks(refresh)
    }

    private companion object {
        /**
         * Milliseconds, used both as the sync age cutoff and as the delay between runs.
         */
        const val INTERVAL = 10000L
    }
}
