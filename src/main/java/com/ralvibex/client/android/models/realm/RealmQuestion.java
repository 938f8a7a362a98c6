/*
 * Realm-stored question record holding the question text, an optional image string, its answer
 * choices, and read-only and created-on-mobile flags. Alongside these it keeps ids, archive and
 * delete flags, a local-changes flag and several long timestamps. Links to the owning user and
 * folder are kept twice, as Realm object references and as mongo id strings. Every accessor reads
 * or writes its field as given, with no checks and no derived values.
 */
package com.ralvibex.client.android.models.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A class representing one question on the device that can be synced with the backend. Implemented as a Realm Object
 */
public class RealmQuestion extends RealmObject implements RealmSyncable {

    /** Question uuid */
    @PrimaryKey
    private String uuid;
    /** Question mongo id */
    private String mongoId;
    /** Question archived */
    private boolean archived;
    /** Question deleted */
    private boolean deleted;
    /** Question local changes */
    private boolean localChanges;
    /** Question created */
    private long created;
    /** Question modified */
    private long modified;
    /** Question user created */
    private long userCreated;
    /** Question client modified */
    private long clientModified;
    /** Question last used */
    private long lastUsed;
    /** Question last synced */
    private long lastSynced;
    /** Question user mongo id */
    private String userMongoId;
    /** Question user */
    private RealmUser user;
    /** Question folder mongo id */
    private String folderMongoId;
    /** Question folder */
    private RealmFolder folder;
    /** Question choices */
    private RealmList<RealmChoice> choices;
    /** Question body */
    private String body;
    /** Question image */
    private String image;
    /** Question version */
    private int version;
    /** Question read only */
    private boolean readOnly;
    /** Question created on mobile */
    private boolean createdOnMobile;

    public String getUuid() { return this.uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    /**
     * Kept apart from uuid: nothing here derives one from the other, so each must be set on its
     * own.
     */
    public String getMongoId() { return this.mongoId; }
    public void setMongoId(String mongoId) { this.mongoId = mongoId; }

    public boolean isArchived() { return this.archived; }
    public void setArchived(boolean archived) { this.archived = archived; }

    public boolean isDeleted() { return this.deleted; }
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    /**
     * This uses a get prefix, unlike isArchived and isDeleted, so callers must look it up by this
     * name.
     */
    public boolean getLocalChanges() { return this.localChanges; }
    public void setLocalChanges(boolean localChanges) { this.localChanges = localChanges; }

    /**
     * Each timestamp accessor stores the long exactly as passed, and no unit or ordering between
     * created, modified and lastSynced is enforced here.
     */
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

    /**
     * Setting this id neither sets nor clears user, and setUser does not change this id, so
     * changing ownership needs both setters.
     */
    public String getUserMongoId() { return this.userMongoId; }
    public void setUserMongoId(String userMongoId) { this.userMongoId = userMongoId; }

    public RealmUser getUser() { return this.user; }
    public void setUser(RealmUser user) { this.user = user; }

    /**
     * folderMongoId and folder are independent in the same way, so moving a question to another
     * folder needs both setters.
     */
    public String getFolderMongoId() { return this.folderMongoId; }
    public void setFolderMongoId(String folderMongoId) { this.folderMongoId = folderMongoId; }

    public RealmFolder getFolder() { return this.folder; }
    public void setFolder(RealmFolder folder) { this.folder = folder; }

    /**
     * The list keeps its own stored order, while each RealmChoice also carries an ordinal, and
     * nothing here keeps the two orders in step.
     */
    public RealmList<RealmChoice> getChoices() { return this.choices; }
    public void setChoices(RealmList<RealmChoice> choices) { this.choices = choices; }

    public String getBody() { return this.body; }
    public void setBody(String body) { this.body = body; }

    public String getImage() { return this.image; }
    public void setImage(String image) { this.image = image; }

    /**
     * version is a plain int with no increment logic here, so callers decide when it changes.
     */
    public int getVersion() { return this.version; }
    public void setVersion(int version) { this.version = version; }

    public boolean isReadOnly() { return this.readOnly; }
    public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }

    public boolean getCreatedOnMobile() { return this.createdOnMobile; }
    public void setCreatedOnMobile(boolean createdOnMobile) { this.createdOnMobile = createdOnMobile; }
}
