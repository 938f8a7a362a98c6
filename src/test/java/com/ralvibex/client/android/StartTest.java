/*
 * Robolectric tests of app start and the launcher screen, each beginning from AppRunner.fresh().
 * The start tests fill the legacy store, either through MongoEntity rows or a hand-built version 8
 * SQLite file, and clear the MIGRATED_SQLITE_TO_REALM preference. They then call the application's
 * onCreate and check the Realm store through the wrappers, the emptied legacy tables or the saved
 * migration.json. The launcher tests sign in with signedInLauncher and drive the screen through a
 * RoboMenu. They check the list, sign-out and refresh against the API, reached through the request
 * helper.
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ralvibex.client.android.db.entities.Entity;
import com.ralvibex.client.android.db.entities.MongoEntity;
import com.ralvibex.client.android.db.entities.Poll;
import com.ralvibex.client.android.db.entities.Question;
import com.ralvibex.client.android.db.entities.Section;
import com.ralvibex.client.android.db.entities.Student;
import com.ralvibex.client.android.db.entities.User;
import com.ralvibex.client.android.db.impl.DatabaseHelperImpl;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.wrappers.PollWrapper;
import com.ralvibex.client.android.models.wrappers.QuestionWrapper;
import com.ralvibex.client.android.models.wrappers.SectionWrapper;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.models.wrappers.UserWrapper;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.utils.Preferences;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  /**
   * Taken when the test instance is built, which is before setUp runs AppRunner.fresh(); both
   * helpers and the start tests use it.
   */
  private final Context context = AppRunner.context();

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
  }

  /**
   * org.json accepts the single-quoted, unquoted-key JSON the tests pass. The parents are handed
   * on so the new row is linked under them, for example a Section under its User.
   */
  private MongoEntity legacy(Class<? extends MongoEntity> type, String json, MongoEntity... parents) throws Exception {
    return MongoEntity.findOrCreateAndUpdateByJSONObject(type, new JSONObject(json), context, parents);
  }

  /**
   * Prefixes the API base URL to the path. The fifth argument is true exactly when a token is
   * given, so request(GET, "sessions?token=x", null, null) goes out with no token of its own.
   */
  private Ralvibex.RequestResult request(Ralvibex.RequestType type, String path, String body, String token) {
    return NetUtils.sharedInstance(context).makeNetworkRequest(type, NetUtils.getApiBaseUrl() + path, body, token, token != null, true);
  }

  /** The next start moves a legacy SQLite user, class, student, question and poll into the store. */
  @Test
  public void startMigratesTheLegacyDatabaseIntoTheStore() throws Exception {
    User user = (User) legacy(User.class, "{id:'u1', firstName:'Ada', lastName:'Byron', email:'ada@school.example'}");
    // The ids cross-reference: the section names user 'u1', the student section 's1', and the poll
    // question 'q1' and student 't1'.
    Section section = (Section) legacy(Section.class, "{id:'s1', name:'Algebra', user:'u1'}", user);
    legacy(Student.class, "{id:'t1', name:'Ben', card:1, section:'s1'}", section);
    Question question = (Question) legacy(Question.class, "{id:'q1', body:'3 x 4?', user:'u1', choices:[{body:'7', correct:false}, {body:'12', correct:true}]}", user);
    // The poll is passed both its section and its question as parents.
    legacy(Poll.class, "{id:'p1', question:'q1', section:'s1', responses:[{card:1, answer:'B', student:'t1', captured:'2024-03-04T09:05:10.250Z'}]}", section, question);
    // Set to false so that the start below finds the legacy rows not yet migrated.
    Preferences.sharedInstance(context).setValue(Preferences.MIGRATED_SQLITE_TO_REALM, false);

    // Calling onCreate directly stands in for the next app start on the same storage.
    RuntimeEnvironment.getApplication().onCreate();

    Realm realm = Realm.getDefaultInstance();
    // The wrapper is found by the Mongo id 'u1' from the legacy JSON, not by a new uuid.
    UserWrapper migrated = (UserWrapper) SyncableWrapper.buildForMongoId(RealmUser.class, "u1", realm);
    SectionWrapper algebra = (SectionWrapper) migrated.getFilteredSections(realm).get(0);
    assertEquals("Algebra", algebra.getName());
    assertEquals("Ben", algebra.getFilteredStudents(realm).get(0).getName());
    PollWrapper poll = algebra.getFilteredPolls(realm).get(0);
    assertEquals(1, poll.getResponseCount());
    assertEquals("3 x 4?", poll.getQuestion().getBody());
    // Both choices of the legacy question, '7' and '12', must survive the move.
    assertEquals(2, ((QuestionWrapper) SyncableWrapper.buildForMongoId(RealmQuestion.class, "q1", realm)).getChoices().size());
    // After migration the legacy User table is empty, so the data lives only in the store.
    assertTrue(Entity.getAllOfType(User.class, context).isEmpty());
    realm.close();
  }

  /** Store: a user with a class made in a transaction is found by uuid and by link path; deleting the class shrinks the list. */
  @Test
  public void storeKeepsAUsersClassesThroughTheWrappers() throws Exception {
    Realm realm = Realm.getDefaultInstance();
    // Realm writes must happen inside a transaction; the user and the class are created in the
    // same one.
    realm.beginTransaction();
    UserWrapper user = (UserWrapper) SyncableWrapper.createEntityFromMigrationAndWrap(RealmUser.class, new JSONObject("{id:'u1'}"), realm, null, null);
    // "userId" is the field that links the class to the user created just above. The user itself
    // gets no link (null, null).
    SectionWrapper section = (SectionWrapper) SyncableWrapper.createEntityFromMigrationAndWrap(RealmSection.class, new JSONObject("{id:'s1', name:'Algebra'}"), realm, "userId", user);
    realm.commitTransaction();
    // The uuid is assigned at creation and is the only key this lookup uses.
    assertEquals("Algebra", ((SectionWrapper) SyncableWrapper.buildForUuid(RealmSection.class, section.getUuid(), realm)).getName());
    assertEquals(section.getUuid(), user.getFilteredSections(realm).get(0).getUuid());
    realm.beginTransaction();
    ((RealmSaveable) realm.where(RealmSection.class).equalTo("uuid", section.getUuid()).findFirst()).removeFromRealm();
    realm.commitTransaction();
    // getFilteredSections queries again, so the removal committed above shows as a size of 0.
    assertEquals(0, user.getFilteredSections(realm).size());
    realm.close();
  }

  /** A start upgrading a version 8 database whose poll has no planned date keeps that poll for the server. */
  @Test
  public void startUpgradesAVersion8DatabaseWithAnUndatedPoll() throws Exception {
    // Only the helper knows the file name. It is released and the file deleted so the hand-built
    // version 8 schema below replaces it.
    String name = OpenHelperManager.getHelper(context, DatabaseHelperImpl.class).getDatabaseName();
    OpenHelperManager.releaseHelper();
    context.deleteDatabase(name);
    SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
    old.execSQL("CREATE TABLE section (_id INTEGER PRIMARY KEY, globalId TEXT, userId TEXT)");
    // plannedAt is a column here, and the row inserted below leaves it NULL; that is the case
    // under test.
    old.execSQL("CREATE TABLE poll (_id INTEGER PRIMARY KEY, globalId TEXT, label TEXT, correctAnswer TEXT, createdOnDeviceAt TEXT, plannedAt TEXT, archived INTEGER, sectionId INTEGER)");
    old.execSQL("CREATE TABLE response (plickerId TEXT, answer TEXT, capturedAt TEXT, pollId INTEGER)");
    old.execSQL("INSERT INTO section VALUES (1, 'g-s1', 'u1')");
    old.execSQL("INSERT INTO poll VALUES (1, 'g-p1', 'Warm-up', 'B', '2015-02-03 09:00:00.000000', NULL, 0, 1)");
    // Stamps the file as version 8, the version the start upgrades from.
    old.setVersion(8);
    old.close();
    // A new process: the legacy helper is opened afresh on this database.
    OpenHelperManager.setHelper(null);
    Preferences.sharedInstance(context).setValue(Preferences.MIGRATED_SQLITE_TO_REALM, false);

    RuntimeEnvironment.getApplication().onCreate();

    // The upgraded legacy data leaves no User rows behind.
    assertTrue(Entity.getAllOfType(User.class, context).isEmpty());
    File saved = new File(context.getFilesDir(), "migration.json");
    // migration.json is written in the background. The loop polls every 20 ms for at most 200
    // rounds, about 4 seconds, until the file is no longer empty.
    for (int i = 0; i < 200 && saved.length() == 0; i++) Thread.sleep(20);
    // The legacy column label 'Warm-up' must reappear under the key "title".
    assertTrue(new String(Files.readAllBytes(saved.toPath())).contains("\"title\":\"Warm-up\""));
  }

  /**
   * Signs in before launching, so the launcher opens on the class list, then returns whatever
   * activity is showing after settle(3000).
   */
  private RalvibexActivity signedInLauncher(AppRunner app) throws Exception {
    AppRunner.signIn();
    app.start(AppRunner.launcherIntent());
    return (RalvibexActivity) app.settle(3000);
  }

  /** Signed in, the launcher lists the teacher's classes synced from the API; a tap opens the class's polls. */
  @Test
  public void launcherListsTheSignedInTeachersClasses() throws Exception {
    AppRunner app = new AppRunner();
    RalvibexActivity screen = signedInLauncher(app);
    ListView list = screen.findViewById(R.id.section_list_view);
    assertEquals(2, list.getAdapter().getCount());
    // Row 1 is the second class. Its uuid is read before the click so it can be compared with the
    // extra the new screen receives.
    String uuid = ((com.ralvibex.client.android.models.ui.Section) list.getAdapter().getItem(1)).getUuid();
    // The row view is built by the adapter itself, and position 1 and id 1 are passed to match the
    // row read above.
    list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
    PollsListActivity polls = (PollsListActivity) app.settle(1000);
    assertEquals(uuid, polls.getIntent().getStringExtra("section_id_key"));
  }

  /** Sign out from the menu, confirmed in the dialog, ends the session and opens the account screen. */
  @Test
  public void signOutEndsTheSessionAndOpensTheAccountScreen() throws Exception {
    AppRunner app = new AppRunner();
    RalvibexActivity screen = signedInLauncher(app);
    // Read before signing out, so the old token can still be checked against the server
    // afterwards.
    String token = Preferences.sharedInstance(context).getValue(Preferences.TOKEN);
    RoboMenu menu = new RoboMenu(screen);
    // The options menu must be inflated into the RoboMenu before its items can be found and
    // selected.
    screen.onCreateOptionsMenu(menu);
    screen.onOptionsItemSelected(menu.findItem(R.id.action_signout));
    // Gives the confirmation dialog time to appear before its positive button is pressed.
    app.settle(200);
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    assertTrue(app.settle(1500) instanceof AccountActivity);
    assertFalse(NetUtils.sharedInstance(context).isAuthorized());
    // The old token is sent only in the query, with no authorization. A 401 shows the server-side
    // session ended too, not just the local flag.
    assertEquals(401, request(Ralvibex.RequestType.GET, "sessions?token=" + token, null, null).code);
  }

  /** Refresh from the menu syncs a class added elsewhere into the list. */
  @Test
  public void refreshShowsAClassAddedElsewhere() throws Exception {
    AppRunner app = new AppRunner();
    RalvibexActivity screen = signedInLauncher(app);
    // Posted straight to the API with the signed-in token, bypassing the screen, so only the
    // refresh can bring it into the list.
    request(Ralvibex.RequestType.POST, "sections", "{\"name\":\"Period 5 Chemistry\",\"user\":\"5f0000000000000000000001\"}",
        Preferences.sharedInstance(context).getValue(Preferences.TOKEN));
    RoboMenu menu = new RoboMenu(screen);
    screen.onCreateOptionsMenu(menu);
    screen.onOptionsItemSelected(menu.findItem(R.id.action_refresh));
    app.settle(2000);
    // The two classes listed at sign-in plus the one posted above make 3.
    assertEquals(3, ((ListView) screen.findViewById(R.id.section_list_view)).getAdapter().getCount());
  }

  /** The menu shows the app's version. */
  @Test
  public void menuShowsTheVersion() throws Exception {
    RalvibexActivity screen = signedInLauncher(new AppRunner());
    RoboMenu menu = new RoboMenu(screen);
    screen.onCreateOptionsMenu(menu);
    // The expected title is the version_menu_title string followed by " 1.0".
    assertEquals(screen.getString(R.string.version_menu_title) + " 1.0", menu.findItem(R.id.version_string).getTitle().toString());
  }
}
