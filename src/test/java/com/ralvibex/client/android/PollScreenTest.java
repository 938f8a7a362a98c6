/*
 * Robolectric tests cover a single poll's screen, reached from the class's polls list through
 * helpers shared from PollsListTest. Those helpers send api requests to the server, read stored
 * records with served, and settle with await until a condition holds. openTab and open lead to a
 * PollActivity. The tests then check what the screen shows, drive its menu and dialogs, and
 * confirm clears, deletes, archives and edits by reading the server's copy. Only AppRunner.fresh
 * runs before each test, unlike the other screen tests, which also reset client core.
 */
package com.ralvibex.client.android;

import static com.ralvibex.client.android.PollsListTest.QUESTION;
import static com.ralvibex.client.android.PollsListTest.await;
import static com.ralvibex.client.android.PollsListTest.api;
import static com.ralvibex.client.android.PollsListTest.menu;
import static com.ralvibex.client.android.PollsListTest.postPoll;
import static com.ralvibex.client.android.PollsListTest.rows;
import static com.ralvibex.client.android.PollsListTest.served;
import static com.ralvibex.client.android.PollsListTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvibex.client.android.graph.NameGridView;
import com.ralvibex.client.android.net.ControlManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PollScreenTest {

  /**
   * POLL is the poll in the history tab that servedPoll and the retry test look up; USER is the
   * author postQuestion is given.
   */
  static final String POLL = "5f0000000000000000000501";
  static final String USER = "5f0000000000000000000001";

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
  }


  /** From the launcher, the class's polls list with the only poll of the queue (tab 0) or history (tab 1) shown. */
  static PollsListActivity openTab(AppRunner app, int tab) throws Exception {
    // Selecting the tab reloads the list, and the wait is for exactly one row, so the caller's
    // data must leave a single poll in that tab.
    PollsListActivity list = PollsListTest.openClass(app);
    list.getActionBar().selectTab(list.getActionBar().getTabAt(tab));
    await(app, () -> rows(list, R.id.polls_list_list_view) == 1);
    return list;
  }

  static PollActivity open(AppRunner app, PollsListActivity list) throws Exception {
    ((ListView) list.findViewById(R.id.polls_list_list_view)).performItemClick(null, 0, 0);
    await(app, () -> app.current() instanceof PollActivity);
    return (PollActivity) app.current();
  }

  /**
   * Builds the grid cell's view from the adapter for the position, with no recycled view, and
   * reads its text. This checks the adapter's output rather than what is on screen.
   */
  static String cell(NameGridView grid, int position, int id) {
    return ((TextView) grid.getAdapter().getView(position, null, grid).findViewById(id)).getText().toString();
  }

  /** Posts a two-choice question to the stand-in API, as another client would; returns its id. */
  static String postQuestion(String user, String body, int version) throws Exception {
    // The JSON is built by concatenation, so body must hold no quote or backslash. The version is
    // passed through, and version 2 is used below for a question this app offers an update for.
    return new JSONObject(api("POST", "questions", "{\"body\":\"" + body + "\",\"user\":\"" + user + "\",\"version\":" + version
        + ",\"choices\":[{\"body\":\"yes\",\"correct\":true},{\"body\":\"no\",\"correct\":false}]}")).getString("id");
  }

  /**
   * Returns the server's first polls record for POLL, or null when none is stored.
   */
  static JSONObject servedPoll() {
    return served("polls?id=" + POLL).optJSONObject(0);
  }

  /** The poll screen shows question, choices, names grid, totals and live view; scan starts; cleared responses reach the server. */
  @Test
  public void pollScreenShowsThePollAndClearsItsResponses() throws Exception {
    AppRunner app = new AppRunner();
    // Tab 1 holds POLL with three responses, two of them correct: 2/3 rounds to 67%, and the total
    // reads 3/3.
    PollActivity screen = open(app, openTab(app, 1));
    assertEquals("What is 3 x 4?", text(screen, R.id.poll_full_question_text_view));
    assertEquals("B", text(screen, R.id.poll_second_choice_title_text_view));
    assertEquals("12", text(screen, R.id.poll_second_choice_body_text_view));
    assertEquals(View.GONE, screen.findViewById(R.id.poll_edit_question_image_button).getVisibility());
    assertEquals("67% correct", text(screen, R.id.poll_percent_correct));
    assertEquals("3/3", text(screen, R.id.poll_total_count));
    NameGridView grid = screen.findViewById(R.id.poll_grid_view);
    assertEquals("Cleo Brown", cell(grid, 1, R.id.student_name_text));
    assertEquals("A", cell(grid, 1, R.id.student_response_text));
    await(app, () -> text(screen, R.id.control_status_view_status_text_view).equals(screen.getString(R.string.control_endpoint_up_to_date)));

    Menu menu = menu(screen);
    // The camera action starts ScanActivity for a result and passes the screen's poll_id_key extra
    // on unchanged.
    screen.onOptionsItemSelected(menu.findItem(R.id.action_camera));
    Intent scan = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
    assertEquals(screen.getIntent().getStringExtra("poll_id_key"), scan.getStringExtra("poll_id_key"));

    // Clear opens a confirmation dialog fragment, found by its tag after settling. Confirming
    // updates the totals to 0/3 and the grid cell to "-" at once, while the server's copy loses
    // its responses later, hence the await.
    screen.onOptionsItemSelected(menu.findItem(R.id.clear_poll_responses));
    app.settle(200);
    DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("ClearResponsesDialogFragment");
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    app.settle(200);
    assertEquals("0/3", text(screen, R.id.poll_total_count));
    assertEquals("-", cell(grid, 1, R.id.student_response_text));
    await(app, () -> servedPoll().optJSONArray("responses").length() == 0);
  }

  /** Archive and delete from the poll's menu close the screen, leave the list and reach the server. */
  @Test
  public void archiveAndDeleteLeaveTheListAndReachTheServer() throws Exception {
    // Posts a poll for the question id QUESTION + "02", so tab 0 holds exactly one poll, the one
    // deleted below.
    String queued = postPoll(QUESTION + "02", "");
    AppRunner app = new AppRunner();
    PollsListActivity list = openTab(app, 0);
    PollActivity screen = open(app, list);
    screen.onOptionsItemSelected(menu(screen).findItem(R.id.delete_poll));
    ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Delete asks through an alert. After confirming, the screen closes back to the list, and a
    // GET for the poll on the server contains "gone".
    await(app, () -> app.current() == list && api("GET", "polls/" + queued, null).contains("gone"));
    assertEquals(0, rows(list, R.id.polls_list_list_view));

    list.getActionBar().selectTab(list.getActionBar().getTabAt(1));
    screen = open(app, list);
    // Archive asks nothing. Reselecting tab 1 afterwards shows the history empty, while the server
    // marks the poll archived.
    screen.onOptionsItemSelected(menu(screen).findItem(R.id.archive_poll));
    await(app, () -> app.current() == list && servedPoll().optBoolean("archived"));
    list.getActionBar().selectTab(list.getActionBar().getTabAt(1));
    assertEquals(0, rows(list, R.id.polls_list_list_view));
  }

  /** A question written on mobile is edited from its poll's screen; the new text shows and reaches the server. */
  @Test
  public void editQuestionFromThePollScreen() throws Exception {
    // A version 0 question by USER gets an edit button, unlike the poll in tab 1, whose button is
    // hidden.
    String question = postQuestion(USER, "Old text", 0);
    postPoll(question, "");
    AppRunner app = new AppRunner();
    PollActivity screen = open(app, openTab(app, 0));
    assertEquals("Old text", text(screen, R.id.poll_full_question_text_view));
    screen.findViewById(R.id.poll_edit_question_image_button).performClick();
    await(app, () -> app.current() instanceof EditQuestionActivity);
    EditQuestionActivity form = (EditQuestionActivity) app.current();
    EditText label = form.findViewById(R.id.txtLabelQuestion);
    assertEquals("Old text", label.getText().toString());
    label.setText("New text");
    // Done saves and returns to the poll screen; the wait covers both the return and the new body
    // on the server.
    form.onOptionsItemSelected(menu(form).findItem(R.id.action_done));
    await(app, () -> app.current() == screen && served("questions?id=" + question).optJSONObject(0).optString("body").equals("New text"));
    assertEquals("New text", text(screen, R.id.poll_full_question_text_view));
  }

  /** For a question this version cannot show, the edit button offers an update that opens the app's store page. */
  @Test
  public void unviewableQuestionOffersAnUpdate() throws Exception {
    postPoll(postQuestion(USER, "Newer kind", 2), "");
    AppRunner app = new AppRunner();
    PollActivity screen = open(app, openTab(app, 0));
    // For a version 2 question, the edit button opens an update dialog instead of the editor.
    // Confirming it starts a market intent for this package, read after the main looper is idled.
    screen.findViewById(R.id.poll_edit_question_image_button).performClick();
    app.settle(200);
    DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("UpdateToViewQuestionDialogFragment");
    ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    Intent store = shadowOf(screen).getNextStartedActivityForResult().intent;
    assertEquals("market://details?id=" + screen.getPackageName(), store.getDataString());
  }

  /** Opened offline, the poll screen shows the failed live view update; back online, tapping retry brings it up to date; once closed, its status view hears no more updates. */
  @Test
  public void controlStatusRetriesOnTap() throws Exception {
    AppRunner app = new AppRunner();
    PollsListActivity list = openTab(app, 1);
    ConnectivityManager connectivity = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mobile = connectivity.getNetworkInfo(0);
    // Network type 0, the mobile type, is replaced with a DISCONNECTED info before the poll screen
    // opens, so its first live view update fails and the retry text shows. The original info is
    // kept so it can be restored.
    shadowOf(connectivity).setNetworkInfo(0, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, 0, 0, false, NetworkInfo.State.DISCONNECTED));
    PollActivity screen = open(app, list);
    await(app, () -> text(screen, R.id.control_status_view_status_text_view).equals(screen.getString(R.string.control_endpoint_failed)));
    TextView retry = screen.findViewById(R.id.control_status_view_update_text_view);
    assertEquals(View.VISIBLE, retry.getVisibility());

    // Once the network is restored, a tap on retry brings the status up to date, hides the retry
    // text, and leaves POLL as ControlManager's current poll.
    shadowOf(connectivity).setNetworkInfo(0, mobile);
    retry.performClick();
    await(app, () -> text(screen, R.id.control_status_view_status_text_view).equals(screen.getString(R.string.control_endpoint_up_to_date)));
    assertEquals(View.INVISIBLE, retry.getVisibility());
    assertEquals(POLL, ControlManager.sharedInstance(screen.getApplicationContext()).currentPollId());

    // After Back returns to the list, the control is cleared; the closed screen's status text must
    // stay at up to date.
    screen.onBackPressed();
    await(app, () -> app.current() == list);
    ControlManager.sharedInstance(list.getApplicationContext()).performUpdateControl(list.getApplicationContext(), "");
    app.settle(200);
    assertEquals("a closed screen's status view hears no more updates",
        screen.getString(R.string.control_endpoint_up_to_date), text(screen, R.id.control_status_view_status_text_view));
  }
}
