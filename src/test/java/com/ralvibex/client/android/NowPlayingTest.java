/*
 * Robolectric tests cover the now playing flow and the views it uses. liveHome signs in, opens
 * home and waits for both sections, then syncs their polls until the POLL poll has a snapshot. It
 * then makes that poll the live control through ControlManager, and the home tray appears. The
 * first two tests build on it, and they switch the live state off with an empty control id. The
 * last two tests build views straight from a context to check their listeners, summary text,
 * layout choice, scaling, and the crash report logged when a list's binding throws.
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.classroom.client.core.ClientCore;
import app.client.main.core.Session;

import com.ralvibex.client.android.activities.home.HomeActivity;
import com.ralvibex.client.android.activities.nowplaying.NowPlayingActivity;
import com.ralvibex.client.android.activities.nowplaying.views.PlayControlsView;
import com.ralvibex.client.android.activities.nowplaying.views.ResponsesSummaryView;
import com.ralvibex.client.android.childlistadapter.SafeLinearLayoutManager;
import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.net.ControlManager;
import com.ralvibex.client.android.questioncardview.ChoiceView;
import com.ralvibex.client.android.questioncardview.FallbackSlideView;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NowPlayingTest {

  /**
   * Id of the poll used as the live item; PollScreenTest.POLL has the same value.
   */
  private static final String POLL = "5f0000000000000000000501";

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
    AppRunner.freshClientCore();
  }

  /**
   * Wraps the Realm record for POLL as a UI Poll. This is null until syncing has stored the
   * record, hence the null check in liveHome's wait.
   */
  private static Poll poll(Realm realm) {
    return (Poll) SyncableWrapper.buildForMongoId(RealmPoll.class, POLL, realm);
  }

  private static String text(View parent, int id) {
    return ((TextView) parent.findViewById(id)).getText().toString();
  }

  /** Signed in, the home screen once the seed's poll is sent live and shows in its tray. */
  private static HomeActivity liveHome(AppRunner app) throws Exception {
    AppRunner.signIn();
    HomeActivity home = (HomeActivity) app.start(AppRunner.resolve(new Intent(AppRunner.context(), HomeActivity.class)));
    Context context = AppRunner.context();
    Realm realm = ClientCore.instance().getRealm();
    // Sections reach the client asynchronously, and polls are synced only after both sections are
    // present.
    app.settleUntil(5000, () -> Session.INSTANCE.currentUser().getFilteredSections(realm).size() == 2);
    for (Section section : Session.INSTANCE.currentUser().getFilteredSections(realm)) section.syncPolls(context);
    app.settleUntil(5000, () -> poll(realm) != null && poll(realm).hasSnapshot());
    View tray = home.findViewById(R.id.minimizedTrayView);
    // Before any control update the tray is hidden, so its later visibility comes from the update
    // alone.
    assertEquals(View.GONE, tray.getVisibility());

    ControlManager.sharedInstance(context).performUpdateControl(context, POLL);
    app.settleUntil(5000, () -> tray.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, tray.getVisibility());
    return home;
  }

  /** A poll (of a question with a picture) sent live shows in the home tray; the tray opens now playing, which shows it and follows it; nothing live closes it and hides the tray. */
  @Test
  public void nowPlayingFollowsTheLiveControl() throws Exception {
    // Sends a PUT before sign-in that gives the poll's question an image URL on the server, so the
    // synced question has a picture that now playing must show.
    PollsListTest.api("PUT", "questions/5f0000000000000000000401", "{\"image\":\"" + AppRunner.server.getBaseUrl() + "images/grid.png\"}");
    AppRunner app = new AppRunner();
    HomeActivity home = liveHome(app);
    Context context = AppRunner.context();
    Realm realm = ClientCore.instance().getRealm();
    View tray = home.findViewById(R.id.minimizedTrayView);
    assertEquals("PERIOD 1 ALGEBRA", text(tray, R.id.bottomTrayClassNameTextView));
    assertEquals("What is 3 x 4?", text(tray, R.id.bottomTrayTitleTextView));

    // The tray click opens NowPlayingActivity. Its fragment shows the prompt, the image, "12" as
    // the second choice, and a summary of 67% with 3 responses.
    tray.performClick();
    assertTrue(app.settleUntil(1000, () -> app.current() instanceof NowPlayingActivity) instanceof NowPlayingActivity);
    View nowPlaying = app.current().findViewById(R.id.fragment_container);
    assertEquals("What is 3 x 4?", text(nowPlaying, R.id.promptBodyTextView));
    assertEquals(View.VISIBLE, nowPlaying.findViewById(R.id.questionImageView).getVisibility());
    assertEquals("12", text(nowPlaying.findViewById(R.id.choiceTwo), R.id.choiceText));
    assertEquals("67%", text(nowPlaying, R.id.percentageTextView));
    assertEquals("3", text(nowPlaying, R.id.responseCountTextView));

    // Clearing the responses locally and syncing sends the change to the server. Now playing
    // follows the poll, so its count drops to 0 without the screen reopening.
    Poll poll = poll(realm);
    poll.clearResponsesInTransaction(realm);
    poll.sync(context);
    app.settleUntil(5000, () -> text(nowPlaying, R.id.responseCountTextView).equals("0"));
    assertEquals("0", text(nowPlaying, R.id.responseCountTextView));

    // An empty control id means nothing is live. Now playing closes back to home, and the tray
    // hides within two seconds.
    ControlManager.sharedInstance(context).performUpdateControl(context, "");
    assertSame(home, app.settleUntil(1000, () -> app.current() == home));
    app.settleUntil(2000, () -> tray.getVisibility() == View.GONE);
    assertEquals(View.GONE, tray.getVisibility());
  }

  /** A closed home screen's tray lets go of its live item: the item's updates reach it no more. */
  @Test
  public void closedHomeTrayHearsItsItemNoMore() throws Exception {
    AppRunner app = new AppRunner();
    HomeActivity home = liveHome(app);
    View tray = home.findViewById(R.id.minimizedTrayView);
    Context context = AppRunner.context();
    // Home is finished and settled before any update is sent, so the tray belongs to a destroyed
    // activity.
    home.finish();
    app.settle(200);
    // Both a control clear and an entity-update broadcast for the poll's uuid are sent, and the
    // main looper then idles one second so any listener can run. The tray still being VISIBLE
    // shows that neither reached it.
    ControlManager.sharedInstance(context).performUpdateControl(context, "");
    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("updated_entity_broadcast_filter")
        .putExtra("entity_id_key", poll(ClientCore.instance().getRealm()).getUuid()));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, tray.getVisibility());
  }

  /** The play controls call their listener per button; the summary shows percentage and counts, skipping a negative average. */
  @Test
  public void playControlsAndSummary() {
    Context context = AppRunner.context();
    PlayControlsView controls = new PlayControlsView(context);
    List<String> calls = new ArrayList<>();
    controls.setListener(new PlayControlsView.PlayControlsListener() {
      @Override public void onRestart() { calls.add("restart"); }
      @Override public void onPrevious() { calls.add("previous"); }
      @Override public void onPause() { calls.add("pause"); }
      @Override public void onNext() { calls.add("next"); }
      @Override public void onPlay() { calls.add("play"); }
    });
    // Each button is clicked once, in the same order as the listener methods, so the recorded
    // calls must match this array's order.
    for (int id : new int[] {R.id.play_controls_restart, R.id.play_controls_previous, R.id.play_controls_pause,
        R.id.play_controls_next, R.id.play_controls_play}) {
      controls.findViewById(id).performClick();
    }
    assertEquals(List.of("restart", "previous", "pause", "next", "play"), calls);

    ResponsesSummaryView summary = new ResponsesSummaryView(context);
    // The first call rounds 84.6 to 85%. The second call's average of -1 leaves the percentage at
    // 85%, while both counts still update, to 4 and 1.
    summary.updateSummary(84.6, 3, 2);
    summary.updateSummary(-1, 4, 1);
    assertEquals("85%", text(summary, R.id.percentageTextView));
    assertEquals("4", text(summary, R.id.responseCountTextView));
    assertEquals("1", text(summary, R.id.missingStudentsCountTextView));
  }

  /** The slide picks its layout by alignment and image and scales to its measured size; an empty choice is hidden; the layout manager reports. */
  @Test
  public void slideChoiceAndLayoutManager() {
    Context context = AppRunner.context();
    FallbackSlideView slide = new FallbackSlideView(context);
    // Right alignment without an image gives the left body layout. With an image, right puts the
    // image left, center centres both, and standard puts the image right.
    assertEquals(R.layout.slide_body_left, slide.selectLayout("right", false));
    assertEquals(R.layout.slide_body_right_image_left, slide.selectLayout("right", true));
    assertEquals(R.layout.slide_body_center_image_center, slide.selectLayout("center", true));
    assertEquals(R.layout.slide_body_left_image_right, slide.selectLayout("standard", true));
    // The slide is measured at half the card width and the full card width as height. It reports a
    // scale of 0.5 and the full card width as its measured width; for a 400 px card that is a 200
    // px spec, scale 0.5 and a measured width of 400.
    int width = context.getResources().getDimensionPixelSize(R.dimen.card_view_width);
    slide.measure(MeasureSpec.makeMeasureSpec(width / 2, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
    assertEquals(0.5f, slide.getScaleX(), 0.01f);
    assertEquals(width, slide.getMeasuredWidth());

    ChoiceView choice = new ChoiceView(context);
    // Empty choice text hides the text view, and non-empty text shows it again.
    choice.setData(() -> "");
    assertEquals(View.GONE, choice.findViewById(R.id.choiceText).getVisibility());
    choice.setData(() -> "12");
    assertEquals(View.VISIBLE, choice.findViewById(R.id.choiceText).getVisibility());

    // The adapter claims one item but binds by reading an empty list, so binding throws
    // IndexOutOfBoundsException during layout. The test gets through layout, and the first
    // Crashlytics log entry's throwable is caused by that exception.
    RecyclerView list = new RecyclerView(context);
    list.setLayoutManager(new SafeLinearLayoutManager(context));
    list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
      @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {};
      }
      @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        new ArrayList<String>().get(position);
      }
      @Override public int getItemCount() { return 1; }
    });
    list.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY));
    list.layout(0, 0, 100, 100);
    assertTrue(ShadowLog.getLogsForTag("Crashlytics").get(0).throwable.getCause() instanceof IndexOutOfBoundsException);
  }
}
