/*
 * Robolectric tests of the camera scan screen. setUp walks a signed-in app from the first class's
 * history tab into its first poll, then opens the scanner. Synthetic NV21 frames with drawn card
 * codes are fed to the camera reached through reflection. Results are read back three ways: from
 * the name grid, from the labels the overlay draws, and from the poll's responses on the server.
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.ralvibex.client.android.utils.Preferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

  private AppRunner app;
  private ScanActivity scan;
  private Camera camera;

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
    AppRunner.signIn();
    app = new AppRunner();
    // Taps the first class once the section list has any rows.
    ListView sections = app.start(AppRunner.launcherIntent()).findViewById(R.id.section_list_view);
    app.settleUntil(10000, () -> sections.getAdapter().getCount() > 0);
    sections.performItemClick(null, 0, 0);
    PollsListActivity polls = (PollsListActivity) app.settle(500);
    // Tab 1, the history tab, holds the poll that receives the responses.
    polls.getActionBar().selectTab(polls.getActionBar().getTabAt(1));
    ListView list = polls.findViewById(R.id.polls_list_list_view);
    app.settleUntil(10000, () -> list.getAdapter().getCount() > 0);
    list.performItemClick(null, 0, 0);
    Activity poll = app.settle(500);
    // Camera permission is granted before the camera action so the scan screen can open the
    // camera.
    shadowOf(poll.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    Menu menu = new PopupMenu(poll, null).getMenu();
    poll.onCreateOptionsMenu(menu);
    poll.onOptionsItemSelected(menu.findItem(R.id.action_camera));
    scan = (ScanActivity) app.settle(500);
    // The Camera instance sits three private fields deep: processingWrapper, then capture, then
    // camera.
    camera = (Camera) field(field(field(scan, "processingWrapper"), "capture"), "camera");
  }

  /** Cards of several students in a camera frame become the poll's responses, shown in grid and labels and uploaded; a blank frame gives none. */
  @Test
  public void cardsInFramesBecomeResponses() throws Exception {
    show("1C", "2D", "9A");
    // Card 3's answer B is not drawn in this frame, so the grid also keeps answers already on the
    // poll. Card 9, which matches no student name, is shown as "#9".
    assertEquals("Ben Adams C, Cleo Brown D, Dev Chen B, #9 A, ", grid());
    assertEquals("4/3", ((TextView) scan.findViewById(R.id.totalView)).getText().toString());
    assertEquals("Ben Adams C, Cleo Brown D, 9 A, ", labels());
    assertEquals("1C 2D 3B 9A ", uploaded("1C 2D 3B 9A "));
    // An empty frame clears the overlay labels but leaves every recorded response in the grid.
    show();
    assertEquals("", labels());
    assertEquals("Ben Adams C, Cleo Brown D, Dev Chen B, #9 A, ", grid());
  }

  /** The first-run tooltip goes with the menu; rotate turns the camera roll, clear empties the poll here and on the server. */
  @Test
  public void menuRotatesCameraRollAndClearsResponses() throws Exception {
    ToolTipRelativeLayout tips = scan.findViewById(R.id.activity_main_tooltipRelativeLayout);
    // The first-run tooltip is present until the menu is used.
    assertEquals(1, tips.getChildCount());
    confirm(R.id.popup_scan_activity_action_rotate);
    // Advances the main looper 2 seconds so the tooltip's removal completes.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    assertEquals(0, tips.getChildCount());
    // After rotating, the stored CAMERA_ROLL_USER must read 270 (default 0 if never written).
    assertEquals(270f, Preferences.sharedInstance(scan.getApplicationContext()).getValue("CAMERA_ROLL_USER", 0f), 0);
    confirm(R.id.popup_scan_activity_action_clear);
    assertEquals("Ben Adams -, Cleo Brown -, Dev Chen -, ", grid());
    assertEquals("", uploaded(""));
  }

  /**
   * Opens the scan popup from its button, then calls onMenuItemClick directly with the item from
   * the latest popup. Last, it presses the positive button of the confirmation dialog, settling
   * after each step so the dialog exists before it is clicked.
   */
  private void confirm(int item) throws Exception {
    scan.findViewById(R.id.scan_activity_menu_button).performClick();
    scan.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(item));
    app.settle(200);
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    app.settle(200);
  }

  /** Shows the camera a light NV21 frame with the given cards ("1C": card 1, answer C) drawn as in stubs/native/processing.c. */
  private void show(String... cards) throws Exception {
    // The buffer follows NV21 sizing: a full-resolution Y plane of w*h bytes plus w*h/2 chroma
    // bytes. Every byte starts light (220), and only Y bytes are later darkened.
    Camera.Size size = camera.getParameters().getPreviewSize();
    int w = size.width;
    byte[] f = new byte[w * size.height * 3 / 2];
    Arrays.fill(f, (byte) 220);
    for (int k = 0; k < cards.length; k++) {
      int last = cards[k].length() - 1;
      // The value packs the answer letter's index above bit 16 and the card number below it. For
      // "1C": 'C'-'A'=2, 2<<16=131072, |1 gives 131073.
      int value = (cards[k].charAt(last) - 'A') << 16 | Integer.parseInt(cards[k].substring(0, last));
      // A 3-bit parity tag (popcount mod 8) is appended. For 131073 the popcount is 2, so bits =
      // 131073<<3|2 = 1048586.
      long bits = (long) value << 3 | Integer.bitCount(value) % 8;
      // The 21 inner cells that are not corners take bits 20 down to 0 in row-major order, so n
      // counts down once per data cell.
      int n = 20;
      for (int r = 0; r < 7; r++) for (int c = 0; c < 7; c++) {
        // A 7x7 cell grid: the outer ring is always dark. Of the four inner corner cells, only
        // (1,1) is dark, which fixes the orientation.
        boolean ring = r == 0 || r == 6 || c == 0 || c == 6, corner = (r == 1 || r == 5) && (c == 1 || c == 5);
        boolean dark = ring || (corner ? r == 1 && c == 1 : (bits >> n-- & 1) == 1);
        // Each cell is 8x8 pixels. Card k sits 100 rows down and 40 + k*120 columns across, so
        // cards stand side by side without overlapping.
        for (int y = 0; y < 8; y++) for (int x = 0; x < 8; x++) f[(100 + r * 8 + y) * w + 40 + k * 120 + c * 8 + x] = (byte) (dark ? 30 : 220);
      }
    }
    // Delivers the buffer through the shadow's preview callback as if the camera had produced it.
    shadowOf(camera).invokePreviewCallback(f);
    app.settle(200);
  }

  private String grid() {
    GridView grid = scan.findViewById(R.id.nameGridView);
    StringBuilder rows = new StringBuilder();
    // Concatenates "name answer, " for every grid row, in adapter order.
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      View row = grid.getAdapter().getView(i, null, grid);
      rows.append(((TextView) row.findViewById(R.id.student_name_text)).getText()).append(' ')
          .append(((TextView) row.findViewById(R.id.student_response_text)).getText()).append(", ");
    }
    return rows.toString();
  }

  private String labels() {
    StringBuilder drawn = new StringBuilder();
    // Draws the overlay onto a throwaway bitmap through a Canvas whose drawText only records each
    // string, giving the labels in draw order.
    scan.findViewById(R.id.decode_labels_view).draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)) {
      @Override public void drawText(String text, float x, float y, Paint paint) {
        drawn.append(text).append(", ");
      }
    });
    return drawn.toString();
  }

  /** The seed poll's responses on the API stand-in ("1C 2D "), once they read as expected or after 10 s. */
  private String uploaded(String expected) throws Exception {
    String got = null;
    // Up to 100 rounds of settle(100) and GET, stopping early once the text matches. The last read
    // is returned either way, so a mismatch shows what the server actually held.
    for (int i = 0; i < 100 && !expected.equals(got); i++) {
      app.settle(100);
      HttpURLConnection get = (HttpURLConnection) new URL(AppRunner.server.getBaseUrl() + "polls/5f0000000000000000000501").openConnection();
      get.setRequestProperty("x-auth-token", "seed-session-token");
      try (InputStream in = get.getInputStream()) {
        JSONArray responses = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("responses");
        StringBuilder text = new StringBuilder();
        // Each response renders as card number plus answer letter and a space, e.g. "1C ".
        for (int j = 0; j < responses.length(); j++) text.append(responses.getJSONObject(j).getInt("card")).append(responses.getJSONObject(j).getString("answer")).append(' ');
        got = text.toString();
      }
    }
    return got;
  }

  private static Object field(Object owner, String name) throws Exception {
    // Walks up from the runtime class, because the field may be declared on a superclass; the loop
    // ends by returning or by rethrowing at the top of the hierarchy.
    for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
      try {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
      } catch (NoSuchFieldException e) {
        if (c.getSuperclass() == null) throw e;
      }
    }
  }
}
