/*
 * Wraps a RealmStudent: its section parent, its response children, and its JSON fields for sync.
 * Responses are queried as entities whose "student.uuid" equals this student's uuid. The single
 * parent relation, "sectionId", ties the student's section link to its sectionMongoId foreign key,
 * and every parent accessor rejects any other link name. JSON carries name, card number and the
 * section foreign key.
 */
package com.ralvibex.client.android.models.wrappers;

import com.ralvibex.client.android.models.realm.RealmResponse;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmStudent;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.ui.Student;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.utils.Filter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StudentWrapper extends SyncableWrapper implements Student {
    
     // data
    
    private RealmStudent student;

    // life cycle
    @Override
    protected <T extends RealmSaveable> Class<T> getEntityClass() {
        // Unchecked cast so the generic return type fits whatever RealmSaveable type the caller
        // infers.
        return (Class<T>) RealmStudent.class;
    }
    
    @Override
    protected RealmSyncable getEntity() {
        return student;
    }

    // constructors

    public StudentWrapper(Realm realm) {
        // The unmanaged entity gets its uuid and extras from init before copyToRealm, and the
        // field then holds the managed copy.
        this.student = new RealmStudent();
        this.init();
        this.student = realm.copyToRealm(this.student);
    }

    public StudentWrapper(RealmStudent entity) {
        // Wraps an existing entity; checkEntity throws on null and loads the extras.
        this.student = entity;
        this.checkEntity();
    }

    // misc...

    @Override
    protected void setNewlyCreatedDefaults() {
        throw new RuntimeException("Unimplemented");
    }

    // getters & setters

    @Override
    public int getCardNumber() {
        return this.student.getCardNumber();
    }
    
    @Override
    public String getName() {
        return this.student.getName();
    }

        // children
    
    protected RealmResults<RealmResponse> getResponses(Realm realm) {
        // Matches responses by the uuid of their student link, so they are found even before
        // anything has a mongo id.
        return realm.where(RealmResponse.class).equalTo("student.uuid", this.getUuid()).findAll();
    }

    // interface
    
        // SaveableWrapper

    public static HashMap<String, RealmRelation> childRelations = new HashMap<>();
    static {
        // The response relation points back through link "studentId" and foreign key
        // "studentMongoId".
        childRelations.put("responses", new RealmRelation("responses", "studentId", "studentMongoId", RealmStudent.class, RealmResponse.class));
    }

    @Override
    protected HashMap<String, RealmRelation> getChildRelations() {
        return StudentWrapper.childRelations;
    }

    @Override
    protected <T extends RealmObject & RealmSaveable> RealmResults<T> getChildCollection(Class<T> type, String collectionName, Realm realm) {
        // The type argument is ignored, and only "responses" is accepted; any other name throws.
        if (collectionName.equals("responses")) return (RealmResults<T>) this.getResponses(realm);
        else throw new UnknownNameException("SyncableWrapper", "collection", collectionName);
    }

        // SyncableWrapper
    
    public static HashMap<String, RealmRelation> parentRelations = new HashMap<>();
    static {
        // The map key equals linkName "sectionId", the only name the accessors below accept.
        parentRelations.put("sectionId", new RealmRelation("students", "sectionId", "sectionMongoId", RealmSection.class, RealmStudent.class));
    }

    @Override
    protected HashMap<String, RealmRelation> getParentRelations() {
        return StudentWrapper.parentRelations;
    }

    @Override
    protected <T extends RealmObject & RealmSyncable> T getParentMongoEntityByLinkName(String linkName) {
        if (!linkName.equals("sectionId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);
        
        return (T) this.student.getSection();
    }
     
    @Override
    protected void setParentMongoEntityByLinkName(String linkName, RealmSyncable parent) {
        if (!linkName.equals("sectionId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);
        // The cast requires a RealmSection or null; null clears the section link.
        this.student.setSection((RealmSection) parent);
    }

    @Override
    protected String getMongoForeignKey(String linkName) {
        if (!linkName.equals("sectionId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);

        // Returns the stored foreign key, which is only updated from the linked section by
        // updateMongoForeignKeyToParent.
        return this.student.getSectionMongoId();
    }

    @Override
    protected void setMongoForeignKey(String linkName, String mongoId) {
        if (!linkName.equals("sectionId")) throw new UnknownNameException("SyncableWrapper", "key", linkName);

        this.student.setSectionMongoId(mongoId);
    }

    @Override
    protected JSONObject buildJSONObject() {
        JSONObject studentJSONObject = super.buildJSONObject();
        try {
            studentJSONObject.put("name",       this.student.getName());
            studentJSONObject.put("card",       this.student.getCardNumber());
            // "section" holds the stored foreign key rather than the linked section's own mongo
            // id.
            studentJSONObject.put("section",    this.student.getSectionMongoId());
        } catch (JSONException e) {}
        return studentJSONObject;
    }

    @Override
    protected void updateFieldsFromJSONObject(JSONObject studentJSONObject) {
        super.updateFieldsFromJSONObject(studentJSONObject);
        this.student.setName(JSONUtils.getStringFromJSONGuardedEmptyIfNull(studentJSONObject, "name"));
        // Uses -1 as the fallback card number when the guarded read finds no "card" value.
        this.student.setCardNumber(JSONUtils.getIntFromJSONGuarded(studentJSONObject, "card", -1));
        // Only the foreign key is set; the section link is left for
        // updateParentLinksToMatchMongoForeignKeys.
        this.student.setSectionMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(studentJSONObject, "section"));
    }

        // misc...
    public static String getCollectionEndpointStatic() { return "students"; }
    public String getCollectionEndpoint() { return StudentWrapper.getCollectionEndpointStatic(); }

    // pretty print

    @Override
    public String toPrettyString() {
        String result = super.toPrettyString();

        // Prints the linked section's uuid, or "null" when no section is linked.
        result +=  " section=" + (this.student.getSection() == null ? "null" : this.student.getSection().getUuid());
        result += " sectionMongoId=" + this.student.getSectionMongoId();
        result += " name=" + this.student.getName();
        result += " cardNumber=" + this.student.getCardNumber();
        return result;
    }

    
    /**
     * Shared mapping for Filter.transform, used by SectionWrapper.getFilteredStudents.
     */
    public static Filter.Function<RealmStudent, StudentWrapper> wrapStudent = new Filter.Function<RealmStudent, StudentWrapper>() {
        @Override
        public StudentWrapper apply(RealmStudent item) {
            return new StudentWrapper(item);
        }
    };

}
