package com.ralvibex.client.android.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A class representing one section (class) on the device that can be synced with the backend. Implemented as a Realm Object
 */
public class RealmSection extends RealmObject implements RealmSyncable {

    /** Section uuid */
    @PrimaryKey
    private String uuid;
    /** Section mongo id */
    private String mongoId;
    /** Section archived */
    private boolean archived;
    /** Section deleted */
    private boolean deleted;
    /** Section local changes */
    private boolean localChanges;
    /** Section created */
    private long created;
    /** Section modified */
    private long modified;
    /** Section user created */
    private long userCreated;
    /** Section client modified */
    private long clientModified;
    /** Section last used */
    private long lastUsed;
    /** Section last synced */
    private long lastSynced;
    /** Section user mongo id */
    private String userMongoId;
    /** Section user */
    private RealmUser user;
    /** Section name */
    private String name;

    public String getUuid() { return this.uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    public String getMongoId() { return this.mongoId; }
    public void setMongoId(String mongoId) { this.mongoId = mongoId; }

    public boolean isArchived() { return this.archived; }
    public void setArchived(boolean archived) { this.archived = archived; }

    public boolean isDeleted() { return this.deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    public boolean getLocalChanges() { return this.localChanges; }
    public void setLocalChanges(boolean localChanges) { this.localChanges = localChanges; }

    public long getCreated() { return this.created; }
    public void setCreated(long created) { this.created = created; }

    public long getModified() { return this.modified; }
    public void setModified(long modified) { this.modified = modified; }

    public long getUserCreated() { return this.userCreated; }
    public void setUserCreated(long userCreated) { this.userCreated = userCreated; }

    public long getClientModified() { return this.clientModified; }
    public void setClientModified(long clientModified) { this.clientModified = clientModified; }

    public long getLastUsed() { return this.lastUsed; }
    public void setLastUsed(long lastUsed) { this.lastUsed = lastUsed; }

    public long getLastSynced() { return this.lastSynced; }
    public void setLastSynced(long lastSynced) { this.lastSynced = lastSynced; }

    public String getUserMongoId() { return this.userMongoId; }
    public void setUserMongoId(String userMongoId) { this.userMongoId = userMongoId; }

    public RealmUser getUser() { return this.user; }
    public void setUser(RealmUser user) { this.user = user; }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
}
