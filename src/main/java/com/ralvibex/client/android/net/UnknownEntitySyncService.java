package com.ralvibex.client.android.net;

import android.content.Intent;

import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;

// This service is started to retrieve an entity we don't yet have stored on the phone.

public class UnknownEntitySyncService extends SyncService {

    private static final String TAG = UnknownEntitySyncService.class.getSimpleName();

    protected String entityMongoId;

    public UnknownEntitySyncService() {
        super(UnknownEntitySyncService.class.getSimpleName());
    }

    @Override
    protected void runSync(Realm realm) {
        handleEntityType(realm);
    }

    protected void handleEntityType(Realm realm) {
        // Uses the id read in loadIntent, so loadIntent must run first. SUCCESS is broadcast
        // whenever this call returns, whatever the sync did.
        SyncableWrapper.performUnknownEntitySync(entityType, entityMongoId, getApplicationContext(), realm);
        broadcast(Ralvibex.RequestResultType.SUCCESS, "performUnknownEntitySync finished");
    }

    // If you overwrite this, call the superclass method from the beginning
    @Override
    protected void loadIntent(Intent intent, Realm realm) {
        super.loadIntent(intent, realm);
        // Null if the extra is missing.
        entityMongoId = intent.getExtras().getString("entity_mongo_id_key");
    }

    // If you overwrite this, call the superclass method from the beginning
    @Override
    protected Intent buildBroadcastIntent(Ralvibex.RequestResultType result, String message) {
        Intent intent = super.buildBroadcastIntent(result, message);
        intent.putExtra("entity_mongo_id_key", entityMongoId);
        // getClass gives the runtime class, so subclasses report themselves here.
        intent.putExtra("sync_type_key", this.getClass());
        return intent;
    }
}
