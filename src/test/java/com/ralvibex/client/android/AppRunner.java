package com.ralvibex.client.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;


import app.classroom.client.core.ClientCore;

import com.nineoldandroids.animation.ValueAnimator;
import com.ralvibex.client.android.net.NetRequestError;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.ResponseListener;
import com.ralvibex.client.android.stub.server.ApiServer;
import com.ralvibex.client.android.utils.Ralvibex;

import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BooleanSupplier;

/**
 * Runs the app inside Robolectric as Android would: the stand-in API server on 127.0.0.1 (seeded
 * from stubs/seed.json) with the app's API setting pointed at it, an activity started from an intent,
 * every activity and sync service it starts run in turn, and finished ones handing their result back.
 */
public class AppRunner {

  public static final String SEED = "stubs/seed.json";
  public static ApiServer server;

  public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
  private final Deque<Intent> requests = new ArrayDeque<>();

  /** The app's process: its manifest's content providers are created first, as Android does at process start. */
  @SuppressWarnings("unchecked")
  public AppRunner() {
    try {
      ProviderInfo[] providers = context().getPackageManager()
          .getPackageInfo(context().getPackageName(), PackageManager.GET_PROVIDERS).providers;
      for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
        Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name), provider.authority);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  public static final String EMAIL = "teacher@school.example";
  public static final String PASSWORD = "secret123";

  /** Starts a freshly seeded stand-in API server and points the app's API setting at it. */
  public static ApiServer startServer() throws Exception {
    if (server != null) server.stop();
    server = ApiServer.start(0, SEED);
    System.setProperty("ralvibex.api.base", server.getBaseUrl());
    return server;
  }

  /**
   * For a test's start: a fresh server, and the app's process-wide singletons dropped, since Robolectric
   * gives each test a new Application (and storage) but keeps the classes' static fields.
   */
  public static void fresh() throws Exception {
    startServer();
    // nineoldandroids keeps its running animations per thread: none may outlive a test.
    ValueAnimator.clearAllAnimations();
    String[][] singletons = {
        {"com.ralvibex.client.android.net.NetUtils", "sharedInstance"},
        {"com.ralvibex.client.android.net.ControlManager", "sharedInstance"},
        {"com.ralvibex.client.android.configuration.RemoteConfiguration", "instance"},
        {"com.ralvibex.client.android.configuration.RemoteConfigurationStorage", "instance"},
        {"com.ralvibex.client.android.utils.DatabaseUtils", "sharedInstance"},
        {"com.ralvibex.client.android.utils.Preferences", "sharedInstance"},
        {"com.ralvibex.client.android.utils.ColorUtils", "sharedInstance"},
        {"androidx.localbroadcastmanager.content.LocalBroadcastManager", "mInstance"}};
    for (String[] singleton : singletons) {
      Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
      field.setAccessible(true);
      field.set(null, null);
    }
  }

  /**
   * For tests of the later screens: a new ClientCore in its lazy process-wide holder, so its Realm and
   * control are opened on this test's Application (Robolectric keeps the old one in the static).
   */
  public static void freshClientCore() throws Exception {
    Field holder = ClientCore.class.getDeclaredField("shared$delegate");
    holder.setAccessible(true);
    Object lazy = holder.get(null);
    Field value = lazy.getClass().getDeclaredField("_value");
    value.setAccessible(true);
    Constructor<ClientCore> constructor = ClientCore.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    value.set(lazy, constructor.newInstance());
  }

  /** Signs in as the seed's teacher through the app's own request and session store, as SigninActivity does. */
  public static void signIn() throws Exception {
    final Ralvibex.RequestResult[] result = new Ralvibex.RequestResult[1];
    NetUtils.sharedInstance(context()).postToSignin(EMAIL, PASSWORD, new ResponseListener() {
      @Override public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult requestResult) {
        result[0] = requestResult;
      }
      @Override public Boolean canReceiveEvents() {
        return true;
      }
    });
    for (int i = 0; i < 500 && result[0] == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    JSONObject session = result[0].responseObject;
    NetUtils.sharedInstance(context()).saveUser(session.getString("token"), session.getString("user"), session.getString("id"));
  }

  public static Context context() {
    return RuntimeEnvironment.getApplication();
  }

  /** The activity the system picks for an intent (MAIN/LAUNCHER, a deep link or an explicit class). */
  public static Intent resolve(Intent intent) {
    ResolveInfo info = context().getPackageManager().resolveActivity(intent, 0);
    if (info == null) throw new IllegalArgumentException("no activity for " + intent);
    return new Intent(intent).setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
  }

  public static Intent launcherIntent() {
    return resolve(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context().getPackageName()));
  }

  @SuppressWarnings("unchecked")
  public Activity start(Intent intent) throws Exception {
    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    if (!stack.isEmpty()) stack.peek().pause().stop();
    stack.push(Robolectric.buildActivity(cls, intent).setup());
    return current();
  }

  /** Runs a started IntentService (the sync services) as Android's worker thread would. */
  @SuppressWarnings("unchecked")
  public static void runService(Intent intent) throws Exception {
    Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
    Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
  }

  public Activity current() {
    return stack.isEmpty() ? null : stack.peek().get();
  }

  /** Lets the app run (as settle does) until done holds, for at most the given time; returns the current activity. */
  public Activity settleUntil(long millis, BooleanSupplier done) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean() && System.currentTimeMillis() < end) settle(50);
    return current();
  }

  /** Lets the app run for up to the given time: main looper, network threads, started and finished activities. */
  public Activity settle(long millis) throws Exception {
    long end = System.currentTimeMillis() + millis;
    while (System.currentTimeMillis() < end && !stack.isEmpty()) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
      if (service != null) {
        runService(service);
        continue;
      }
      ShadowActivity shadow = shadowOf(current());
      ShadowActivity.IntentForResult next = shadow.getNextStartedActivityForResult();
      if (next != null && next.intent.getComponent() != null
          && next.intent.getComponent().getPackageName().equals(context().getPackageName())) {
        requests.push(next.intent);
        start(next.intent);
        continue;
      }
      if (current().isFinishing()) {
        ActivityController<? extends Activity> done = stack.pop();
        ShadowActivity finished = shadowOf(done.get());
        done.pause().stop().destroy();
        Intent request = requests.isEmpty() ? null : requests.pop();
        if (stack.isEmpty()) break;
        if (request != null) shadowOf(current()).receiveResult(request, finished.getResultCode(), finished.getResultIntent());
        // Android resumes the activity below only if it is not finishing too.
        if (!current().isFinishing()) stack.peek().restart().resume();
        continue;
      }
      Thread.sleep(20);
    }
    shadowOf(Looper.getMainLooper()).idle();
    return current();
  }
}
