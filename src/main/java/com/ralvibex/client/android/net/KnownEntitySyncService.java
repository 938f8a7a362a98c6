/*
 * Base for services that act on one stored entity. loadIntent reads "entity_id_key" and builds the
 * wrapper by uuid. runSync calls handleEntity only if an entity was found, and subclasses must
 * override handleEntity, whose default throws. Broadcasts echo the entity id.
 */
package com.ralvibex.client.android.net;

import android.content.Intent;

import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;

public abstract class KnownEntitySyncService extends SyncService {
	protected SyncableWrapper entity;
	protected String entityId;

	public KnownEntitySyncService(String name) {
		super(name);
	}

	@Override
	protected void runSync(Realm realm) {
		if (entity != null) handleEntity(realm);
	}

	protected void handleEntity(Realm realm) {
		throw new RuntimeException("must implement");
	}

	@Override
	protected void loadIntent(Intent intent, Realm realm) {
		super.loadIntent(intent, realm);
		entityId = intent.getExtras().getString("entity_id_key");
		// entityType is set by super.loadIntent, so the super call must come first.
		entity = SyncableWrapper.buildForUuid(entityType, entityId, realm);
	}

	@Override
	protected Intent buildBroadcastIntent(Ralvibex.RequestResultType result, String message) {
		Intent intent = super.buildBroadcastIntent(result, message);
		intent.putExtra("entity_id_key", entityId);
		return intent;
	}

}
