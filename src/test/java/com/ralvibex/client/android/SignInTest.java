/*
 * Robolectric tests of the signed-out flows: the account screen, password and link sign-in,
 * sign-up, Google sign-in linking and deep links. Each test starts signed out via
 * AppRunner.fresh() and reaches screens through the launcher with accountScreenThen. Sign-in state
 * is checked through NetUtils.isAuthorized rather than only through which screen is showing.
 */
package com.ralvibex.client.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.utils.Ralvibex;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

  private final Context context = AppRunner.context();
  /**
   * JUnit makes a new test instance per test method, so each test gets its own AppRunner; it is
   * built before setUp runs fresh().
   */
  private final AppRunner app = new AppRunner();

  @Before
  public void setUp() throws Exception {
    AppRunner.fresh();
  }

  /**
   * Signed out, the launcher lands on the account screen; the given button is clicked there and
   * the screen it opens is returned.
   */
  private Activity accountScreenThen(int button) throws Exception {
    app.start(AppRunner.launcherIntent());
    app.settle(500).findViewById(button).performClick();
    return app.settle(500);
  }

  private static String error(EditText field) {
    // null means no error is set on the field.
    return field.getError() == null ? null : field.getError().toString();
  }

  private static String lastDialogMessage() {
    // Throws if no alert dialog has been shown yet.
    return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
  }

  private boolean signedIn() {
    return NetUtils.sharedInstance(context).isAuthorized();
  }

  /** Signed out, the launcher opens the account screen; Back there leaves the app. */
  @Test
  public void backOnTheAccountScreenLeavesTheApp() throws Exception {
    app.start(AppRunner.launcherIntent());
    Activity account = app.settle(500);
    assertTrue(account instanceof AccountActivity);
    account.onBackPressed();
    // settle returns null once no activity is left, i.e. Back left the app.
    assertNull(app.settle(1000));
  }

  /** From the account screen, a wrong password is refused, the right one signs in to the classes. */
  @Test
  public void signInRefusesAWrongPasswordThenOpensTheClasses() throws Exception {
    SigninActivity screen = (SigninActivity) accountScreenThen(R.id.go_to_signin);
    EditText email = screen.findViewById(R.id.email);
    EditText password = screen.findViewById(R.id.password);
    email.setText(AppRunner.EMAIL);
    password.setText("wrong-password");
    screen.findViewById(R.id.sign_in_button).performClick();
    app.settle(1500);
    // A wrong password is reported on the password field, and no session is stored.
    assertEquals(screen.getString(R.string.error_unknown_credentials), error(password));
    assertFalse(signedIn());
    password.setText(AppRunner.PASSWORD);
    screen.findViewById(R.id.sign_in_button).performClick();
    RalvibexActivity classes = (RalvibexActivity) app.settle(3000);
    assertTrue(signedIn());
    // The seed account has two classes.
    assertEquals(2, ((ListView) classes.findViewById(R.id.section_list_view)).getAdapter().getCount());
  }

  /** The forgotten-password menu refuses an invalid email, then asks for a sign-in link. */
  @Test
  public void forgottenPasswordRequestsASignInLink() throws Exception {
    SigninActivity screen = (SigninActivity) accountScreenThen(R.id.go_to_signin);
    EditText email = screen.findViewById(R.id.email);
    RoboMenu menu = new RoboMenu(screen);
    screen.onCreateOptionsMenu(menu);
    email.setText("teacher@school");
    // An invalid address fails locally: the email field shows the error and no confirmation dialog
    // is created.
    screen.onOptionsItemSelected(menu.findItem(R.id.action_forgot_password));
    assertEquals(screen.getString(R.string.error_invalid_email), error(email));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    email.setText(AppRunner.EMAIL);
    screen.onOptionsItemSelected(menu.findItem(R.id.action_forgot_password));
    // A valid address shows a confirmation dialog first; only its positive button sends the
    // request.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    app.settle(1500);
    assertEquals(screen.getString(R.string.link_login_email_sent_message), lastDialogMessage());
  }

  /** Sign-up refuses an empty and an invalid email, then creates the account and signs in. */
  @Test
  public void signUpValidatesThenSignsIn() throws Exception {
    SignupActivity screen = (SignupActivity) accountScreenThen(R.id.go_to_signup);
    EditText email = screen.findViewById(R.id.signup_email);
    View button = screen.findViewById(R.id.sign_up_button);
    ((EditText) screen.findViewById(R.id.signup_firstname)).setText("Grace");
    ((EditText) screen.findViewById(R.id.signup_lastname)).setText("Hopper");
    ((EditText) screen.findViewById(R.id.signup_password)).setText("cobol1959");
    // First and last name and password are filled, but the email is empty, so the first click must
    // stop at the required-email error.
    button.performClick();
    assertEquals(screen.getString(R.string.error_email_required), error(email));
    email.setText("grace@school");
    button.performClick();
    assertEquals(screen.getString(R.string.error_invalid_email), error(email));
    // Settling after the invalid attempt confirms that no request signed the user in meanwhile.
    app.settle(500);
    assertFalse(signedIn());
    email.setText("grace@school.example");
    button.performClick();
    assertTrue(app.settle(3000) instanceof RalvibexActivity);
    assertTrue(signedIn());
    // The signed-in user id must differ from the seed user's, so a new account was created rather
    // than the seed account reused.
    assertFalse("5f0000000000000000000001".equals(NetUtils.sharedInstance(context).getUserMongoId()));
  }

  /** Google sign-in for an email with a password account asks for the password, then links the Google id. */
  @Test
  public void googleSignInOfAPasswordAccountLinksTheGoogleId() throws Exception {
    SignupActivity screen = (SignupActivity) accountScreenThen(R.id.go_to_signup);
    // The next Google account carries the seed email, which already has a password account, so the
    // app asks for that password instead of signing in directly.
    GoogleSignIn.setNextAccount(AppRunner.EMAIL);
    screen.findViewById(R.id.google_sign_in_btn).performClick();
    EnterPasswordActivity enterPassword = (EnterPasswordActivity) app.settle(1500);
    ((EditText) enterPassword.findViewById(R.id.password)).setText(AppRunner.PASSWORD);
    enterPassword.findViewById(R.id.submit_password).performClick();
    assertTrue(app.settle(3000) instanceof RalvibexActivity);
    assertTrue(signedIn());
    // Signing in with the same Google id token straight against the API must now return 201, which
    // shows the Google id is linked to the account.
    Ralvibex.RequestResult google = NetUtils.sharedInstance(context).makeNetworkRequest(Ralvibex.RequestType.POST,
        NetUtils.getApiBaseUrl() + "sessions/google-signin", "{\"idToken\":\"google:" + AppRunner.EMAIL + "\"}", null, false, true);
    assertEquals(201, google.code);
  }

  /** A link-login deep link signs in once; the used link then shows its error dialog. */
  @Test
  public void deepLinkSignsInOnceThenReportsTheUsedLink() throws Exception {
    // resolve matches the link to the activity that handles it, so the app starts from the deep
    // link.
    Intent link = AppRunner.resolve(new Intent(Intent.ACTION_VIEW,
        Uri.parse("ralvibex://link-login?user=5f0000000000000000000001&token=seed-link-token")));
    app.start(link);
    RalvibexActivity classes = (RalvibexActivity) app.settle(3000);
    assertTrue(signedIn());
    assertEquals(2, ((ListView) classes.findViewById(R.id.section_list_view)).getAdapter().getCount());
    // Only the local user is cleared; the link's token was used by the first sign-in.
    NetUtils.sharedInstance(context).clearUser();
    app.start(link);
    app.settle(1500);
    assertEquals("This link was already used", lastDialogMessage());
    // The neutral button dismisses the error and leads to the account screen, still signed out.
    ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
    assertTrue(app.settle(1000) instanceof AccountActivity);
    assertFalse(signedIn());
  }

  /** The remote configuration, missed while offline, is fetched on a connectivity change and shows Google sign-in. */
  @Test
  public void connectivityChangeFetchesTheRemoteConfiguration() throws Exception {
    ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
    // Marks the network down before the sign-in screen opens, so it shows without the remote
    // configuration and hides the Google button.
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
    SigninActivity screen = (SigninActivity) accountScreenThen(R.id.go_to_signin);
    assertEquals(View.GONE, screen.findViewById(R.id.google_sign_in_btn).getVisibility());
    shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    // Restores the connection and sends the connectivity broadcast; the fetched configuration must
    // then reveal the Google sign-in button.
    context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    app.settle(1500);
    assertEquals(View.VISIBLE, screen.findViewById(R.id.google_sign_in_btn).getVisibility());
  }
}
