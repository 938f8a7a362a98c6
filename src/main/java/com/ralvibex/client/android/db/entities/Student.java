/*
 * Maps a student to an ORMLite row that belongs to one Section, through the foreign `section` row
 * and the section's mongo id string, and owns a collection of Responses. The static maps and
 * name-keyed accessors give inherited MongoEntity code the single parent key and the single
 * dependent collection. JSON methods move name, card number and section id to and from the server
 * shape. Section's card-number lookups depend on the cardNumber field set here.
 */
package com.ralvibex.client.android.db.entities;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvibex.client.android.db.dao.impl.StudentDaoImpl;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table representing a user student.
 *
 */
@DatabaseTable(daoClass = StudentDaoImpl.class)
public class Student extends MongoEntity {

    /**
     * Name of the responses collection column, used both by the annotation and by
     * getForeignCollection.
     */
    private static final String RESPONSES_COLUMN = "responses";
    @DatabaseField
    public String name;
    @DatabaseField
    public int cardNumber;

    /**
     * Section's foreignCollections entry for Student uses this constant and SECTION_KEY, so they
     * must match these column names.
     */
    public static final String SECTION_MONGO_KEY = "sectionMongoId";
    @SuppressWarnings("UnusedDeclaration")
    public static final String SECTION_KEY = "sectionId";
    /**
     * Column name comes from SECTION_KEY so the ORMLite column and the key accepted by the
     * accessors stay the same string.
     */
    @DatabaseField(columnName = SECTION_KEY, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    private Section section;
    @DatabaseField
    private String sectionMongoId;

    @ForeignCollectionField(columnName = RESPONSES_COLUMN)
    private ForeignCollection<Response> responses;

    /**
     * Public empty constructor used by ORMLite
     */
    public Student() {
        // All persisted classes must define a no-arg constructor with at least package visibility
    }

    public Student(String mongoId) {
        super(mongoId);
    }

    /**
     * Only Response is a dependent; its key column names are literals and must match Response's
     * columns by hand.
     */
    public static HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections = new HashMap<Class<? extends Entity>, ForeignCollectionNames>();
    static {
        foreignCollections.put(Response.class, new ForeignCollectionNames(RESPONSES_COLUMN, "studentId", "studentMongoId"));
    }
    public static HashMap<Class<? extends MongoEntity>, String> mongoForeignKeyNames = new HashMap<Class<? extends MongoEntity>, String>();
    static {
        // Section is the only parent type, keyed to SECTION_KEY.
        mongoForeignKeyNames.put(Section.class, SECTION_KEY);
    }
    public static String getCollectionEndpointStatic() {
        return "students";
    }
    @Override
    public String getCollectionEndpoint() {
        return getCollectionEndpointStatic();
    }
    @Override
    protected HashMap<Class<? extends Entity>, ForeignCollectionNames> getForeignCollections() {
        return foreignCollections;
    }
    @Override
    protected HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames() {
        return mongoForeignKeyNames;
    }
    @Override
    public ForeignCollection<? extends Entity> getForeignCollection(String collectionName) {
        if (collectionName.equals(RESPONSES_COLUMN)) {
            return responses;
        }
        // Errors here are labelled with MongoEntity's simple name, not a Student tag.
        throw new Entity.UnknownNameException(MongoEntity.class.getSimpleName(), "collection", collectionName);
    }
    @Override
    public MongoEntity getParentMongoEntityByForeignKeyName(String foreignKeyName) {
        // Only SECTION_KEY is accepted here and in the three key accessors below; any other name
        // throws UnknownNameException.
        if (foreignKeyName.equals(SECTION_KEY)) {
            return section;
        }
        throw new Entity.UnknownNameException(MongoEntity.class.getSimpleName(), "key", foreignKeyName);
    }
    @Override
    public void setParentMongoEntityByForeignKeyName(String foreignKeyName, MongoEntity parent) {
        if (foreignKeyName.equals(SECTION_KEY)) {
            section = (Section) parent;
            return;
        }
        throw new Entity.UnknownNameException(MongoEntity.class.getSimpleName(), "key", foreignKeyName);
    }
    @Override
    public String getMongoForeignKey(String foreignKeyName) {
        if (foreignKeyName.equals(SECTION_KEY)) {
            return sectionMongoId;
        }
        throw new Entity.UnknownNameException(MongoEntity.class.getSimpleName(), "key", foreignKeyName);
    }
    @Override
    public void setMongoForeignKey(String foreignKeyName, String mongoId) {
        if (foreignKeyName.equals(SECTION_KEY)) {
            sectionMongoId = mongoId;
            return;
        }
        throw new Entity.UnknownNameException(MongoEntity.class.getSimpleName(), "key", foreignKeyName);
    }
    @Override
    public JSONObject buildJSONObject() {
        // Sends the card number under "card" and the section's mongo id under "section"; if any
        // put throws, the method returns null.
        JSONObject studentJSON = super.buildJSONObject();
        try {
            studentJSON.put("name", name);
            studentJSON.put("card", cardNumber);
            studentJSON.put("section", sectionMongoId);
        } catch (JSONException jsonException) {
            studentJSON = null;
        }
        return studentJSON;
    }
    @Override
    public void updateFieldsFromJSONObject(JSONObject studentJSONObject) {
        super.updateFieldsFromJSONObject(studentJSONObject);
        name = JSONUtils.getStringFromJSONGuarded(studentJSONObject, "name");
        // JSON key "card" maps to cardNumber, defaulting to -1; only the section mongo id string
        // is updated, not the `section` object.
        cardNumber = JSONUtils.getIntFromJSONGuarded(studentJSONObject, "card", -1);
        sectionMongoId = JSONUtils.getStringFromJSONGuarded(studentJSONObject, "section");
    }
    @Override
    protected void setDefaults() {
        super.setDefaults();
        throw new RuntimeException("Unimplemented");
    }
    @Override
    protected void updateEntityDependentsFromJSONObject(JSONObject studentJSONObject, Context applicationContext) {
        // Do nothing
    }

    @Override
    public String toPrettyString() {
        String rep = super.toPrettyString();
        // The section is shown by its local id, while sectionMongoId prints the server id.
        rep += " section=" + (section == null ? "null" : section.getId());
        rep += " sectionMongoId=" + sectionMongoId;
        rep += " name=" + name;
        rep += " cardNumber=" + cardNumber;
        return rep;
    }

}
