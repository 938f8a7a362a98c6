package app.client.main.ui.fragments.content

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.fragment.app.Fragment
import app.classroom.client.core.ClientCore
import app.client.main.core.Session
import com.ralvibex.client.android.QuestionPickerListAdapter
import com.ralvibex.client.android.models.ui.Folder
import io.realm.RealmChangeListener

/**
 * The library tab: the user's folders and questions as the question picker shows them; a folder
 * tap opens the folder.
 */
class LibraryFragment : Fragment(), QuestionPickerListAdapter.FolderClickListener {

    private lateinit var adapter: QuestionPickerListAdapter

    private val realm get() = ClientCore.instance().realm

    private val realmListener = RealmChangeListener { adapter.reloadData() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val user = Session.currentUser()
        val listView = ListView(requireContext())
        adapter = QuestionPickerListAdapter(user, null, requireContext().applicationContext, realm)
        adapter.setAbsListView(listView)
        adapter.setFolderClickListener(this)
        listView.adapter = adapter
        realm.addChangeListener(realmListener)
        user.syncTopLevelFolders(requireContext().applicationContext)
        user.syncTopLevelQuestions(requireContext().applicationContext)
        return listView
    }

    override fun onDestroyView() {
        realm.removeChangeListener(realmListener)
        super.onDestroyView()
    }

    /**
     * As QuestionPickerActivity: a folder opens and syncs; null is Mobile Uploads.
     */
    override fun clickedFolder(folder: Folder?) {
        folder?.updateLastUsedInTransaction(realm)
        adapter.isMobileUploads = folder == null
        adapter.setFolder(folder)
        folder?.sync(requireContext().applicationContext)
        folder?.syncQuestions(requireContext().applicationContext)
        folder?.syncFolders(requireContext().applicationContext)
    }

    companion object {
        fun newInstance() = LibraryFragment()
    }
}
