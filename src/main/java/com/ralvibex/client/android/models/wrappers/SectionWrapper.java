/*
 * Wraps a RealmSection: its user parent, its student and poll children, and its JSON shape for
 * sync. Children are never read through links; they are queried as entities whose "section.uuid"
 * equals this section's uuid. Deleted or archived ones are filtered out before wrapping. The
 * single parent relation, "userId", ties the section's user link to its userMongoId foreign key,
 * and every parent accessor rejects any other link name. Incoming entity JSON updates only
 * students; polls are fetched through their own endpoint with section and user query parameters.
 */
package com.ralvibex.client.android.models.wrappers;

import android.content.Context;
import android.util.SparseArray;

import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmStudent;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.ui.User;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.utils.Filter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionWrapper extends SyncableWrapper implements Section {

    // data
    
    RealmSection section;

    // life cycle
    @Override
    protected <T extends RealmSaveable> Class<T> getEntityClass() {
        // Unchecked cast so the generic return type fits whatever RealmSaveable type the caller
        // infers.
        return (Class<T>) RealmSection.class;
    }
    
    @Override
    protected RealmSyncable getEntity() {
        return section;
    }

        // constructors

    public SectionWrapper(Realm realm) {
        // The entity is built unmanaged, given its uuid and extras by init, and only then copied
        // into Realm; the field is replaced with the managed copy that copyToRealm returns.
        this.section = new RealmSection();
        this.init();
        this.section = realm.copyToRealm(this.section);
    }

    public SectionWrapper(RealmSection entity) {
        // Wraps an existing entity; checkEntity throws on null and loads the extras.
        this.section = entity;
        this.checkEntity();
    }

        // misc...

    @Override
    protected void setNewlyCreatedDefaults() {
        throw new RuntimeException("Unimplemented");
    }

    // public

    public void syncPolls(Context applicationContext) {
        // Polls are pulled through the "polls" child relation, using the endpoint and params given
        // by getEndpointForCollection and getParamsForCollection below.
        this.syncChildren("polls", applicationContext);
    }

    // getters & setters

    @Override
    public String getName() {
        return this.section.getName();
    }

        // children
    
    protected RealmResults<RealmStudent> getStudents(Realm realm) {
        // Students are matched by the uuid of their section link, not by mongo id, so this works
        // before the section has been uploaded.
        return realm.where(RealmStudent.class).equalTo("section.uuid", this.getUuid()).findAll();
    }
    public ArrayList<StudentWrapper> getFilteredStudents(Realm realm) {
        // Drops deleted or archived students, then wraps each remaining one as a StudentWrapper.
        return Filter.transform(Filter.filter(this.getStudents(realm), SyncableWrapper.isNotDeletedOrArchived), StudentWrapper.wrapStudent);
    }
    
    private RealmResults<RealmPoll> getPolls(Realm realm) {
        return realm.where(RealmPoll.class).equalTo("section.uuid", this.getUuid()).findAll();
    }
    public ArrayList<PollWrapper> getFilteredPolls(Realm realm) {
        // Drops deleted or archived polls, then wraps each remaining one as a PollWrapper.
        return Filter.transform(Filter.filter(this.getPolls(realm), SyncableWrapper.isNotDeletedOrArchived), PollWrapper.wrapPoll);
    }

        // parents (relationships)
    
    public User getUser() { return new UserWrapper(this.section.getUser()); }

        // other helpers 
    
    protected SparseArray<RealmStudent> getStudentsByCardNumberSparseArray(Realm realm) {
        // Keyed by card number; when two students share a number, the one later in query order
        // overwrites the earlier.
        SparseArray<RealmStudent> students = new SparseArray<>();
        for (RealmStudent student : this.getStudents(realm))
            students.put(student.getCardNumber(), student);

        return students;
    }

    protected HashMap<String, RealmStudent> getStudentsByMongoId(Realm realm) {
        // Keyed by mongo id; students with the same id, including unsynced ones sharing an empty
        // or null id, collapse to the last one in query order.
        HashMap<String, RealmStudent> students = new HashMap<>();
        for (RealmStudent student : this.getStudents(realm))
            students.put(student.getMongoId(), student);

        return students;
    }
    
    // interface
    
        // SectionWrapper

    @Override
    public StudentWrapper getStudentByCardNumber(int cardNumber, Realm realm) {
        // Linear scan over all of the section's students, including deleted or archived ones;
        // returns the first match or null.
        StudentWrapper result = null;
        for (RealmStudent student : this.getStudents(realm)) {
            if (student.getCardNumber() == cardNumber) {
                result = new StudentWrapper(student);
                break;
            }
        }
        return result;
    }

        // SaveableWrapper

    public static HashMap<String, RealmRelation> childRelations = new HashMap<>();
    static {
        // Keyed by collection name. Both children point back through link "sectionId" and foreign
        // key "sectionMongoId", and getChildCollection must accept each key here.
        childRelations.put("students", new RealmRelation("students", "sectionId", "sectionMongoId", RealmSection.class, RealmStudent.class));
        childRelations.put("polls",    new RealmRelation("polls",    "sectionId", "sectionMongoId", RealmSection.class, RealmPoll.class));
    }

    @Override
    protected HashMap<String, RealmRelation> getChildRelations() {
        return SectionWrapper.childRelations;
    }

    @Override
    protected <T extends RealmObject & RealmSaveable> RealmResults<T> getChildCollection(Class<T> type, String collectionName, Realm realm) {
        // The type argument is not used: the collection is chosen only by name, and any name other
        // than "students" or "polls" throws.
        RealmResults result = null;
        if      (collectionName.equals("students")) result = this.getStudents(realm);
        else if (collectionName.equals("polls")) result = this.getPolls(realm);
        else throw new UnknownNameException("SyncableWrapper", "collection", collectionName);

        return result;
    }
    
        // SyncableWrapper

    public static HashMap<String, RealmRelation> parentRelations = new HashMap<>();
    static {
        // The map key matches linkName "userId", which is the only name the four accessors below
        // accept.
        parentRelations.put("userId", new RealmRelation("sections", "userId", "userMongoId", RealmUser.class, RealmSection.class));
    }

    @Override
    protected HashMap<String, RealmRelation> getParentRelations() {
        return SectionWrapper.parentRelations;
    }

    @Override
    protected <T extends RealmObject & RealmSyncable> T getParentMongoEntityByLinkName(String linkName) {
        if (!linkName.equals("userId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);

        // Unchecked cast of the user link to the caller's requested parent type.
        return (T) this.section.getUser();
    }
    
    @Override
    protected void setParentMongoEntityByLinkName(String linkName, RealmSyncable parent) {
        if (!linkName.equals("userId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);
        // The cast requires a RealmUser or null; a null parent clears the link.
        this.section.setUser((RealmUser) parent);
    }

    @Override
    protected String getMongoForeignKey(String linkName) {
        if (!linkName.equals("userId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);

        // Returns the stored foreign key, which can differ from the linked user's current mongo id
        // until updateMongoForeignKeyToParent copies it over.
        return this.section.getUserMongoId();
    }

    @Override
    protected void setMongoForeignKey(String linkName, String mongoId) {
        if (!linkName.equals("userId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);

        this.section.setUserMongoId(mongoId);
    }

    /**
     * Adds "name" and "user" to the base JSON; "user" is the stored foreign key, not read from the
     * linked entity.
     */
    @Override
    protected JSONObject buildJSONObject() {
        JSONObject sectionJSONObject = super.buildJSONObject();
        try {
            sectionJSONObject.put("name",   this.section.getName());
            sectionJSONObject.put("user",   this.section.getUserMongoId());
        } catch (JSONException e) {}

        return sectionJSONObject;
    }

    @Override
    protected void updateFieldsFromJSONObject(JSONObject sectionJSONObject) {
        // Base fields are applied first, then name and the user foreign key; the user link itself
        // is left for updateParentLinksToMatchMongoForeignKeys.
        super.updateFieldsFromJSONObject(sectionJSONObject);
        this.section.setName(JSONUtils.getStringFromJSONGuardedEmptyIfNull(sectionJSONObject, "name"));
        this.section.setUserMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(sectionJSONObject, "user"));
    }

        // sync & children
    @Override
    public void updateSyncableChildrenFromEntityJSONObject(JSONObject jsonObject, Context applicationContext, Realm realm) {
        // Only an embedded "students" array is applied; polls in the payload are ignored here and
        // fetched separately.
        if (jsonObject.has("students"))     this.updateChildrenFromJSONArray(RealmStudent.class, SectionWrapper.childRelations.get("students"), JSONUtils.getJSONArrayFromJSONObjectGuarded(jsonObject, "students"), true, applicationContext, realm);
    }

        // misc...

    public static String getCollectionEndpointStatic() { return "sections"; }
    public String getCollectionEndpoint() { return SectionWrapper.getCollectionEndpointStatic(); }

        // children collections

    @Override
    public String getEndpointForCollection(String collectionName) {
        // Only the "polls" collection has an endpoint; any other name throws.
        if (!collectionName.equals("polls")) throw new SaveableWrapper.UnknownNameException("SyncableWrapper", "endpoint for collection", collectionName);
        return PollWrapper.getCollectionEndpointStatic();
    }

    @Override
    public String getParamsForCollection(String collectionName) {
        if (!collectionName.equals("polls")) throw new SaveableWrapper.UnknownNameException("SyncableWrapper", "params for collection", collectionName);
        // Requires a linked user. For section mongo id "s1" and user mongo id "u1" this gives
        // "?section=s1&user=u1&" followed by the default pagination params for 100.
        return "?section=" + this.section.getMongoId() + "&user=" + this.section.getUser().getMongoId() + "&" + SyncableWrapper.getDefaultPaginationParams(100);
    }

    // pretty print

    @Override
    public String toPrettyString() {
        String result = super.toPrettyString();

        // Prints the linked user's uuid, or "null" when no user is linked, so the link and the
        // userMongoId that follows can be compared.
        result +=  " user=" + (this.section.getUser() == null ? "null" : this.section.getUser().getUuid());
        result += " userMongoId=" + this.section.getUserMongoId();
        result += " name=" + this.section.getName();

        return result;
    }

    /**
     * Shared mapping for Filter.transform that wraps each RealmSection in a new SectionWrapper.
     */
    public static Filter.Function<RealmSection, SectionWrapper> wrapSection = new Filter.Function<RealmSection, SectionWrapper>() {
        @Override
        public SectionWrapper apply(RealmSection item) {
            return new SectionWrapper(item);
        }
    };
}
