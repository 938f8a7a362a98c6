package com.ralvibex.client.android.models.realm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A class representing one poll on the device that can be synced with the backend. Implemented as a Realm Object
 */
public class RealmPoll extends RealmObject implements RealmSyncable {

    /** Poll uuid */
    @PrimaryKey
    private String uuid;

    /** Poll mongo id */
    private String mongoId;

    /** Poll archived */
    private boolean archived;
    /** Poll deleted */
    private boolean deleted;
    /** Poll local changes */
    private boolean localChanges;

    /** Poll created */
    private long created;
    /** Poll modified */
    private long modified;
    /** Poll user created */
    private long userCreated;

    /** Poll client modified */
    private long clientModified;
    /** Poll last used */
    private long lastUsed;
    /** Poll last synced */
    private long lastSynced;

    /** Poll question mongo id key */
    public static final String QUESTION_MONGO_KEY = "questionMongoId";
    /** Poll question mongo id */
    private String questionMongoId;

    /** Poll section mongo id key */
    public static final String SECTION_MONGO_KEY = "sectionMongoId";
    /** Poll section mongo id */
    private String sectionMongoId;

    /** Poll question uuid key */
    public static final String QUESTION_KEY = "questionId";
    /** Poll question */
    private RealmQuestion question;

    /** Poll section uuid key */
    public static final String SECTION_KEY = "sectionId";
    /** Poll section */
    private RealmSection section;

    /** Realm list of responses */
    private RealmList<RealmResponse> responses;

    /** Poll question snapshot json */
    private String snapshotJSON;

    /** Poll planned */
    private long planned;
    /** Poll cleared */
    private long cleared;
    /** Poll max captured */
    private long maxCaptured;
    /** Poll responses synced */
    private long responsesSynced;
    /** Poll response count */
    private int responseCount;

    /**
     * Poll question mongo id getter
     * @return Poll question mongo id
     */
    public String getQuestionMongoId() { return this.questionMongoId; }

    /**
     * Poll question mongo id setter
     * @param questionMongoId of corresponding question
     */
    public void setQuestionMongoId(String questionMongoId) { this.questionMongoId = questionMongoId; }

    /**
     * Poll section mongo id getter
     * @return Poll section mongo id
     */
    public String getSectionMongoId() { return this.sectionMongoId; }

    /**
     * Poll section mongo id setter
     * @param sectionMongoId of corresponding section
     */
    public void setSectionMongoId(String sectionMongoId) { this.sectionMongoId = sectionMongoId; }

    /**
     * Poll question getter
     * @return Poll question
     */
    public RealmQuestion getQuestion() { return this.question; }

    /**
     * Poll question setter
     * @param question linked to poll
     */
    public void setQuestion(RealmQuestion question) { this.question = question; }

    /**
     * Poll section getter
     * @return Poll section
     */
    public RealmSection getSection() { return this.section; }

    /**
     * Poll section setter
     * @param section linked to poll
     */
    public void setSection(RealmSection section) { this.section = section; }

    /**
     * Poll responses getter
     * @return Poll responses
     */
    public RealmList<RealmResponse> getResponses() { return this.responses; }

    /**
     * Poll responses setter
     * @param responses linked to poll
     */
    public void setResponses(RealmList<RealmResponse> responses) { this.responses = responses; }

    /**
     * Poll snapshot json getter
     * @return Poll snapshot json
     */
    public String getSnapshotJSON() { return this.snapshotJSON; }

    /**
     * Poll snapshot json setter
     * @param snapshotJSON json to set for question snapshot
     */
    public void setSnapshotJSON(String snapshotJSON) { this.snapshotJSON = snapshotJSON; }

    /**
     * Poll planned getter
     * @return Poll planned
     */
    public long getPlanned() { return this.planned; }

    /**
     * Poll planned setter
     * @param planned time of poll
     */
    public void setPlanned(long planned) { this.planned = planned; }

    /**
     * Poll responses synced getter
     * @return Poll responses synced
     */
    public long getResponsesSynced() { return this.responsesSynced; }

