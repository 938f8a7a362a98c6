/*
 * One Robolectric test walks the signed-in home screen's bottom tabs and its Back handling over
 * the data AppRunner provides. The data is two classes, one recent item after a class is opened,
 * and library folders. The list helper finds a tab's ListView among the fragments the manager
 * currently holds. The tab helper clicks a navigation item and settles, so the fragment switch has
 * run before the next lookup. Back is checked step by step: out of a folder, back through the tabs
 * in reverse, and finally out of the activity.
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.client.main.ui.fragments.classes.ClassesFragment;
import app.client.main.ui.fragments.content.LibraryFragment;
import app.client.main.ui.fragments.content.RecentFragment;
import app.client.main.ui.fragments.settings.SettingsFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ralvibex.client.android.activities.home.HomeActivity;
import com.ralvibex.client.android.models.realm.RealmFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
    AppRunner.freshClientCore();
  }

  /**
   * Scans every attached fragment rather than looking up a container id, since several tab
   * fragments can be present. The fragment's root view must itself be the ListView, and a tab with
   * no such fragment fails the test.
   */
  private static ListView list(HomeActivity home, Class<? extends Fragment> tab) {
    for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
      if (tab.isInstance(fragment)) return (ListView) fragment.getView();
    }
    throw new AssertionError(tab + " not shown");
  }

  private static void tab(AppRunner app, HomeActivity home, int id) throws Exception {
    home.findViewById(id).performClick();
    app.settle(100);
  }

  /** Signed in, the classes tab lists the user's classes (a tap opens its polls); each tab its content; Back out of a library folder, through the tabs, then out. */
  @Test
  public void homeShowsTabsAndGoesBackThroughThem() throws Exception {
    AppRunner.signIn();
    AppRunner app = new AppRunner();
    HomeActivity home = (HomeActivity) app.start(AppRunner.resolve(new Intent(AppRunner.context(), HomeActivity.class)));
    ListView classes = list(home, ClassesFragment.class);
    // The classes list fills in asynchronously, so the test waits for both rows before opening the
    // first class's PollsListActivity.
    app.settleUntil(5000, () -> classes.getCount() == 2);
    assertEquals(2, classes.getCount());
    classes.performItemClick(null, 0, 0);
    Activity polls = app.settleUntil(5000, () -> app.current() instanceof PollsListActivity);
    // Opening the class is what puts one entry in the recent tab's list; the test waits for it
    // before it closes the polls screen.
    app.settleUntil(5000, () -> list(home, RecentFragment.class).getCount() == 1);
    polls.finish();
    app.settleUntil(1000, () -> app.current() == home);

    tab(app, home, R.id.action_recent);
    assertEquals(1, list(home, RecentFragment.class).getCount());
    tab(app, home, R.id.action_library);
    ListView library = list(home, LibraryFragment.class);
    app.settleUntil(5000, () -> library.getCount() == 2);
    assertEquals("Warm-ups", ((RealmFolder) library.getItemAtPosition(0)).getName());
    ((View) library.getAdapter().getView(0, null, library).findViewById(R.id.folder_list_item_label_text_view).getParent()).performClick();
    app.settleUntil(5000, () -> library.getCount() == 3);
    assertEquals(3, library.getCount());
    tab(app, home, R.id.action_settings);
    // The first settings row starts with the version menu title.
    assertTrue(list(home, SettingsFragment.class).getItemAtPosition(0).toString().startsWith(home.getString(R.string.version_menu_title)));

    BottomNavigationView tabs = home.findViewById(R.id.bottomNavigationView);
    // Two presses from settings end on the library tab at its top level, with Warm-ups first
    // again. Each further press goes back one tab, to recent and then to classes, and only the
    // press made from classes finishes the activity.
    home.onBackPressed();
    home.onBackPressed();
    app.settle(100);
    assertEquals(R.id.action_library, tabs.getSelectedItemId());
    assertEquals("Warm-ups", ((RealmFolder) library.getItemAtPosition(0)).getName());
    home.onBackPressed();
    assertEquals(R.id.action_recent, tabs.getSelectedItemId());
    home.onBackPressed();
    assertTrue(list(home, ClassesFragment.class).isShown());
    assertFalse(home.isFinishing());
    home.onBackPressed();
    assertTrue(home.isFinishing());
  }
}
