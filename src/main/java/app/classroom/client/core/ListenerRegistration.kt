package app.classroom.client.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.ralvibex.client.android.RalvibexApplication

/**
 * One listener on a local broadcast of the app: [onChange] runs for each [action] broadcast, or,
 * with an [entityId], for each one about that entity ("entity_id_key"). remove() ends it.
 */
class ListenerRegistration(action: String, private val entityId: String?, private val onChange: () -> Unit) {

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (entityId == null || entityId == intent.getStringExtra("entity_id_key")) onChange()
        }
    }

    init {
        LocalBroadcastManager.getInstance(RalvibexApplication.instance()).registerReceiver(receiver, IntentFilter(action))
    }

    fun remove() {
        LocalBroadcastManager.getInstance(RalvibexApplication.instance()).unregisterReceiver(receiver)
    }
}
