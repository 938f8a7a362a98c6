package app.client.main.ui.fragments.classes

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.classroom.client.core.ClientCore
import app.client.main.core.Session
import com.ralvibex.client.android.PollsListActivity
import com.ralvibex.client.android.SectionListAdapter
import io.realm.RealmChangeListener
import java.util.Date

/**
 * The classes tab: the signed-in user's sections as RalvibexActivity lists them; a tap opens the
 * class's polls.
 */
class ClassesFragment : Fragment() {

    private lateinit var adapter: SectionListAdapter

    private val realm get() = ClientCore.instance().realm

    // Any change to the Realm data reloads the list, as in RalvibexActivity.
    private val realmListener = RealmChangeListener { adapter.reloadData(Session.currentUser()) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        adapter = SectionListAdapter(Session.currentUser(), requireContext().applicationContext, realm)
        realm.addChangeListener(realmListener)
        handleTabSelected()
        return ListView(requireContext()).apply {
            adapter = this@ClassesFragment.adapter
            setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(requireContext(), PollsListActivity::class.java)
                        .putExtra("section_id_key", this@ClassesFragment.adapter.getItem(position).uuid))
            }
        }
    }

    override fun onDestroyView() {
        realm.removeChangeListener(realmListener)
        super.onDestroyView()
    }

    /**
     * Syncs the user's sections, and the rows not synced in the last 10 seconds, as
     * RalvibexActivity's refresh does.
     */
    fun handleTabSelected() {
        val user = Session.currentUser()
        user.syncSections(requireContext().applicationContext)
        adapter.updateSyncIfNotSyncedSince(Date().time - 10000L)
        adapter.reloadData(user)
    }

    companion object {
        fun newInstance() = ClassesFragment()
    }
}
