/*
 * Robolectric tests that drive a signed-in teacher from the class list into one class's polls and
 * on to creating polls. The helpers compose in layers. openClass signs in, opens the launcher and
 * taps a class. openPicker builds on it to reach the library picker. await polls the app until a
 * condition holds or fails the test. Alongside the UI, api, served and postPoll talk to the test
 * server directly with the seed session token, acting as another client. Each test starts from
 * AppRunner.fresh(), so polls posted in one test do not carry into the next.
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Section;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PollsListTest {

  /**
   * Section id sent with every poll that postPoll creates, and used in the served queries that
   * check what the app uploaded.
   */
  static final String SECTION = "5f0000000000000000000101";
  /**
   * Question id prefix: tests append a two-digit suffix such as "02" to name one of the seeded
   * questions.
   */
  static final String QUESTION = "5f00000000000000000004";

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
  }


  /**
   * Settles the app for up to 20000 and then asserts the condition, so a timeout fails the test
   * here rather than letting later asserts run on a half-loaded screen.
   */
  static void await(AppRunner app, BooleanSupplier done) throws Exception {
    app.settleUntil(20000, done);
    assertTrue(done.getAsBoolean());
  }

  /**
   * Returns -1 while the screen, the list or its adapter is missing, so a wait for a count (even
   * 0) is never satisfied before the list has loaded.
   */
  static int rows(Activity screen, int listId) {
    ListView list = screen == null ? null : screen.findViewById(listId);
    return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getCount();
  }

  /**
   * Throws if the id is not a TextView on that screen.
   */
  static String text(Activity screen, int id) {
    return ((TextView) screen.findViewById(id)).getText().toString();
  }

  /** The activity's options menu as its own onCreateOptionsMenu fills it, for its onOptionsItemSelected. */
  static Menu menu(Activity screen) {
    // PopupMenu with no anchor is used only as a source of a real Menu instance for the activity
    // to inflate into.
    Menu menu = new PopupMenu(screen, null).getMenu();
    screen.onCreateOptionsMenu(menu);
    return menu;
  }

  /** Calls the stand-in API with the seed's session, as another client would; returns the reply body. */
  static String api(String method, String path, String body) {
    try {
      // Paths are relative, such as "polls" or "questions?createdOnMobile=true", appended to the
      // server's base URL.
      HttpURLConnection connection = (HttpURLConnection) new URL(AppRunner.server.getBaseUrl() + path).openConnection();
      connection.setRequestMethod(method);
      connection.setRequestProperty("x-auth-token", "seed-session-token");
      // A null body sends no request body, so the default GET needs none; setDoOutput is required
      // before writing.
      if (body != null) {
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
      }
      // Statuses of 400 and above are read from the error stream so the reply body is returned
      // either way; callers never see the status code.
      InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    } catch (IOException e) {
      // Wrapped unchecked so that served and api can be called inside await's BooleanSupplier
      // lambdas, which cannot throw checked exceptions.
      throw new UncheckedIOException(e);
    }
  }

  /** The stand-in API's list for a path such as "polls?section=..". */
  static JSONArray served(String path) {
    try {
      // Throws IllegalStateException, again unchecked for use in lambdas, if the reply is not a
      // JSON array, for example an error object.
      return new JSONArray(api("GET", path, null));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Posts a poll of the class to the stand-in API, as another client would; returns its id. */
  static String postPoll(String question, String fields) throws Exception {
    // fields is spliced in raw just before the closing brace, so it must be empty or start with a
    // comma, e.g. ",\"archived\":true".
    return new JSONObject(api("POST", "polls", "{\"question\":\"" + question + "\",\"section\":\"" + SECTION + "\"" + fields + "}")).getString("id");
  }

  /** Signed in, from the launcher: taps the class "Period 1 Algebra" and returns its polls list. */
  static PollsListActivity openClass(AppRunner app) throws Exception {
    return openClass(app, "Period 1 Algebra");
  }

  /**
   * Expects exactly two classes and taps the one whose name matches; if none matches, the wait for
   * PollsListActivity times out and the test fails.
   */
  static PollsListActivity openClass(AppRunner app, String name) throws Exception {
    AppRunner.signIn();
    app.start(AppRunner.launcherIntent());
    await(app, () -> rows(app.current(), R.id.section_list_view) == 2);
    ListView sections = app.current().findViewById(R.id.section_list_view);
    for (int i = 0; i < 2; i++) {
      if (((Section) sections.getAdapter().getItem(i)).getName().equals(name)) sections.performItemClick(null, i, i);
    }
    await(app, () -> app.current() instanceof PollsListActivity);
    return (PollsListActivity) app.current();
  }

  /** From the polls list, the library picker with its top level (the folder and Mobile Uploads) listed. */
  static QuestionPickerActivity openPicker(AppRunner app) throws Exception {
    // The library button on the polls list opens the picker, whose two top-level rows are awaited
    // before returning.
    openClass(app).findViewById(R.id.polls_list_library_question_button).performClick();
    await(app, () -> rows(app.current(), R.id.question_picker_list_view) == 2);
    return (QuestionPickerActivity) app.current();
  }

  /** A class's polls under the queue and history tabs, searched, refreshed from the server, opened; Up returns to the classes. */
  @Test
  public void pollsListTabsSearchRefreshAndOpen() throws Exception {
    AppRunner app = new AppRunner();
    PollsListActivity screen = openClass(app);
    ActionBar bar = screen.getActionBar();
    // Tab 1 is the history tab; the seed data gives this class one poll there.
    bar.selectTab(bar.getTabAt(1));
    await(app, () -> rows(screen, R.id.polls_list_list_view) == 1);
    Menu menu = menu(screen);
    SearchView search = (SearchView) menu.findItem(R.id.action_search).getActionView();
    // The query narrows the adapter synchronously, so counts are asserted without waiting; it is
    // cleared afterwards so the queue tab is not filtered.
    search.setQuery("organelle", false);
    assertEquals(0, rows(screen, R.id.polls_list_list_view));
    search.setQuery("3 X 4", false);
    assertEquals(1, rows(screen, R.id.polls_list_list_view));
    search.setQuery("", false);

    bar.selectTab(bar.getTabAt(0));
    // The queue starts empty; the poll posted next exists only on the server until the refresh
    // action pulls it in.
    assertEquals(0, rows(screen, R.id.polls_list_list_view));
    postPoll(QUESTION + "02", "");
    screen.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
    await(app, () -> rows(screen, R.id.polls_list_list_view) == 1);
    ListView list = screen.findViewById(R.id.polls_list_list_view);
    // A freshly posted poll has no responses yet.
    assertEquals(0, ((Poll) list.getAdapter().getItem(0)).getResponseCount());
    list.performItemClick(null, 0, 0);
    await(app, () -> app.current() instanceof PollActivity);
    assertEquals("Solve x + 2 = 5", text(app.current(), R.id.poll_full_question_text_view));
    app.current().onBackPressed();
    await(app, () -> app.current() == screen);
    // The Up action is simulated with a menu item carrying android.R.id.home, which should return
    // to the class list.
    screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
    await(app, () -> app.current() instanceof RalvibexActivity);
  }

  /** The queue lists unanswered polls earliest planned first and leaves archived ones out. */
  @Test
  public void queueIsInPlannedOrderWithoutArchivedPolls() throws Exception {
    // Posted before the app starts, so the first load already sees all three polls.
    postPoll(QUESTION + "02", ",\"planned\":\"2030-02-01T09:00:00.000Z\"");
    postPoll(QUESTION + "03", ",\"planned\":\"2030-01-01T09:00:00.000Z\"");
    // The archived poll has the earliest planned time, so if archived polls were not dropped it
    // would be listed first.
    postPoll(QUESTION + "01", ",\"planned\":\"2029-01-01T09:00:00.000Z\",\"archived\":true");
    AppRunner app = new AppRunner();
    PollsListActivity screen = openClass(app);
    // Waits for at least two rows and then asserts exactly two, so a third (archived) row would
    // still fail the test.
    await(app, () -> rows(screen, R.id.polls_list_list_view) >= 2);
    ListView list = screen.findViewById(R.id.polls_list_list_view);
    assertEquals(2, list.getAdapter().getCount());
    // Suffix 03, planned earlier though posted second, comes first; suffix 02 follows.
    assertEquals("Which organelle makes ATP?", ((Poll) list.getAdapter().getItem(0)).getSnapshottedOrReferencedQuestion().getBody());
    assertEquals("Solve x + 2 = 5", ((Poll) list.getAdapter().getItem(1)).getSnapshottedOrReferencedQuestion().getBody());
  }

  /** A class without polls shows the empty view in place of the list. */
  @Test
  public void classWithoutPollsShowsTheEmptyView() throws Exception {
    AppRunner app = new AppRunner();
    PollsListActivity screen = openClass(app, "Period 3 Biology");
    // A fixed settle is used instead of await because the expected count of 0 only counts once the
    // adapter exists; rows() returns -1 before that.
    app.settle(1000);
    assertEquals(0, rows(screen, R.id.polls_list_list_view));
    assertEquals(View.VISIBLE, screen.findViewById(R.id.polls_list_empty_layout).getVisibility());
    assertEquals(View.GONE, screen.findViewById(R.id.polls_list_non_empty_layout).getVisibility());
  }

  /** The library picker from the polls list: into a folder, a picked question becomes a poll, opened and posted. */
  @Test
  public void pickedQuestionBecomesAPoll() throws Exception {
    AppRunner app = new AppRunner();
    QuestionPickerActivity picker = openPicker(app);
    ListView list = picker.findViewById(R.id.question_picker_list_view);
    // Row views are built fresh from the adapter; clicks on them still reach the listeners the
    // adapter attaches.
    TextView folder = list.getAdapter().getView(0, null, list).findViewById(R.id.folder_list_item_label_text_view);
    assertEquals("Warm-ups", folder.getText().toString());
    ((View) folder.getParent()).performClick();
    assertEquals("Warm-ups", picker.getTitle().toString());
    // Entering the folder retitles the picker at once, but its three questions load
    // asynchronously.
    await(app, () -> rows(picker, R.id.question_picker_list_view) == 3);
    for (int i = 0; i < 3; i++) {
      View row = list.getAdapter().getView(i, null, list);
      // Only the question whose label starts with "Which" has its plan button pressed.
      if (((TextView) row.findViewById(R.id.question_list_item_label_text_view)).getText().toString().startsWith("Which")) {
        row.findViewById(R.id.question_list_plan_button).performClick();
      }
    }
    await(app, () -> app.current() instanceof PollActivity);
    assertEquals("Which organelle makes ATP?", text(app.current(), R.id.poll_full_question_text_view));
    // The poll counts as uploaded once exactly one poll for question suffix 03 exists in the
    // section on the server.
    await(app, () -> served("polls?section=" + SECTION + "&question=" + QUESTION + "03").length() == 1);
  }

  /** Mobile Uploads, empty at first, shows its list once a question made on another phone syncs in. */
  @Test
  public void mobileUploadsShowTheirListOnceSynced() throws Exception {
    AppRunner app = new AppRunner();
    QuestionPickerActivity picker = openPicker(app);
    ListView list = picker.findViewById(R.id.question_picker_list_view);
    ((View) list.getAdapter().getView(1, null, list).findViewById(R.id.folder_list_item_label_text_view).getParent()).performClick();
    // Row 1 is Mobile Uploads; with no mobile questions the list itself is hidden.
    assertEquals(View.GONE, list.getVisibility());
    // Creates a mobile question for the seed user directly on the server, as if it had been made
    // on another phone; refresh then syncs it in.
    api("POST", "questions", "{\"body\":\"Made on a phone\",\"user\":\"" + PollScreenTest.USER + "\",\"createdOnMobile\":true}");
    picker.onOptionsItemSelected(menu(picker).findItem(R.id.action_refresh));
    await(app, () -> rows(picker, R.id.question_picker_list_view) == 1);
    assertEquals(View.VISIBLE, list.getVisibility());
    assertEquals(View.GONE, picker.findViewById(R.id.question_picker_empty_layout).getVisibility());
  }

  /** A new question from the polls list: an empty body is refused; saved, it becomes a poll, both posted. */
  @Test
  public void newQuestionBecomesAPoll() throws Exception {
    AppRunner app = new AppRunner();
    openClass(app).findViewById(R.id.polls_list_create_question_button).performClick();
    await(app, () -> app.current() instanceof NewQuestionActivity);
    NewQuestionActivity form = (NewQuestionActivity) app.current();
    MenuItem done = menu(form).findItem(R.id.action_done);
    // Pressing Done with an empty body must leave the form open and show the dialog fragment
    // tagged "emptyLabel".
    form.onOptionsItemSelected(done);
    app.settle(300);
    assertNotNull(form.getFragmentManager().findFragmentByTag("emptyLabel"));
    assertSame(form, app.current());

    ((EditText) form.findViewById(R.id.txtLabelQuestion)).setText("Capital of France?");
    Switch advanced = form.findViewById(R.id.new_question_show_advanced_switch);
    // The fourth answer is marked correct and then deleted; the advanced switch shows the controls
    // for it.
    advanced.setChecked(true);
    form.findViewById(R.id.toggleButtonD).performClick();
    form.findViewById(R.id.forth_answer_delete_button).performClick();
    advanced.setChecked(false);
    // C is then marked correct, so choice index 2 must be the only surviving correct mark.
    form.findViewById(R.id.toggleButtonC).performClick();
    form.onOptionsItemSelected(done);
    await(app, () -> app.current() instanceof PollActivity);
    assertEquals("Capital of France?", text(app.current(), R.id.poll_full_question_text_view));
    // Two polls in the section: the one from the seed data plus the new poll.
    await(app, () -> served("polls?section=" + SECTION).length() == 2);
    JSONObject question = served("questions?createdOnMobile=true").getJSONObject(0);
    assertEquals("Capital of France?", question.getString("body"));
    assertTrue(question.getJSONArray("choices").getJSONObject(2).getBoolean("correct"));
    // Choice 3 must upload as not correct even though its toggle was pressed before the row was
    // deleted.
    assertFalse("a deleted row is no correct answer", question.getJSONArray("choices").getJSONObject(3).getBoolean("correct"));
    // Exactly one poll refers to the new question's server id, linking the two uploads.
    assertEquals(1, served("polls?question=" + question.getString("id")).length());
  }
}
