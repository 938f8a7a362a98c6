/*
 * Builds a ListView over an anonymous PollsListAdapter subclass whose count and rows come only
 * from its own polls list. reloadData fills that list from the Realm and notifies the adapter. A
 * Realm change listener, added in onCreateView and removed in onDestroyView, reruns reloadData on
 * every Realm change. A tap hands the tapped poll's uuid to PollActivity as "poll_id_key".
 */
package app.client.main.ui.fragments.content

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.classroom.client.core.ClientCore
import app.client.main.core.Session
import com.ralvibex.client.android.PollActivity
import com.ralvibex.client.android.PollsListAdapter
import com.ralvibex.client.android.models.ui.Poll
import com.ralvibex.client.android.utils.Ralvibex
import io.realm.RealmChangeListener

/**
 * The recent tab: the polls with responses of all the user's classes, newest first, in the rows
 * of the polls list's history; a tap opens the poll.
 */
class RecentFragment : Fragment() {

    private val realm get() = ClientCore.instance().realm

    /**
     * Lazy because requireContext() throws before the fragment is attached; the first reloadData
     * in onCreateView creates it.
     */
    private val adapter by lazy {
        object : PollsListAdapter(requireContext(), null, realm) {
            /**
             * reloadData replaces this list whole; an empty list gives zero rows.
             */
            var polls: List<Poll> = emptyList()

            override fun getCount() = polls.size

            override fun getItem(position: Int) = polls[position]
        }
    }

    private val realmListener = RealmChangeListener { reloadData() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Fills the list before the listener is added, so the view starts with data.
        reloadData()
        realm.addChangeListener(realmListener)
        return ListView(requireContext()).apply {
            adapter = this@RecentFragment.adapter
            setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(requireContext(), PollActivity::class.java)
                        .putExtra("poll_id_key", this@RecentFragment.adapter.getItem(position).uuid))
            }
        }
    }

    override fun onDestroyView() {
        realm.removeChangeListener(realmListener)
        super.onDestroyView()
    }

    /**
     * A poll with neither a snapshotted nor a referenced question never gets a row.
     */
    private fun reloadData() {
        adapter.polls = Session.currentUser().getFilteredSections(realm)
                .flatMap { it.getFilteredPolls(realm) }
                .filter { it.snapshottedOrReferencedQuestion != null && it.matchesFilter(Ralvibex.PollFilterType.HISTORY) }
                .sortedWith(PollsListAdapter.comparator)
        adapter.notifyDataSetChanged()
    }

    companion object {
        fun newInstance() = RecentFragment()
    }
}
