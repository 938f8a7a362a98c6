package com.ralvibex.client.android.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvibex.client.android.AccountActivity;
import com.ralvibex.client.android.R;
import com.ralvibex.client.android.fragments.NetworkErrorDialogFragment;
import com.ralvibex.client.android.net.NetUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;

/**
 * Base of the signed-in screens. It owns the screen's Realm (open from onCreate to onDestroy),
 * attaches realmListener while resumed, and while resumed answers the broadcasts of NetUtils and
 * SyncService: a failed sync shows the network error dialog unless blockNetworkError is set, a
 * 401 signs out to the account screen and a 426 asks for an update.
 */
public abstract class LifecycleActivity extends FragmentActivity {

  private static final String TAG = LifecycleActivity.class.getSimpleName();

  protected Realm realm;
  /**
   * Set by subclasses at the end of onCreate; attached on every resume, removed on every pause.
   */
  protected RealmChangeListener realmListener;
  /**
   * Cleared on every resume; subclasses set it after super.onResume() when they have data to
   * show, and clear it on a manual refresh.
   */
  protected boolean blockNetworkError = false;
  protected boolean resumed = false;

  private AlertDialog updateVersionDialog;

  private final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // Failed syncs carry FAILURE (offline service) or EXCEPTION (no response).
      if (intent.getSerializableExtra("sync_broadcast_result_type_key") != Ralvibex.RequestResultType.SUCCESS
          && !blockNetworkError) {
        NetworkErrorDialogFragment.createAndShow(getFragmentManager());
      }
    }
  };

  private final BroadcastReceiver networkErrorReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      int statusCode = intent.getIntExtra("network_error_status_code_key", 0);
      if (statusCode == 426) {
        showUpdateVersionDialog();
      } else if (statusCode == 401 && NetUtils.sharedInstance(getApplicationContext()).isAuthorized()) {
        // The stored session was rejected: sign out and ask for a new sign-in.
        NetUtils.sharedInstance(getApplicationContext()).clearUser();
        AccountActivity.startAccountActivity(LifecycleActivity.this);
      }
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    realm = Realm.getDefaultInstance();
  }

  @Override
  protected void onResume() {
    super.onResume();
    resumed = true;
    blockNetworkError = false;
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
    broadcastManager.registerReceiver(syncReceiver, new IntentFilter("sync_broadcast_filter"));
    broadcastManager.registerReceiver(networkErrorReceiver, new IntentFilter("network_error_broadcast_filter"));
    if (realmListener != null) {
      realm.addChangeListener(realmListener);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    resumed = false;
    LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
    broadcastManager.unregisterReceiver(syncReceiver);
    broadcastManager.unregisterReceiver(networkErrorReceiver);
    if (realmListener != null) {
      realm.removeChangeListener(realmListener);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    realm.close();
  }

  /**
   * Up goes back to the screen that opened this one, which keeps its extras (a manifest parent
   * would be re-created without them).
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * True while the activity is alive, so a response that comes back while it is paused is still
   * handled; false once it is finishing or destroyed.
   */
  public Boolean canReceiveEvents() {
    return !isFinishing() && !isDestroyed();
  }

  /**
   * One dialog at a time, however many requests got a 426. Update opens the app's store page.
   */
  private void showUpdateVersionDialog() {
    Preferences.sharedInstance(getApplicationContext()).setValue(Preferences.UPDATE_REQUIRED, true);
    if (updateVersionDialog != null && updateVersionDialog.isShowing()) {
      return;
    }
    updateVersionDialog = new AlertDialog.Builder(this)
        .setTitle(R.string.update_version_dialog_title)
        .setMessage(R.string.update_version_dialog_message)
        .setPositiveButton(R.string.update_version_button_text, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
          }
        })
        .create();
    updateVersionDialog.show();
  }
}
