package app.client.main.core.sync

import app.classroom.client.core.model.api.NowPlayingControl
import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.models.ui.Syncable

/**
 * Syncs what it holds with the Java sync (Syncable.sync): each Syncable, and for a live-view
 * control the poll it shows.
 */
class RefreshManager(private val objects: List<Any>) {

    fun refresh() {
        val context = RalvibexApplication.instance().applicationContext
        for (item in objects) {
            val syncable = if (item is NowPlayingControl) item.historyItem() else item
            (syncable as? Syncable)?.sync(context)
        }
    }
}
