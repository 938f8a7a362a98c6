package com.ralvibex.client.android.models.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A class representing one student of a section on the device that can be synced with the backend. Implemented as a Realm Object
 */
public class RealmStudent extends RealmObject implements RealmSyncable {

    /** Student uuid */
    @PrimaryKey
    private String uuid;
    /** Student mongo id */
    private String mongoId;
    /** Student archived */
    private boolean archived;
    /** Student deleted */
    private boolean deleted;
    /** Student local changes */
    private boolean localChanges;
    /** Student created */
    private long created;
    /** Student modified */
    private long modified;
    /** Student user created */
    private long userCreated;
    /** Student client modified */
    private long clientModified;
    /** Student last used */
    private long lastUsed;
    /** Student last synced */
    private long lastSynced;
    /** Student section mongo id */
    private String sectionMongoId;
    /** Student section */
    private RealmSection section;
    /** Student name */
    private String name;
    /** Student card number */
    private int cardNumber;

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

    public String getSectionMongoId() { return this.sectionMongoId; }
    public void setSectionMongoId(String sectionMongoId) { this.sectionMongoId = sectionMongoId; }

    public RealmSection getSection() { return this.section; }
    public void setSection(RealmSection section) { this.section = section; }

    public String getName() { return this.name; }
    public void setName(String name) { this.name = name; }

    public int getCardNumber() { return this.cardNumber; }
    public void setCardNumber(int cardNumber) { this.cardNumber = cardNumber; }
}
