/*
 * Robolectric tests of syncing polls between the Realm store and the API, from AppRunner.fresh()
 * each time. They borrow the server helpers and the opening of a class or poll tab from
 * PollsListTest and PollScreenTest. Changes are made either at the server, through api or
 * postPoll, or on the device, through Decode arrays fed to
 * updateResponsesFromDecodesInTransaction. await then polls until the other side shows the change.
 * The tests cover response upload merged by card, conflicts settled by clientModified, a rescan
 * that adds nothing, a score of -1, and the entity type named in an offline failure broadcast.
 */
package com.ralvibex.client.android;

import static com.ralvibex.client.android.PollScreenTest.POLL;
import static com.ralvibex.client.android.PollScreenTest.servedPoll;
import static com.ralvibex.client.android.PollsListTest.await;
import static com.ralvibex.client.android.PollsListTest.api;
import static com.ralvibex.client.android.PollsListTest.menu;
import static com.ralvibex.client.android.PollsListTest.postPoll;
import static com.ralvibex.client.android.PollsListTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.net.EntitySyncService;
import com.ralvibex.client.android.scanning.Decode;
import com.ralvibex.client.android.utils.RalvibexDateUtils;

import io.realm.Realm;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
  }


  /**
   * Row 0 of the polls list, as the ui Poll the adapter holds.
   */
  static Poll firstPoll(PollsListActivity screen) {
    return (Poll) ((ListView) screen.findViewById(R.id.polls_list_list_view)).getAdapter().getItem(0);
  }

  /** Opening a class syncs its polls in the background, fetching a question the device never had; a new response goes up as a PATCH and is merged by card. */
  @Test
  public void backgroundSyncAndResponseUpload() throws Exception {
    String shared = PollScreenTest.postQuestion("5f00000000000000000000ff", "Shared question", 1);
    // The poll refers to a question posted only to the server, so opening the class must fetch
    // that question too.
    postPoll(shared, "");
    AppRunner app = new AppRunner();
    PollsListActivity screen = PollsListTest.openClass(app);
    await(app, () -> rows(screen, R.id.polls_list_list_view) == 1);
    assertEquals("Shared question", firstPoll(screen).getSnapshottedOrReferencedQuestion().getBody());

    Realm realm = Realm.getDefaultInstance();
    // POLL is the served poll's Mongo id, so the wrapper found here is the same poll the server
    // holds.
    Poll poll = (Poll) SyncableWrapper.buildForMongoId(RealmPoll.class, POLL, realm);
    // Card 2 answers 'B', captured now, so it is newer than anything stored for that card.
    poll.updateResponsesFromDecodesInTransaction(new Decode[] {new Decode(2, (byte) 'B', 0, 0, 0, 0, 0)}, System.currentTimeMillis(), realm, screen.getApplicationContext());
    realm.close();
    // Index 1 holds card 2, because the served responses are ordered by card, as the loop below
    // checks.
    await(app, () -> servedPoll().optJSONArray("responses").optJSONObject(1).optString("answer").equals("B"));
    JSONArray responses = servedPoll().optJSONArray("responses");
    // Three responses mean the upload merged with cards 1 and 3 rather than replacing them.
    assertEquals(3, responses.length());
    for (int card = 1; card <= 3; card++) {
      assertEquals(card, responses.getJSONObject(card - 1).getInt("card"));
      assertEquals("B", responses.getJSONObject(card - 1).getString("answer"));
    }
  }

  /** A poll changed on both sides keeps the side with the newer clientModified, on the device and at the server. */
  @Test
  public void syncKeepsTheNewerClientModified() throws Exception {
    AppRunner app = new AppRunner();
    PollsListActivity screen = PollScreenTest.openTab(app, 1);
    MenuItem refresh = menu(screen).findItem(R.id.action_refresh);
    // Milliseconds since the epoch for 2030-01-01T00:00:00Z, the planned date sent below.
    long planned2030 = 1893456000000L;

    // The server's clientModified of 2030 is newer than the device's, so the refresh adopts the
    // server's planned date.
    api("PUT", "polls/" + POLL, "{\"planned\":\"2030-01-01T00:00:00.000Z\",\"clientModified\":\"2030-01-01T00:00:00.000Z\"}");
    screen.onOptionsItemSelected(refresh);
    await(app, () -> firstPoll(screen).getPlanned() == planned2030);

    // The server now has the later planned date of 2031 but an older clientModified of 2000. The
    // device's 2030 copy wins and is pushed back, which the next await checks at the server.
    api("PUT", "polls/" + POLL, "{\"planned\":\"2031-01-01T00:00:00.000Z\",\"clientModified\":\"2000-01-01T00:00:00.000Z\"}");
    screen.onOptionsItemSelected(refresh);
    await(app, () -> servedPoll().optString("planned").equals("2030-01-01T00:00:00.000Z"));
    assertEquals(planned2030, firstPoll(screen).getPlanned());
  }

  /** A card scanned again with a capture no newer than its stored response adds no second response. */
  @Test
  public void rescanNoNewerThanTheStoredResponseAddsNone() throws Exception {
    AppRunner app = new AppRunner();
    PollsListActivity screen = PollScreenTest.openTab(app, 1);
    Realm realm = Realm.getDefaultInstance();
    Poll poll = (Poll) SyncableWrapper.buildForMongoId(RealmPoll.class, POLL, realm);
    // The same capture time the stored response for card 1 carries, so the rescan is equal, not
    // newer.
    long stored = RalvibexDateUtils.parseDate("2024-03-04T09:05:10.250Z").getTime();
    // Card 1 with a different answer, 'C': only the capture time decides, so the answer is not
    // taken.
    poll.updateResponsesFromDecodesInTransaction(new Decode[] {new Decode(1, (byte) 'C', 0, 0, 0, 0, 0)}, stored, realm, screen.getApplicationContext());
    // Still the three responses the poll started with.
    assertEquals(3, poll.getResponseCount());
    realm.close();
  }

  /** A poll whose only answer is no choice of its question has no score (-1), not NaN. */
  @Test
  public void answersOutsideTheChoicesGiveNoScore() throws Exception {
    String poll = postPoll(PollScreenTest.postQuestion("5f00000000000000000000ff", "Yes or no?", 1), "");
    AppRunner app = new AppRunner();
    PollsListActivity screen = PollsListTest.openClass(app);
    await(app, () -> rows(screen, R.id.polls_list_list_view) == 1 && "Yes or no?".equals(firstPoll(screen).getSnapshottedOrReferencedQuestion().getBody()));
    Realm realm = Realm.getDefaultInstance();
    Poll yesOrNo = (Poll) SyncableWrapper.buildForMongoId(RealmPoll.class, poll, realm);
    // A single answer from card 1, 'C', which per this test is not one of the question's choices.
    yesOrNo.updateResponsesFromDecodesInTransaction(new Decode[] {new Decode(1, (byte) 'C', 0, 0, 0, 0, 0)}, System.currentTimeMillis(), realm, screen.getApplicationContext());
    // A delta of 0 demands exactly -1, and a NaN score would fail this check.
    assertEquals(-1, yesOrNo.calculatePercentCorrect(), 0);
    realm.close();
  }

  /** Offline, a sync's failure broadcast names the entity type of its own intent. */
  @Test
  public void offlineFailureNamesTheIntentsEntityType() throws Exception {
    Context context = AppRunner.context();
    // The mobile network is reported as disconnected, so the sync below runs offline.
    shadowOf(context.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    // A one-element array lets the anonymous receiver hand its result back to the test.
    Object[] type = new Object[1];
    LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
      @Override public void onReceive(Context c, Intent intent) {
        type[0] = intent.getSerializableExtra("entity_type_key");
      }
    }, new IntentFilter("sync_broadcast_filter"));
    // Runs the sync for a RealmSection with a uuid that does not exist. The broadcast must still
    // carry this intent's type.
    AppRunner.runService(new Intent(context, EntitySyncService.class).putExtra("entity_id_key", "no-such-uuid").putExtra("entity_type_key", RealmSection.class));
    // LocalBroadcastManager delivers on the main looper, so it is idled before the type is read.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(RealmSection.class, type[0]);
  }
}
