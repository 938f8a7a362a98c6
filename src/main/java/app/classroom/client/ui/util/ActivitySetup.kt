package app.classroom.client.ui.util

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity

/**
 * Common set-up of a later screen after setContentView: its action bar, if any, leads up.
 */
object ActivitySetup {
    fun configure(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
