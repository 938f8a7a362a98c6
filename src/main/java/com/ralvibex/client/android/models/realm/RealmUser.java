package com.ralvibex.client.android.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A class representing one user (teacher) on the device that can be synced with the backend. Implemented as a Realm Object
 */
public class RealmUser extends RealmObject implements RealmSyncable {

    /** User uuid */
    @PrimaryKey
    private String uuid;
    /** User mongo id */
    private String mongoId;
    /** User archived */
    private boolean archived;
    /** User deleted */
    private boolean deleted;
    /** User local changes */
    private boolean localChanges;
    /** User created */
    private long created;
    /** User modified */
    private long modified;
    /** User user created */
    private long userCreated;
    /** User client modified */
    private long clientModified;
    /** User last used */
    private long lastUsed;
    /** User last synced */
    private long lastSynced;
    /** User first name */
    private String firstName;
    /** User last name */
    private String lastName;
    /** User email */
    private String email;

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

    public String getFirstName() { return this.firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }

    public String getLastName() { return this.lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }

    public String getEmail() { return this.email; }
    public void setEmail(String email) { this.email = email; }
}
