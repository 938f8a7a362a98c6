package app.client.main.ui.fragments.tabs

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView

/**
 * Ties each bottom-navigation item (menu id) to its page of the pager, calls [onTabSelected] when
 * a tab is selected, and keeps the tabs left behind for goBack().
 */
class TabManager(
    private val entries: List<Pair<Int, Fragment>>,
    private val navigation: BottomNavigationView,
    private val pager: ViewPager,
    private val onTabSelected: (Fragment) -> Unit,
    fragmentManager: FragmentManager
) {
    private val history = ArrayDeque<Int>()

    init {
        pager.adapter = object : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getItem(position: Int) = entries[position].second

            override fun getCount() = entries.size
        }
        navigation.setOnNavigationItemSelectedListener { item ->
            val index = entries.indexOfFirst { it.first == item.itemId }
            if (index != pager.currentItem) {
                history.addLast(pager.currentItem)
                select(index)
            }
            true
        }
    }

    private fun select(index: Int) {
        pager.setCurrentItem(index, false)
        onTabSelected(entries[index].second)
    }

    fun currentFragment(): Fragment = entries[pager.currentItem].second

    /**
     * Goes back to the tab selected before; false when there is none.
     */
    fun goBack(): Boolean {
        val index = history.removeLastOrNull() ?: return false
        navigation.menu.findItem(entries[index].first).isChecked = true
        select(index)
        return true
    }
}
