package com.ralvibex.client.android.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A class representing one question folder on the device that can be synced with the backend. Implemented as a Realm Object
 */
public class RealmFolder extends RealmObject implements RealmSyncable {

    /** Folder uuid */
    @PrimaryKey
    private String uuid;
    /** Folder mongo id */
    private String mongoId;
    /** Folder archived */
    private boolean archived;
    /** Folder deleted */
    private boolean deleted;
    /** Folder local changes */
    private boolean localChanges;
    /** Folder created */
    private long created;
    /** Folder modified */
    private long modified;
    /** Folder user created */
    private long userCreated;
    /** Folder client modified */
    private long clientModified;
    /** Folder last used */
    private long lastUsed;
    /** Folder last synced */
    private long lastSynced;
    /** Folder user mongo id */
    private String userMongoId;
    /** Folder user */
    private RealmUser user;
    /** Folder parent mongo id */
    private String parentMongoId;
    /** Folder parent */
    private RealmFolder parent;
    /** Folder name */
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

    public String getParentMongoId() { return this.parentMongoId; }
    public void setParentMongoId(String parentMongoId) { this.parentMongoId = parentMongoId; }

    public RealmFolder getParent() { return this.parent; }
    public void setParent(RealmFolder parent) { this.parent = parent; }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }
}
