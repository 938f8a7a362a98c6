/*
 * Extends the save contract with the state an object synced to the backend carries: archived and
 * deleted flags, a local-changes flag, a mongo id beside the uuid, and creation, modification,
 * last-use and last-sync times. RealmPoll meets it with plain field accessors.
 */
package com.ralvibex.client.android.models.realm;

/**
 * An interface to be implemented by RealmObjects that can be synced to the backend
 */
public interface RealmSyncable extends RealmSaveable {

    boolean isArchived();

    void setArchived(boolean archived);

    boolean isDeleted();

    void setDeleted(boolean deleted);

    /**
     * Uses the get prefix, not is, so implementers must name the boolean accessor getLocalChanges.
     */
    boolean getLocalChanges();

    void setLocalChanges(boolean localChanges);

    String getMongoId();

    void setMongoId(String mongoId);

    long getCreated();

    void setCreated(long created);

    long getModified();

    void setModified(long modified);

    long getUserCreated();

    void setUserCreated(long userCreated);

    long getClientModified();

    void setClientModified(long clientModified);

    long getLastUsed();

    void setLastUsed(long lastUsed);

    long getLastSynced();

    void setLastSynced(long lastSynced);

}
