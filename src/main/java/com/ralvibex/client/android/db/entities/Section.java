/*
 * Maps a section to an ORMLite table row that belongs to one User and owns a list of Students and
 * a list of Polls. The parent link is held twice: once as the foreign `user` row and once as the
 * server's mongo id string. The static maps and the name-keyed accessors let inherited MongoEntity
 * code reach those links and collections by name rather than by field. The dependent-type
 * overrides give the endpoint, query string and batch update used to refresh students and polls
 * from server JSON.
 */
package com.ralvibex.client.android.db.entities;

import android.content.Context;
import android.util.SparseArray;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvibex.client.android.db.dao.impl.SectionDaoImpl;
import com.ralvibex.client.android.utils.Filter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table representing a user section.
 */
@DatabaseTable(daoClass = SectionDaoImpl.class)
public class Section extends MongoEntity {

    // column names
    private static final String STUDENTS_COLUMN = "students";
    private static final String POLLS_COLUMN = "polls";

    // fields
    @DatabaseField
    public String name;

    /**
     * Column holding the parent user's mongo id; User's foreignCollections entry for Section
     * refers to it by this constant, so renaming the field below must keep the two in step.
     */
    public static final String USER_MONGO_KEY = "userMongoId";
    @SuppressWarnings("UnusedDeclaration")
    public static final String USER_KEY = "userId" ;
    /**
     * The column name matches USER_KEY, which is the only key name the accessor methods below
     * accept.
     */
    @DatabaseField(columnName = "userId", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private User user;
    @DatabaseField
    private String userMongoId;

    @ForeignCollectionField(columnName = STUDENTS_COLUMN)
    public ForeignCollection<Student> students;

    /**
     * Polls come back ordered by plannedAt descending, so the latest planned poll is first.
     */
    @ForeignCollectionField(columnName = POLLS_COLUMN,
            orderColumnName = "plannedAt", orderAscending = false)
    public ForeignCollection<Poll> polls;

    public User getUser() {
        return user;
    }

    /**
     * Thin wrapper that hands Poll.class to the inherited dependent sync.
     */
    public void syncPolls(Boolean force, Context applicationContext) {
        syncDependents(Poll.class, force, applicationContext);
    }

    // Static members
    private static final String TAG = "Section";
    /**
     * Keyed by dependent class; each value names the collection column, the dependent's foreign
     * key column and its mongo key column. Student's names come from Student's constants, while
     * Poll's are written as literals and must match Poll's columns by hand.
     */
    public static HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections;
    static {
        foreignCollections = new HashMap<Class<? extends Entity>, ForeignCollectionNames>();
        foreignCollections.put(Student.class, new ForeignCollectionNames(STUDENTS_COLUMN, Student.SECTION_KEY, Student.SECTION_MONGO_KEY));
        foreignCollections.put(Poll.class, new ForeignCollectionNames(POLLS_COLUMN, "sectionId", "sectionMongoId"));
    }
    /**
     * Only User is listed as a parent type, keyed to USER_KEY.
     */
    public static HashMap<Class<? extends MongoEntity>, String> mongoForeignKeyNames;
    static {
        mongoForeignKeyNames = new HashMap<Class<? extends MongoEntity>, String>();
        mongoForeignKeyNames.put(User.class, USER_KEY);
    }

    // Constructors
    public Section() {
        // All persisted classes must define a no-arg constructor with at least package visibility
    }
    public Section(String mongoId) {
        super(mongoId);
    }

    // API methods
    public static String getCollectionEndpointStatic() {
        return "sections";
    }
    @Override
    public String getCollectionEndpoint() {
        return getCollectionEndpointStatic();
    }

    // Introspection methods
    @Override
    protected HashMap<Class<? extends Entity>, ForeignCollectionNames> getForeignCollections() {
        return foreignCollections;
    }
    @Override
    public ForeignCollection<? extends Entity> getForeignCollection(String collectionName) {
        // Names must equal the column constants exactly; any other name, including a differently
        // cased one, throws UnknownNameException.
        if (collectionName.equals(STUDENTS_COLUMN)) {
            return students;
        } else if (collectionName.equals(POLLS_COLUMN)) {
            return polls;
        } else {
            throw new Entity.UnknownNameException(TAG, "collection", collectionName);
        }
    }
    @Override
    protected HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames() {
        return mongoForeignKeyNames;
    }
    @Override
    public MongoEntity getParentMongoEntityByForeignKeyName(String foreignKeyName) {
        // Only USER_KEY is accepted here and in the three key accessors below; any other key name
        // throws.
        if (foreignKeyName.equals(USER_KEY)) {
            return user;
        }
        throw new Entity.UnknownNameException(TAG, "key", foreignKeyName);
    }
    @Override
    public void setParentMongoEntityByForeignKeyName(String foreignKeyName, MongoEntity parent) {
        if (foreignKeyName.equals(USER_KEY)) {
            user = (User) parent;
            return;
        }
        throw new Entity.UnknownNameException(TAG, "key", foreignKeyName);
    }
    @Override
    public String getMongoForeignKey(String foreignKeyName) {
        if (foreignKeyName.equals(USER_KEY)) {
            return userMongoId;
        }
        throw new Entity.UnknownNameException(TAG, "key", foreignKeyName);
    }
    @Override
    public void setMongoForeignKey(String foreignKeyName, String mongoId) {
        if (foreignKeyName.equals(USER_KEY)) {
            userMongoId = mongoId;
            return;
        }
        throw new Entity.UnknownNameException(TAG, "key", foreignKeyName);
    }

    // JSON methods
    @Override
    public JSONObject buildJSONObject() {
        // Adds name and the user's mongo id under "user" to the base JSON; if a put throws, the
        // whole result becomes null, so callers must check for null.
        JSONObject sectionJSON = super.buildJSONObject();
        try {
            sectionJSON.put("name", name);
            sectionJSON.put("user", userMongoId);
        } catch (JSONException jsonException) {
            sectionJSON = null;
        }
        return sectionJSON;
    }
    @Override
    public void updateFieldsFromJSONObject(JSONObject sectionJSONObject) {
        super.updateFieldsFromJSONObject(sectionJSONObject);
        name = JSONUtils.getStringFromJSONGuarded(sectionJSONObject, "name");
        // Only the mongo id string is refreshed; the foreign `user` object is not relinked here.
        userMongoId = JSONUtils.getStringFromJSONGuarded(sectionJSONObject, "user");
    }
    @Override
    protected void setDefaults() {
        super.setDefaults();
        throw new RuntimeException("Unimplemented");
    }
    @Override
    public void updateChildrenFromEntityJSONObject(JSONObject sectionJSONObject, Context applicationContext) {
        // The has() check leaves existing students untouched when the payload carries no
        // "students" array. The final argument is fixed to true here, while
        // updateChildrenFromChildrenJSONArray passes the caller's force flag.
        if (sectionJSONObject.has("students")) {
            JSONArray studentJSONArray = JSONUtils.getJSONArrayFromJSONObjectGuarded(sectionJSONObject, "students");
            updateDependentsFromJSONArrayInBatch(Student.class, students, studentJSONArray,
                    applicationContext, false, foreignCollections.get(Student.class), true);
        }
    }
    @Override
    protected void updateEntityDependentsFromJSONObject(JSONObject sectionJSONObject, Context applicationContext) {
        // Do nothing
    }

    public ArrayList<Student> getStudents() {
        // Returns a new filtered list that skips deleted or archived students; getPolls below does
        // the same for polls.
        return Filter.filter(students, isNotDeletedOrArchived);
    }

    public ArrayList<Poll> getPolls() {
        return Filter.filter(polls, isNotDeletedOrArchived);
    }

    public SparseArray<Student> getStudentsByCardNumberSparseArray() {
        SparseArray<Student> studentsMap = new SparseArray<Student>();
        // Iterates the unfiltered collection, so deleted or archived students are included; if two
        // students share a card number, the one met later replaces the earlier.
        for (Student s : students) {
            studentsMap.put(s.cardNumber, s);
        }
        return studentsMap;
    }

    /**
     * Scans all students in this section for one with the given card number and returns it.
     */
    public Student getStudentByCardNumber(int cardNumber) {
        Student result = null;
        // Stops at the first match in collection order and returns null when none matches; like
        // the map above, it does not skip deleted or archived students.
        for (Student student : students) {
            if (student.cardNumber == cardNumber) {
                result = student;
                break;
            }
        }
        return result;
    }

    @Override
    public void updateChildrenFromChildrenJSONArray(Class<? extends Entity> dependentsType,
                                                    JSONArray childrenJSONArray, Boolean force,
                                                    Context applicationContext) {
        // Two separate checks rather than else-if; a type that is neither Student nor Poll is
        // ignored with no error.
        if (dependentsType.equals(Student.class)) {
            updateDependentsFromJSONArrayInBatch(Student.class, students, childrenJSONArray,
                    applicationContext, false, foreignCollections.get(Student.class), force);
        }
        if (dependentsType.equals(Poll.class)) {
            updateDependentsFromJSONArrayInBatch(Poll.class, polls, childrenJSONArray,
                    applicationContext, false, foreignCollections.get(Poll.class), force);
        }
    }

    @Override
    public String getEndpointForDependentType(Class<? extends Entity> dependentsType) {
        if (dependentsType.equals(Student.class)) {
            return Student.getCollectionEndpointStatic();
        } else if (dependentsType.equals(Poll.class)) {
            return Poll.getCollectionEndpointStatic();
        } else {
            // Unlike User, which returns null here, Section throws for an unknown dependent type.
            throw new Entity.UnknownNameException(TAG, "endpoint for dependent", dependentsType.toString());
        }
    }
    @Override
    public String getParamsForDependentType(Class<? extends Entity> dependentsType) {
        String paramString;
        if (dependentsType.equals(Student.class)) {
            // Example: a section with mongo id "s1" gives "?section=s1&" followed by the default
            // pagination params for a page of 100. The poll branch also reads user.getMongoId(),
            // so the user must be set, and polls are paged at 20.
            paramString = "?section=" + getMongoId() + "&" + getDefaultPaginationParams(100);
        } else if (dependentsType.equals(Poll.class)) {
            paramString = "?section=" + getMongoId() + "&user=" + user.getMongoId() + "&" + getDefaultPaginationParams(20);
        } else {
            throw new Entity.UnknownNameException(TAG, "params for dependent", dependentsType.toString());
        }
        return paramString;
    }

    @Override
    public String toPrettyString() {
        String rep = super.toPrettyString();
        // The user is shown by its local id, not its mongo id.
        rep += " user=" + (user == null ? "null" : user.getId());
        rep += " userMongoId=" + userMongoId;
        rep += " name=" + name;
        return rep;
    }

}
