/*
 * Unit-level checks of shared rules: date comparison, list filtering, colour choice, and when a
 * screen may receive events. Two tests go through a started app. One replaces the stored token so
 * the server rejects it. The other cuts the network to see when the error dialog is shown. Every
 * test starts from AppRunner.fresh().
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;


import com.ralvibex.client.android.models.ui.Question.CorrectnessState;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.utils.ColorUtils;
import com.ralvibex.client.android.utils.ColorUtils.ColorUse;
import com.ralvibex.client.android.utils.Filter;
import com.ralvibex.client.android.utils.Preferences;
import com.ralvibex.client.android.utils.RalvibexDateUtils;
import com.ralvibex.client.android.utils.RalvibexDateUtils.TimestampComparison;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

  private final Context context = AppRunner.context();

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
  }

  /** Dates: compared by time, a missing date being the earliest. */
  @Test
  public void datesCompareWithAMissingDateAsTheEarliest() {
    Date early = new Date(1000);
    Date late = new Date(2000);
    assertEquals(TimestampComparison.NEWER, RalvibexDateUtils.compare(late, early));
    assertEquals(TimestampComparison.OLDER, RalvibexDateUtils.compare(early, late));
    assertEquals(TimestampComparison.EQUAL, RalvibexDateUtils.compare(new Date(1000), early));
    // null sorts before any date, and two nulls compare EQUAL, so missing timestamps never count
    // as newer.
    assertEquals(TimestampComparison.OLDER, RalvibexDateUtils.compare(null, early));
    assertEquals(TimestampComparison.NEWER, RalvibexDateUtils.compare(early, null));
    assertEquals(TimestampComparison.EQUAL, RalvibexDateUtils.compare(null, null));
  }

  /** Filter: keeps the accepted items and maps every item, in the source's order. */
  @Test
  public void filterKeepsOrder() {
    List<Integer> numbers = Arrays.asList(5, 2, 8, 3, 4);
    // filter keeps only the even numbers 2, 8 and 4, in the source order; transform maps every
    // element without dropping any.
    assertEquals(Arrays.asList(2, 8, 4), Filter.filter(numbers, n -> n % 2 == 0));
    assertEquals(Arrays.asList("5", "2", "8", "3", "4"), Filter.transform(numbers, String::valueOf));
  }

  /** Colours: per use and correctness state, and per percentage correct. */
  @Test
  public void coloursFollowStateAndPercentage() {
    ColorUtils colors = ColorUtils.sharedInstance(context);
    int green = context.getColor(R.color.CorrectGreen);
    int red = context.getColor(R.color.WrongRed);
    int blue = context.getColor(R.color.NeutralBlue);
    assertEquals(green, colors.getColorForUseAndState(ColorUse.FILL, CorrectnessState.CORRECT));
    assertEquals(red, colors.getColorForUseAndState(ColorUse.GRID_BACKGROUND, CorrectnessState.INCORRECT));
    assertEquals(blue, colors.getColorForUseAndState(ColorUse.FILL, CorrectnessState.NEUTRAL));
    // A NONE state on a grid background gives a fixed colour constant rather than a resource.
    assertEquals(0xFFE0E0E0, colors.getColorForUseAndState(ColorUse.GRID_BACKGROUND, CorrectnessState.NONE));
    // Bands for colorForPercentage: 80 and above uses the green resource; 60 up to 79.9 uses the
    // fixed constant; below 60 down to 0 uses red. Negative values and NaN fall back to blue.
    assertEquals(green, ColorUtils.colorForPercentage(80));
    assertEquals(0xFFFFC107, ColorUtils.colorForPercentage(79.9));
    assertEquals(0xFFFFC107, ColorUtils.colorForPercentage(60));
    assertEquals(red, ColorUtils.colorForPercentage(59.9));
    assertEquals(red, ColorUtils.colorForPercentage(0));
    assertEquals(blue, ColorUtils.colorForPercentage(-1));
    assertEquals(blue, ColorUtils.colorForPercentage(Double.NaN));
  }

  /** LifecycleActivity: events reach a screen while it lives, paused too, never once finishing or destroyed. */
  @Test
  public void screensReceiveEventsWhileAlive() {
    Intent intent = EnterPasswordActivity.newInstance(context, AppRunner.EMAIL, "google:" + AppRunner.EMAIL);
    // Paused and stopped but not destroyed, the screen still counts as alive for events.
    ActivityController<EnterPasswordActivity> paused = Robolectric.buildActivity(EnterPasswordActivity.class, intent).setup().pause().stop();
    assertTrue(paused.get().canReceiveEvents());
    paused.destroy();
    assertFalse(paused.get().canReceiveEvents());
    EnterPasswordActivity finishing = Robolectric.buildActivity(EnterPasswordActivity.class, intent).setup().get();
    // finish() alone, with no destroy, is enough to stop events.
    finishing.finish();
    assertFalse(finishing.canReceiveEvents());
  }

  /** LifecycleActivity: a 401 from a sync signs the rejected session out to the account screen. */
  @Test
  public void rejectedSessionSignsOut() throws Exception {
    AppRunner.signIn();
    // Overwrites the stored session token so the server answers the first sync with 401.
    Preferences.sharedInstance(context).setValue(Preferences.TOKEN, "revoked-token");
    AppRunner app = new AppRunner();
    app.start(AppRunner.launcherIntent());
    // settle returns the current activity, which must already be the account screen within 2000.
    assertTrue(app.settle(2000) instanceof AccountActivity);
    assertFalse(NetUtils.sharedInstance(context).isAuthorized());
  }

  /** LifecycleActivity: a failed sync shows the network error, except while the screen blocks it. */
  @Test
  public void failedSyncShowsTheNetworkErrorUnlessBlocked() throws Exception {
    AppRunner.signIn();
    AppRunner app = new AppRunner();
    app.start(AppRunner.launcherIntent());
    RalvibexActivity screen = (RalvibexActivity) app.settle(3000);
    // Marks the mobile network disconnected on the ConnectivityManager shadow, so later network
    // calls fail.
    shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    // Pauses and resumes the top controller on the stack; no network error dialog may appear
    // afterwards.
    app.stack.peek().pause().resume();
    app.settle(500);
    assertNull(screen.getFragmentManager().findFragmentByTag("NetworkErrorDialogFragment"));
    RoboMenu menu = new RoboMenu(screen);
    screen.onCreateOptionsMenu(menu);
    // An explicit refresh from the options menu with the network down must show
    // NetworkErrorDialogFragment.
    screen.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
    app.settle(500);
    assertNotNull(screen.getFragmentManager().findFragmentByTag("NetworkErrorDialogFragment"));
  }
}
