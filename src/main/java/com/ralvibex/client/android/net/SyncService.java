/*
 * Base for background services that sync one kind of Realm entity per intent. onHandleIntent opens
 * the default Realm and calls loadIntent to read the entity type. It then broadcasts FAILURE when
 * offline, or else calls runSync, which subclasses must override, and finally closes the Realm.
 * Subclasses extend loadIntent and buildBroadcastIntent by calling the superclass first. They
 * report through local broadcasts on the same action NetUtils uses for sync errors.
 */
package com.ralvibex.client.android.net;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;
import io.realm.RealmObject;

public abstract class SyncService<T extends RealmObject & RealmSyncable> extends IntentService {

    private static final String TAG = SyncService.class.getSimpleName();

    /**
     * Set by loadIntent from the entity_type_key extra; null until then.
     */
    protected Class<T> entityType;

    public SyncService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The intent is loaded offline too, so the failure broadcast names this intent's entity.
        Realm realm = Realm.getDefaultInstance();
        loadIntent(intent, realm);
        if (!NetUtils.isNetworkOnline(this)) {
            broadcast(Ralvibex.RequestResultType.FAILURE, "Network offline");
        } else {
            runSync(realm);
        }
        realm.close();
    }

    protected void runSync(Realm realm) {
        // The base version throws, so each concrete service has to override this.
        throw new RuntimeException("must implement");
    }

    // If you overwrite this, call the superclass method from the beginning
    protected void loadIntent(Intent intent, Realm realm) {
        entityType = SyncableWrapper.getTypeFromIntent(intent, "entity_type_key");
    }

    // If you overwrite this, call the superclass method from the beginning
    protected Intent buildBroadcastIntent(Ralvibex.RequestResultType result, String message) {
        Intent intent = new Intent("sync_broadcast_filter");
        intent.putExtra("sync_broadcast_result_type_key", result);
        intent.putExtra("entity_type_key", entityType);
        intent.putExtra("message_key", message);
        return intent;
    }

    protected void broadcast(Ralvibex.RequestResultType result, String message) {
        Intent intent = buildBroadcastIntent(result, message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public static Ralvibex.RequestResult makeMixpaneledNetworkRequest (Ralvibex.RequestType type, String url, String urlParams, Context applicationContext) {
        // Passes no token with sendToken true, so the stored token is sent. ignore401s is false,
        // so a 401 also triggers the network-error broadcast.
        Ralvibex.RequestResult requestResult = NetUtils.sharedInstance(applicationContext).makeNetworkRequest(type, NetUtils.getApiBaseUrl() + url, urlParams, null, true, false);
        NetUtils.sendMixpanel(requestResult, SyncService.class.getSimpleName(), applicationContext);
        return requestResult;
    }

    public static Class<? extends SyncService> getTypeFromIntent(Intent intent, String typeKey) {
        // Unchecked cast of the extra; a value that is not a Class throws ClassCastException here.
        return (Class<? extends SyncService>) intent.getExtras().get(typeKey);
    }
}
