/*
 * Full-screen view of the active now-playing item, shown in a history item fragment, with an
 * optional pollable fragment added over it on the back stack. While resumed it listens to the
 * control and refreshes content on each change, and it finishes when the control is no longer
 * active. The refresher is resumed, paused and stopped in step with the lifecycle.
 */
package com.ralvibex.client.android.activities.nowplaying

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import com.ralvibex.client.android.R

import app.classroom.client.ui.screens.nowplaying.HistoryItemFragment
import app.classroom.client.ui.screens.nowplaying.PollableDisplay
import app.classroom.client.ui.screens.nowplaying.PollableFragment
import app.classroom.client.ui.screens.nowplaying.Refresher
import app.classroom.client.ui.util.ActivitySetup
import app.classroom.client.core.model.api.NowPlayingControl
import app.classroom.client.core.model.api.HistoryItem
import app.classroom.client.core.model.api.Pollable
import app.classroom.client.core.ClientCore
import app.classroom.client.core.ListenerRegistration

class NowPlayingActivity : AppCompatActivity(), PollableDisplay {
    private var currentFragment : HistoryItemFragment? = null
    /**
     * Set in onResume and removed in onPause, so it is only valid between the two.
     */
    private lateinit var controlChangeListener : ListenerRegistration
    private var currentPollable: Pollable? = null
    private val refresher = Refresher()

    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, NowPlayingActivity::class.java)
        }
    }

    private val control : NowPlayingControl by lazy {
        ClientCore.instance().nowPlayingControl()
    }

    fun showItem(item: HistoryItem) {
        // Skips the replace when the shown fragment already holds this item, since control changes
        // fire often.
        if(currentFragment?.isShowing(item) == true) {
            return // already added
        }

        currentFragment = HistoryItemFragment.newInstance(item)
        supportFragmentManager.beginTransaction().replace(findViewById<FrameLayout>(R.id.fragment_container).id, currentFragment!!).commit()
    }

    private fun updateContent() {
        // Stops the refresher before finishing so no refresh runs after the screen goes away.
        if(!control.isActive()) {
            refresher.stop()
            finish() // if no question up, no presenting
            return
        }

        val item = control.historyItem()!!
        showItem(item) //Will only reshow if needed
    }

    /**
     * Keeps at most one pollable fragment on the back stack. Going from A to B pops A and adds B,
     * and passing null only pops.
     */
    override fun showPollable(pollable: Pollable?) {
        if (pollable == currentPollable) return

        if (currentPollable != null) {
            supportFragmentManager.popBackStack()
        }

        if (pollable != null) {
            supportFragmentManager.beginTransaction().add(findViewById<FrameLayout>(R.id.fragment_container).id, PollableFragment.newInstance(pollable)).addToBackStack(null).commit()
        }

        currentPollable = pollable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_now_playing)
        ActivitySetup.configure(this)
    }

    override fun onPause() {
        super.onPause()
        control.removeListener(controlChangeListener)
        refresher.pause()
    }

    override fun onResume() {
        super.onResume()
        // Registered on each resume so updates stop while paused; the direct updateContent call
        // below applies the state at resume, which may finish the activity.
        controlChangeListener = control.addListener("NowPlayingActivity") {
            updateContent()
        }
        refresher.resume()
        updateContent()
    }

    override fun onStop() {
        refresher.stop()
        super.onStop()
    }
}
