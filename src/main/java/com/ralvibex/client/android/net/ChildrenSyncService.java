/*
 * Syncs one named child collection of an entity that the intent identifies. The base class loads
 * the entity first; loadIntent then reads "collection_name_key", and handleEntity passes it to
 * performChildrenSync. Afterwards it broadcasts success, echoing the collection name and this
 * class so receivers can tell which sync finished.
 */
package com.ralvibex.client.android.net;

import android.content.Intent;

import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;
import io.realm.RealmObject;

public class ChildrenSyncService<U extends RealmObject & RealmSyncable> extends KnownEntitySyncService {
	private static final String TAG = ChildrenSyncService.class.getSimpleName();

	protected String collectionName;

	public ChildrenSyncService() {
		super(TAG);
	}

	@Override
	protected void handleEntity(Realm realm) {
		entity.performChildrenSync(collectionName, getApplicationContext(), realm);
		// The success broadcast follows performChildrenSync only after it returns. handleEntity
		// runs only when the base class found an entity.
		broadcast(Ralvibex.RequestResultType.SUCCESS, "performChildrenSync finished");
	}

	@Override
	protected void loadIntent(Intent intent, Realm realm) {
		super.loadIntent(intent, realm);
		collectionName = intent.getStringExtra("collection_name_key");
	}

	@Override
	protected Intent buildBroadcastIntent(Ralvibex.RequestResultType result, String message) {
		Intent intent = super.buildBroadcastIntent(result, message);
		intent.putExtra("collection_name_key", collectionName);
		intent.putExtra("sync_type_key", getClass());
		return intent;
	}

}
