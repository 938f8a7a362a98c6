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
import com.ralvibex.client.android.models.realm.RealmFolder
import com.ralvibex.client.android.models.ui.Folder
import com.ralvibex.client.android.models.wrappers.SyncableWrapper
import io.realm.RealmChangeListener

/**
 * The library tab: the user's folders and questions as the question picker shows them; a folder
 * tap opens the folder.
 */
class LibraryFragment : Fragment(), QuestionPickerListAdapter.FolderClickListener {

    private lateinit var adapter: QuestionPickerListAdapter

    private val realm get() = ClientCore.instance().realm

    private val realmListener = RealmChangeListener { adapter.reloadData() }

    /**
     * Each opened folder is an entry on the child back stack, named by the folder's uuid (no name is
     * Mobile Uploads); Back in HomeActivity pops the child back stack first, which shows the level above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        childFragmentManager.addOnBackStackChangedListener { showFolder() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val user = Session.currentUser()
        val listView = ListView(requireContext())
        adapter = QuestionPickerListAdapter(user, null, requireContext().applicationContext, realm)
        showFolder()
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
     * As QuestionPickerActivity: a folder opens (once the back stack entry is added) and syncs; null
     * is Mobile Uploads.
     */
    override fun clickedFolder(folder: Folder?) {
        folder?.updateLastUsedInTransaction(realm)
        childFragmentManager.beginTransaction().addToBackStack(folder?.uuid).commit()
        folder?.sync(requireContext().applicationContext)
        folder?.syncQuestions(requireContext().applicationContext)
        folder?.syncFolders(requireContext().applicationContext)
    }

    private fun showFolder() {
        val opened = childFragmentManager.backStackEntryCount
        val uuid = if (opened == 0) null else childFragmentManager.getBackStackEntryAt(opened - 1).name
        adapter.isMobileUploads = opened > 0 && uuid == null
        adapter.setFolder(uuid?.let { SyncableWrapper.buildForUuid(RealmFolder::class.java, it, realm) as Folder })
    }

    companion object {
        fun newInstance() = LibraryFragment()
    }
}
