/*
 * Syncs the single entity that the base class loaded from the intent by calling performSync(false,
 * ...). It then broadcasts success, tagged with this class under "sync_type_key".
 */
package com.ralvibex.client.android.net;

import android.content.Intent;

import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;

public class EntitySyncService extends KnownEntitySyncService {
	private static final String TAG = EntitySyncService.class.getSimpleName();

	public EntitySyncService() {
		super(TAG);
	}

	@Override
	protected void handleEntity(Realm realm) {
		entity.performSync(false, getApplicationContext(), realm);
		broadcast(Ralvibex.RequestResultType.SUCCESS, "performSync finished");
	}

	@Override
	protected Intent buildBroadcastIntent(Ralvibex.RequestResultType result, String message) {
		Intent intent = super.buildBroadcastIntent(result, message);
		intent.putExtra("sync_type_key", getClass());
		return intent;
	}
}
