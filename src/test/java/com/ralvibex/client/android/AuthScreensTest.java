/*
 * Robolectric tests drive the sign-in screens end to end. Each test starts an activity through
 * AppRunner, clicks its views, and waits with settle or settleUntil until a condition holds. It
 * then checks the fragment shown, a field error, the alert text, the crash reports or the current
 * activity. Both AppRunner resets run before every test, so each one begins with no user signed
 * in, as the first assertions expect. The private helpers wrap lookups the tests repeat, and a
 * sign-out that finishes every open activity before it clears the stored user.
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.client.main.core.Session;
import app.client.main.ui.fragments.auth.WelcomeFragment;
import app.main.common.lib.ui.account.AuthStartFragment;
import app.main.common.lib.util.PrefsStore;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.ralvibex.client.android.activities.auth.AuthActivity;
import com.ralvibex.client.android.activities.home.HomeActivity;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.SentryException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AuthScreensTest {

  @Before
  public void setUp() throws Exception {
    // Both resets run before every test so that one test's sign-in, screens or stored data do not
    // carry into the next.
    AppRunner.fresh();
    AppRunner.freshClientCore();
  }

  /**
   * Every activity this class starts goes through AppRunner.resolve, with an explicit intent for
   * the given screen class.
   */
  private static Intent intentFor(Class<? extends Activity> screen) {
    return AppRunner.resolve(new Intent(AppRunner.context(), screen));
  }

  /**
   * Returns the fragment in R.id.fragment_container, or null when none was added; the first test
   * relies on that null to see that the auth screen went straight to home. The cast needs an
   * AppCompatActivity.
   */
  private static Fragment shown(Activity activity) {
    return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /**
   * Reads the message of the most recently created alert dialog; with no dialog yet this throws,
   * so callers wait for a dialog before reading it.
   */
  private static String alert() {
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  /**
   * A condition for settleUntil that turns true once AppRunner's current activity is the home
   * screen.
   */
  private static BooleanSupplier home(AppRunner app) {
    return () -> app.current() instanceof HomeActivity;
  }

  private static void signOut(AppRunner app) throws Exception {
    // Finishes the current activity, settles 50 ms, then finishes whatever has become current,
    // until nothing is left. Only then is the user cleared in NetUtils, so no screen is still
    // running when the stored user goes away.
    for (Activity activity = app.current(); activity != null; activity = app.settle(50)) activity.finish();
    NetUtils.sharedInstance(AppRunner.context()).clearUser();
  }

  /**
   * Crash reports are seen as log entries tagged Crashlytics; the tests read the throwable of each
   * entry to check what was reported.
   */
  private static List<ShadowLog.LogItem> reports() {
    return ShadowLog.getLogsForTag("Crashlytics");
  }

  /** Signed out the welcome screen; sign in by email (once a wrong password), signed in goes home; sign up goes home. */
  @Test
  public void authScreenSignsInAndUpByEmail() throws Exception {
    AppRunner app = new AppRunner();
    Activity auth = app.start(intentFor(AuthActivity.class));
    assertTrue(shown(auth) instanceof WelcomeFragment);
    // The click swaps the welcome fragment for the sign-in form, and settling 100 ms lets that
    // transaction run before any fields are typed.
    auth.findViewById(R.id.go_to_signin).performClick();
    app.settle(100);
    type(auth, R.id.email, AppRunner.EMAIL);
    type(auth, R.id.password, "wrongpass");
    auth.findViewById(R.id.sign_in_button).performClick();
    EditText password = auth.findViewById(R.id.password);
    // A wrong password must fail as an error set on the password field, not as an alert. The wait
    // ends as soon as any error appears, and the next line checks that it is the
    // unknown-credentials text.
    app.settleUntil(5000, () -> password.getError() != null);
    assertEquals(auth.getString(R.string.error_unknown_credentials), password.getError().toString());
    password.setText(AppRunner.PASSWORD);
    auth.findViewById(R.id.sign_in_button).performClick();
    assertTrue(app.settleUntil(5000, home(app)) instanceof HomeActivity);

    // With a user signed in, starting the auth screen again forwards straight to home and adds no
    // fragment, so shown returns null.
    Activity again = app.start(intentFor(AuthActivity.class));
    assertTrue(app.settleUntil(1000, home(app)) instanceof HomeActivity);
    assertNull(shown(again));

    // After sign-out the same intent shows the welcome screen again, and creating a new account by
    // sign-up also ends at home with the session signed in.
    signOut(app);
    auth = app.start(intentFor(AuthActivity.class));
    auth.findViewById(R.id.go_to_signup).performClick();
    app.settle(100);
    type(auth, R.id.signup_firstname, "Grace");
    type(auth, R.id.signup_lastname, "Hopper");
    type(auth, R.id.signup_email, "grace@school.example");
    type(auth, R.id.signup_password, "secret456");
    auth.findViewById(R.id.sign_up_button).performClick();
    assertTrue(app.settleUntil(5000, home(app)) instanceof HomeActivity);
    assertTrue(Session.INSTANCE.isSignedIn());
  }

  /** Google sign-in: a cancel only logged, another failure reported, a refused token and no server alerted, success goes home. */
  @Test
  public void authScreenGoogleSignIn() throws Exception {
    AppRunner app = new AppRunner();
    AuthActivity auth = (AuthActivity) app.start(intentFor(AuthActivity.class));
    // With no next account set on GoogleSignIn, this call counts as a user cancel. It is only
    // logged under the AuthActivity tag, and nothing is reported.
    auth.signIn();
    app.settleUntil(1000, () -> !ShadowLog.getLogsForTag("AuthActivity").isEmpty());
    assertTrue(ShadowLog.getLogsForTag("AuthActivity").get(0).msg.contains("canceled by user"));
    assertTrue(reports().isEmpty());

    auth.signIn();
    // The started sign-in intent is answered by hand with a SIGN_IN_FAILED status. Unlike a
    // cancel, this failure is reported, and the report's extras carry the status code string.
    Intent signIn = shadowOf(auth).getNextStartedActivityForResult().intent;
    shadowOf(auth).receiveResult(signIn, Activity.RESULT_CANCELED,
        new Intent().putExtra("googleSignInStatus", GoogleSignInStatusCodes.SIGN_IN_FAILED));
    assertEquals(GoogleSignInStatusCodes.getStatusCodeString(GoogleSignInStatusCodes.SIGN_IN_FAILED),
        ((SentryException) reports().get(0).throwable).getExtras().get("statusCodeString"));

    // Queuing AppRunner.EMAIL, the account the first test signs in by password, makes the Google
    // sign-in end in the general error alert, which shows after the progress dialog.
    GoogleSignIn.setNextAccount(AppRunner.EMAIL);
    auth.signIn();
    // The progress dialog ("Creating your account…") shows first; wait for the alert that follows it.
    app.settleUntil(5000, () -> ShadowAlertDialog.getLatestAlertDialog() != null && alert().equals(auth.getString(R.string.general_error_message)));
    assertEquals(auth.getString(R.string.general_error_message), alert());

    // With the server stopped, the wait ends when the alert text differs from the previous general
    // error; the text must then be the network error.
    AppRunner.server.stop();
    GoogleSignIn.setNextAccount("new.teacher@school.example");
    auth.signIn();
    app.settleUntil(5000, () -> !alert().equals(auth.getString(R.string.general_error_message)));
    assertEquals(auth.getString(R.string.error_network_message), alert());

    // After the server restarts, the same new account gets through: home opens and the session is
    // signed in.
    AppRunner.startServer();
    GoogleSignIn.setNextAccount("new.teacher@school.example");
    auth.signIn();
    assertTrue(app.settleUntil(5000, home(app)) instanceof HomeActivity);
    assertTrue(Session.INSTANCE.isSignedIn());
  }

  /** Token present goes home; else the start screen; a failed sign-in reported and shown; offline dialog; Google sign-in goes home. */
  @Test
  public void accountScreenGoogleSignIn() throws Exception {
    // Signing in through AppRunner first makes the account package's AuthActivity, a different
    // class from the imported one, forward to home with no input.
    AppRunner.signIn();
    AppRunner app = new AppRunner();
    Intent intent = intentFor(com.ralvibex.client.android.activities.account.AuthActivity.class);
    app.start(intent);
    assertTrue(app.settleUntil(1000, home(app)) instanceof HomeActivity);

    signOut(app);
    Activity auth = app.start(intent);
    assertTrue(shown(auth) instanceof AuthStartFragment);
    // The start fragment's first child view is used as the Google button. With no account queued,
    // the click reports "Sign in action cancelled" and shows the Google sign-in error alert.
    View button = ((ViewGroup) shown(auth).getView()).getChildAt(0);
    button.performClick();
    app.settleUntil(1000, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    assertEquals("Sign in action cancelled", ((SentryException) reports().get(0).throwable).getExtras().get("statusCodeString"));
    assertEquals(auth.getString(R.string.sign_in_error_google_sign_in_user), alert());

    // Clearing both the mobile and the wifi network info leaves no connection. The click then
    // shows the network error and starts no sign-in activity. The mobile info is kept so it can be
    // restored.
    ConnectivityManager connectivity = (ConnectivityManager) auth.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    button.performClick();
    assertEquals(auth.getString(R.string.error_network_message), alert());
    assertNull(shadowOf(auth).getNextStartedActivityForResult());

    // Restoring mobile alone is enough to be online again; the successful sign-in leaves a TOKEN
    // in PrefsStore.
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
    GoogleSignIn.setNextAccount("new.teacher@school.example");
    button.performClick();
    assertTrue(app.settleUntil(5000, home(app)) instanceof HomeActivity);
    assertNotNull(PrefsStore.INSTANCE.get("TOKEN"));
  }
}