    /**
     * Poll responses synced setter
     * @param responsesSynced time of poll responses syncing
     */
    public void setResponsesSynced(long responsesSynced) { this.responsesSynced = responsesSynced; }

    /**
     * Poll cleared getter
     * @return Poll cleared
     */
    public long getCleared() { return this.cleared; }

    /**
     * Poll cleared setter
     * @param cleared time of poll clearing
     */
    public void setCleared(long cleared) { this.cleared = cleared; }

    /**
     * Poll max captured getter
     * @return Poll max captured
     */
    public long getMaxCaptured() { return this.maxCaptured; }

    /**
     * Poll max captured setter
     * @param maxCaptured time of max captured poll response
     */
    public void setMaxCaptured(long maxCaptured) { this.maxCaptured = maxCaptured; }

    /**
     * Poll response count getter
     * @return Poll response count
     */
    public int getResponseCount() { return this.responseCount; }

    /**
     * Poll response count setter
     * @param responseCount number of responses for poll
     */
    public void setResponseCount(int responseCount) { this.responseCount = responseCount; }

    /**
     * Poll uuid getter
     * @return Poll uuid
     */
    public String getUuid() { return this.uuid; }

    /**
     * Poll uuid setter
     * @param uuid of poll
     */
    public void setUuid(String uuid) { this.uuid = uuid; }

    /**
     * Poll mongo id getter
     * @return Poll mongo id
     */
    public String getMongoId() { return this.mongoId; }

    /**
     * Poll mongo id setter
     * @param mongoId of poll
     */
    public void setMongoId(String mongoId) { this.mongoId = mongoId; }

    /**
     * Poll archived getter
     * @return Poll archived
     */
    public boolean isArchived() { return this.archived; }

    /**
     * Poll archived setter
     * @param archived setting for poll
     */
    public void setArchived(boolean archived) { this.archived = archived; }

    /**
     * Poll deleted getter
     * @return Poll deleted
     */
    public boolean isDeleted() { return this.deleted; }

    /**
     * Poll deleted setter
     * @param deleted status for poll
     */
    public void setDeleted(boolean deleted) { this.deleted = deleted; }

    /**
     * Poll local changes getter
     * @return Poll local changes
     */
    public boolean getLocalChanges() { return this.localChanges; }

    /**
     * Poll local changes setter
     * @param localChanges of poll
     */
    public void setLocalChanges(boolean localChanges) { this.localChanges = localChanges; }

    /**
     * Poll created getter
     * @return Poll created
     */
    public long getCreated() { return this.created; }

    /**
     * Poll created setter
     * @param created time of poll creation
     */
    public void setCreated(long created) { this.created = created; }

    /**
     * Poll modified getter
     * @return Poll modified
     */
    public long getModified() { return this.modified; }

    /**
     * Poll modified setter
     * @param modified time of poll modification
     */
    public void setModified(long modified) { this.modified = modified; }

    /**
     * Poll user created getter
     * @return Poll user created
     */
    public long getUserCreated() { return this.userCreated; }

    /**
     * Poll user created setter
     * @param userCreated time of poll user creation
     */
    public void setUserCreated(long userCreated) { this.userCreated = userCreated; }

    /**
     * Poll client modified getter
     * @return Poll client modified
     */
    public long getClientModified() { return this.clientModified; }

    /**
     * Poll client modified setter
     * @param clientModified time of poll client modification
     */
    public void setClientModified(long clientModified) { this.clientModified = clientModified; }

    /**
     * Poll last used getter
     * @return Poll last used
     */
    public long getLastUsed() { return this.lastUsed; }

    /**
     * Poll last used setter
     * @param lastUsed time of poll last used
     */
    public void setLastUsed(long lastUsed) { this.lastUsed = lastUsed; }

    /**
     * Poll last synced getter
     * @return Poll last synced
     */
    public long getLastSynced() { return this.lastSynced; }

    /**
     * Poll last synced setter
     * @param lastSynced time of poll last synced
     */
    public void setLastSynced(long lastSynced) { this.lastSynced = lastSynced; }
}
