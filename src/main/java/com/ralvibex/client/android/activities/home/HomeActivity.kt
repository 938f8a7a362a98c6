/*
 * Hosts the signed-in home screen with four tabs, run by TabManager over a bottom navigation bar
 * and a view pager. It refreshes the current user and its control on every resume. While resumed,
 * it keeps a change listener on control that updates the minimized now-playing tray. Back presses
 * first pop a tab fragment's child stack, then the tab history, and then fall back to the default
 * behaviour.
 */
package com.ralvibex.client.android.activities.home

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.client.main.core.ChangeListener
import app.client.main.core.Session
import app.client.main.core.sync.RefreshManager
import app.client.main.ui.fragments.classes.ClassesFragment
import app.client.main.ui.fragments.content.LibraryFragment
import app.client.main.ui.fragments.content.RecentFragment
import app.client.main.ui.fragments.settings.SettingsFragment
import app.client.main.ui.fragments.tabs.TabManager
import app.client.main.ui.util.UiUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ralvibex.client.android.R
import com.ralvibex.client.android.activities.nowplaying.NowPlayingActivity
import com.ralvibex.client.android.views.NonSwipeableViewPager

class HomeActivity : AppCompatActivity() {

    private val user by lazy { Session.currentUser() }
    /**
     * Both values are resolved on first use. control depends on user, so a current user must exist
     * by then.
     */
    private val control by lazy { user.control() }

    private lateinit var tabManager: TabManager
    private lateinit var refreshManager: RefreshManager
    private lateinit var controlChangeListener: ChangeListener

    /**
     * Pairs each bottom-navigation item id with its fragment. All four fragments are created when
     * the activity is constructed.
     */
    private val tabEntries = listOf(
            R.id.action_classes to ClassesFragment.newInstance(),
            R.id.action_recent to RecentFragment.newInstance(),
            R.id.action_library to LibraryFragment.newInstance(),
            R.id.action_settings to SettingsFragment.newInstance()
    )

    /**
     * Looks the view up again on each access.
     */
    val minimizedTrayView: NowPlayingMinimizedTrayView
        get() = findViewById(R.id.minimizedTrayView)

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_home)

        refreshManager = RefreshManager(objects = listOf(user, control))
        tabManager = TabManager(
                tabEntries,
                findViewById<BottomNavigationView>(R.id.bottomNavigationView),
                findViewById<NonSwipeableViewPager>(R.id.viewPager),
                ::onTabSelected,
                supportFragmentManager)

        findViewById<NowPlayingMinimizedTrayView>(R.id.minimizedTrayView).setOnClickListener {
            startActivity(NowPlayingActivity.newIntent(this))
        }
    }

    override fun onResume() {
        super.onResume()
        refreshManager.refresh()
        // A new listener is registered on every resume and removed in onPause. refreshTray runs
        // immediately so the tray reflects changes made while paused.
        controlChangeListener = control.addChangeListener("HomeActivity") { refreshTray() }
        refreshTray()
    }

    override fun onPause() {
        super.onPause()
        control.removeChangeListener(controlChangeListener)
    }

    override fun onBackPressed() {
        val fragment = tabManager.currentFragment()
        // The isAdded check guards childFragmentManager, which is unavailable on a fragment that
        // is not attached.
        if (fragment.isAdded && fragment.childFragmentManager.backStackEntryCount > 0) {
            fragment.childFragmentManager.popBackStack()
        } else if (!tabManager.goBack()) {
            super.onBackPressed()
        }
    }

    private fun onTabSelected(fragment: Fragment) {
        when {
            // Reselecting an attached ClassesFragment lets it handle the event itself. Every other
            // tab just hides the keyboard.
            fragment is ClassesFragment && fragment.isAdded -> fragment.handleTabSelected()
            else -> UiUtils.hideKeyboard(this, null)
        }
    }

    internal fun refreshTray() = findViewById<NowPlayingMinimizedTrayView>(R.id.minimizedTrayView).updateTray()

    companion object

}
