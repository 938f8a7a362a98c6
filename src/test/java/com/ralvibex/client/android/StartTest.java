package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
  }

  /** J2: signed in, the launcher lists the teacher's classes synced from the API. */
  @Test
  public void launcherListsTheSignedInTeachersClasses() throws Exception {
    AppRunner.signIn();
    AppRunner app = new AppRunner();
    app.start(AppRunner.launcherIntent());
    RalvibexActivity screen = (RalvibexActivity) app.settle(3000);
    ListView list = screen.findViewById(R.id.section_list_view);
    assertEquals(2, list.getAdapter().getCount());
  }
}
