/*
 * Contract for saved items that also exist on the backend. It covers the mongo id, archiving,
 * deleting and last-used updates run inside a Realm transaction, and sync triggers.
 */
package com.ralvibex.client.android.models.ui;

import android.content.Context;

import io.realm.Realm;

public interface Syncable extends Saveable {

    String getMongoId();

    long getUserCreated();

    void archiveInTransaction(Realm realm);

    void markDeletedInTransaction(Realm realm);

    void updateLastUsedInTransaction(Realm realm);

    boolean isArchived();

    void syncIfNotSyncedSince(long lastModified, Context context);

    void sync(Context context);

}
