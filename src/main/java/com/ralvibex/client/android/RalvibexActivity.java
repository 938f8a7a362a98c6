/*
 * Runs the signed-in home screen, a list of sections, and routes visitors who are not authorized
 * to link login or the account screen. On each resume it syncs sections, questions and folders for
 * the current user, first resolving the user's id from the sessions endpoint when the stored id is
 * invalid. Realm changes and sync completion call onRefresh, which reloads the adapter and hides
 * the spinner. Sign-out clears the user and hands off to the account screen once the
 * delete-session request completes.
 */
package com.ralvibex.client.android;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.ralvibex.client.android.configuration.RemoteConfiguration;
import com.ralvibex.client.android.fragments.SignoutDialogFragment;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.ui.User;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.net.NetRequestError;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.net.ResponseListener;
import com.ralvibex.client.android.net.SyncService;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.utils.Preferences;
import com.ralvibex.client.android.views.ProgressSpinnerView;

import io.fabric.sdk.android.Fabric;
import io.realm.RealmChangeListener;

import java.util.Date;

import org.json.JSONObject;

public class RalvibexActivity extends LifecycleActivity
    implements AdapterView.OnItemClickListener,
    SignoutDialogFragment.SignoutDialogListener,
    RemoteConfiguration.OnRemoteConfigurationActivatedListener {

  private static final String TAG = "SectionListActivity";
  private ListView listView;
  private ProgressSpinnerView spinnerView;
  private User user;
  private Uri linkLoginData;
  RemoteConfiguration remoteConfiguration;

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Starts Amplitude analytics, with foreground session tracking tied to the application, before
    // any user id is known.
    Amplitude.getInstance().initialize(this, "YOUR_AMPLITUDE_API_KEY").enableForegroundTracking(getApplication());

    // Keeps the launch URI so onResume can decide whether this start came from a link-login link.
    linkLoginData = getIntent().getData();

    Ralvibex.setDefaultUncaughtExceptionHandler();

    Fabric.with(this, new Crashlytics());

    // initialize the shared network helper
    NetUtils.sharedInstance(getApplicationContext());
    remoteConfiguration = RemoteConfiguration.getInstance(this);
    remoteConfiguration.setRemoteConfigurationActivatedListener(this);

    setContentView(R.layout.activity_section_list);

    listView = (ListView) findViewById(R.id.section_list_view);
    spinnerView = (ProgressSpinnerView) findViewById(R.id.section_list_progess_spinner);

    // Tags analytics events with the stored user id only when a session already exists.
    if(NetUtils.sharedInstance(getApplicationContext()).isAuthorized()) {
      String userId = NetUtils.sharedInstance(getApplicationContext()).getUserMongoId();
      Amplitude.getInstance().setUserId(userId);
    }

    // Any Realm change reloads the list from the current user and hides the spinner.
    realmListener = new RealmChangeListener() {
      @Override
      public void onChange() {
        onRefresh();
      }
    };

    // The fetch result is reported through onRemoteConfigurationActivated.
    remoteConfiguration.fetchLatest();
  }

  @Override
  public void onRemoteConfigurationActivated() {
  }

  @Override
  public void onResume() {
    super.onResume();
    // The spinner starts hidden; syncResources shows it again only when a sync is forced or no
    // sections exist yet.
    spinnerView.show(false, listView);

    if(!NetUtils.sharedInstance(getApplicationContext()).isAuthorized()) {

      // link launched activity
      if (linkLoginData != null &&  "link-login".equalsIgnoreCase(linkLoginData.getHost())) {
        Intent linkLoginIntent = new Intent(RalvibexActivity.this, LinkLoginActivity.class);

        linkLoginIntent.putExtra("link_login_key", linkLoginData);
        startActivity(linkLoginIntent);

        // nilify this intent since the link is consumed
        linkLoginData = null;
      } else {
        AccountActivity.startAccountActivity(this);
      }
    } else {
      syncResources(false);
      // user may still be loading asynchronously
      if (user != null && user.getFilteredSections(realm).size() > 0) {
        // Sections are already cached, so the flag is raised; the refresh menu action lowers it
        // again before a forced sync.
        blockNetworkError = true;
      }

      // A fresh adapter is set on every resume, so it reflects whatever user exists at this point,
      // possibly null.
      listView.setAdapter(new SectionListAdapter(user, getApplicationContext(), realm));
      listView.setOnItemClickListener(this);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void syncResources(Boolean force) {
    if(user != null) {
      user.syncSections(getApplicationContext());
      user.syncQuestions(getApplicationContext());
      user.syncFolders(getApplicationContext());
      if (listView.getAdapter() != null) {
        ((SectionListAdapter) listView.getAdapter()).updateSyncIfNotSyncedSince(new Date().getTime() - 10000L);
      }
      // The spinner shows only for a forced refresh or when the user has no filtered sections to
      // display yet.
      if(force || user.getFilteredSections(realm).size() == 0){
        spinnerView.show(true, listView);
      }
    }else{
      // With no user yet, prepUser loads one and then calls back into this method, which ends
      // because the user is set by then.
      prepUser();
    }
  }

  private void prepUser() {
    if(NetUtils.sharedInstance(getApplicationContext()).isAuthorized()) {

      // A valid stored id skips the network; otherwise the sessions endpoint is asked which user
      // and session the saved token belongs to.
      if(SyncableWrapper.isMongoIdValid(NetUtils.sharedInstance(getApplicationContext()).getUserMongoId())){
        findOrCreateAndSyncUser();
      }else{
        // async now
        new AsyncTask<Void, Void, Ralvibex.RequestResult>() {
          @Override
          protected Ralvibex.RequestResult doInBackground(Void... params)
          {

            String urlParams = "?token=" + Preferences.sharedInstance(RalvibexActivity.this.getApplicationContext()).getValue(Preferences.TOKEN);

            return SyncService.makeMixpaneledNetworkRequest(Ralvibex.RequestType.GET, "sessions"+urlParams , null ,
                RalvibexActivity.this.getApplicationContext());
          }

          @Override
          protected void onPostExecute(Ralvibex.RequestResult result) {
            // Only a SUCCESS result type reaches this branch; a 400 or higher status just hides
            // the spinner without loading a user.
            if (result.type == Ralvibex.RequestResultType.SUCCESS) {
              if(result.code >= 400){
                RalvibexActivity.this.spinnerView.show(false, RalvibexActivity.this.listView);
              }else {
                // The guarded parser gives null for a body that is not a JSON object, and then no
                // user is loaded.
                JSONObject sessionJSONObject = JSONUtils.getJSONObjectFromStringGuarded(result.responseBody);
                if (sessionJSONObject != null) {
                  Preferences.sharedInstance(RalvibexActivity.this.getApplicationContext()).setValue(Preferences.USER_MONGO_ID, JSONUtils.getStringFromJSONGuarded(sessionJSONObject, "user"));
                  Preferences.sharedInstance(RalvibexActivity.this.getApplicationContext()).setValue(Preferences.SESSION_MONGO_ID, JSONUtils.getStringFromJSONGuarded(sessionJSONObject, "id"));
                  // The ids must be stored first because findOrCreateAndSyncUser reads the user id
                  // back from NetUtils.
                  RalvibexActivity.this.findOrCreateAndSyncUser();
                }
                RalvibexActivity.this.spinnerView.show(false, RalvibexActivity.this.listView);
              }
            }
          }
        }.execute();
      }
    }
  }

  private void findOrCreateAndSyncUser(){
    String mongoId = NetUtils.sharedInstance(getApplicationContext()).getUserMongoId();
    // An id that is still invalid leaves the user null and nothing is synced.
    if(SyncableWrapper.isMongoIdValid(mongoId)) {
      // Gets the existing Realm user with this id, or a placeholder record, inside a transaction,
      // so the list has something to show before the sync finishes.
      user = (User) SyncableWrapper.findOrPlaceholdByMongoIdInTransaction(RealmUser.class, mongoId, realm);
      user.sync(getApplicationContext());
      user.updateLastUsedInTransaction(realm);
      syncResources(false);
    }
  }

  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Intent intent = new Intent(this, PollsListActivity.class);
    // The next screen receives the tapped section's uuid under section_id_key.
    intent.putExtra("section_id_key", ((Section) listView.getAdapter().getItem(position)).getUuid());
    startActivity(intent);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.activity_section_list, menu);

    MenuItem versionItem = menu.findItem(R.id.version_string);
    versionItem.setTitle(getString(R.string.version_menu_title) + " " + NetUtils.getVersionName(getApplicationContext()));

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle action bar item clicks here. The action bar will
    // automatically handle clicks on the Home/Up button, so long
    // as you specify a parent activity in AndroidManifest.xml
    boolean retVal;

    switch (item.getItemId()) {
      case R.id.action_signout:
        showSignoutDialog();
        retVal = true;
        break;
      case R.id.action_refresh:
        // A manual refresh lowers the flag raised in onResume and forces the spinner on.
        blockNetworkError = false;
        syncResources(true);
        retVal = true;
        break;
      default:
        retVal = super.onOptionsItemSelected(item);
    }

    return retVal;
  }

  private void onRefresh() {
    SectionListAdapter listAdapter = (SectionListAdapter)listView.getAdapter();

    if (listAdapter != null) {
      // The adapter may not be set yet when a Realm change arrives, so the reload is skipped in
      // that case.
      listAdapter.reloadData(user);
    }
    spinnerView.show(false, listView);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // When the result for request code 118 arrives and there is still no session, this activity
    // closes.
    if (requestCode == 118 && !NetUtils.sharedInstance(getApplicationContext()).isAuthorized()) {
      finish();
    }
  }

  @Override
  public void onSignoutClick(DialogFragment dialog) {
    spinnerView.show(true, listView);
    // The delete-session request is sent before the stored user is cleared, and its listener
    // performs the hand-off.
    NetUtils.sharedInstance(getApplicationContext()).sendDeleteSessionRequest(new signoutListener());
    NetUtils.sharedInstance(getApplicationContext()).clearUser();
    user = null;
    ((SectionListAdapter)listView.getAdapter()).reloadData(user);
  }

  @Override
  public void onCancelClick(DialogFragment dialog) {
  }

  private void showSignoutDialog() {
    // Create an instance of the dialog fragment and show it
    DialogFragment dialog = new SignoutDialogFragment();
    dialog.show(getFragmentManager(), "SignoutDialogFragment");
  }

  private class signoutListener implements ResponseListener {
    @Override
    public void onRequestCompletion(NetRequestError error, Ralvibex.RequestResult result) {
      // Opens the account screen and hides the spinner whether or not the request failed.
      AccountActivity.startAccountActivity(RalvibexActivity.this);
      spinnerView.show(false, listView);
    }

    public Boolean canReceiveEvents() {
      // Events reach this listener only while the enclosing activity accepts them.
      return RalvibexActivity.this.canReceiveEvents();
    }
  }
}
