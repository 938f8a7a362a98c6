/*
 * Maps a user to an ORMLite row at the top of the entity tree: it has no parent and owns
 * collections of Sections and Questions. The static foreignCollections map and
 * getForeignCollection expose those two collections by name to inherited MongoEntity code.
 * syncSections and syncQuestions start a refresh of one dependent type, and the dependent-type
 * overrides supply the endpoint, the query string and the update routine for each. JSON methods
 * carry the first name, last name and email.
 */
package com.ralvibex.client.android.db.entities;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvibex.client.android.db.dao.impl.UserDaoImpl;
import com.ralvibex.client.android.utils.Filter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Table representing a User.
 */
@DatabaseTable(daoClass = UserDaoImpl.class)
public class User extends MongoEntity {

    // column names
    private static final String SECTIONS_COLUMN = "sections";
    private static final String QUESTIONS_COLUMN = "questions";

    // fields
    @DatabaseField
    public String firstName;

    @DatabaseField
    public String lastName;

    @DatabaseField
    public String email;

    /**
     * Sections and questions are both ordered by createdAt descending, newest first.
     */
    @ForeignCollectionField(columnName = SECTIONS_COLUMN,
            orderColumnName = "createdAt", orderAscending = false)
    public ForeignCollection<Section> sections;

    @ForeignCollectionField(columnName = QUESTIONS_COLUMN,
            orderColumnName = "createdAt", orderAscending = false)
    public ForeignCollection<Question> questions;

    // Static members
    private static final String TAG = "User";
    /**
     * Section's key column names come from Section's constants, while Question's are literals that
     * must match Question's columns by hand.
     */
    public static HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections;
    static {
        foreignCollections = new HashMap<Class<? extends Entity>, ForeignCollectionNames>();
        foreignCollections.put(Section.class, new ForeignCollectionNames(SECTIONS_COLUMN, Section.USER_KEY, Section.USER_MONGO_KEY));
        foreignCollections.put(Question.class, new ForeignCollectionNames(QUESTIONS_COLUMN, "userId", "userMongoId"));
    }

    // Constructors
    public User() {
        // All persisted classes must define a no-arg constructor with at least package visibility
    }
    public User(String mongoId) {
        super(mongoId);
    }

    /**
     * Each sync method passes its dependent class to the inherited syncDependents.
     */
    public void syncSections(Boolean force, Context applicationContext) {
        syncDependents(Section.class, force, applicationContext);
    }

    public void syncQuestions(Boolean force, Context applicationContext) {
        syncDependents(Question.class, force, applicationContext);
    }

    // API methods
    public static String getCollectionEndpointStatic() {
        return "users";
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
    /**
     * Returns null rather than an empty map.
     */
    @Override
    protected HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames() {
        // User has no belongsTos
        return null;
    }
    @Override
    public ForeignCollection<? extends Entity> getForeignCollection(String collectionName) {
        ForeignCollection<? extends Entity> collection;
        // Only the two column constants are accepted; any other name throws UnknownNameException.
        if (collectionName.equals(SECTIONS_COLUMN)) {
            collection = sections;
        } else if (collectionName.equals(QUESTIONS_COLUMN)) {
            collection = questions;
        } else {
            throw new Entity.UnknownNameException(TAG, "collection", collectionName);
        }
        return collection;
    }

    // JSON methods
    @Override
    public JSONObject buildJSONObject() {
        // Adds firstName, lastName and email to the base JSON; a failed put makes the whole result
        // null.
        JSONObject userJSON = super.buildJSONObject();
        try {
            userJSON.put("firstName", firstName);
            userJSON.put("lastName", lastName);
            userJSON.put("email", email);
        } catch (JSONException jsonException) {
            userJSON = null;
        }
        return userJSON;
    }

    @Override
    public void updateFieldsFromJSONObject(JSONObject userJSONObject) {
        // Missing keys are read through the guarded helpers, so the result depends on what they
        // return for absent fields.
        super.updateFieldsFromJSONObject(userJSONObject);
        firstName = JSONUtils.getStringFromJSONGuarded(userJSONObject, "firstName");
        lastName = JSONUtils.getStringFromJSONGuarded(userJSONObject, "lastName");
        email = JSONUtils.getStringFromJSONGuarded(userJSONObject, "email");
    }

    @Override
    protected void setDefaults() {
        super.setDefaults();
        throw new RuntimeException("Unimplemented");
    }

    @Override
    protected void updateEntityDependentsFromJSONObject(JSONObject userJSONObject, Context applicationContext) {
        // Do nothing
    }

    @Override
    public String getEndpointForDependentType(Class<? extends Entity> dependentsType) {
        // An unknown dependent type returns null here, and the params method below does the same,
        // where Section throws.
        if (dependentsType.equals(Section.class)) {
            return Section.getCollectionEndpointStatic();
        } else if (dependentsType.equals(Question.class)) {
            return Question.getCollectionEndpointStatic();
        }
        return null;
    }

    @Override
    public String getParamsForDependentType(Class<? extends Entity> dependentsType) {
        if (dependentsType.equals(Section.class)) {
            // Example: mongo id "u1" gives "?user=u1&populated=true&" followed by pagination
            // params for 40 sections per page; the question branch asks for pages of 25 and has no
            // populated flag.
            return "?user=" + getMongoId() + "&populated=true&" + getDefaultPaginationParams(40);
        } else if (dependentsType.equals(Question.class)) {
            return "?user=" + getMongoId() + "&" +
                    getDefaultPaginationParams(25);
        }
        return null;
    }

    public ArrayList<Section> getSections() {
        // Returns a new list without deleted or archived sections, in the collection's
        // newest-first order; getQuestions filters questions the same way.
        return Filter.filter(sections, isNotDeletedOrArchived);
    }

    public ArrayList<Question> getQuestions() {
        return Filter.filter(questions, isNotDeletedOrArchived);
    }

    @Override
    public void updateChildrenFromChildrenJSONArray(Class<? extends Entity> dependentsType,
                                                    JSONArray childrenJSONArray, Boolean force,
                                                    Context applicationContext) {
        // Sections use updateDependentsFromJSONArray with true as the fifth argument, while
        // questions use the batch variant with false. The two checks are separate, and an unlisted
        // type is ignored.
        if (dependentsType.equals(Section.class)) {
            updateDependentsFromJSONArray(Section.class, sections, childrenJSONArray,
                    applicationContext, true, foreignCollections.get(Section.class), force);
        }
        if (dependentsType.equals(Question.class)) {
            updateDependentsFromJSONArrayInBatch(Question.class, questions, childrenJSONArray,
                    applicationContext, false,
                    foreignCollections.get(Question.class),
                    force);
        }
    }

    @Override
    public String toPrettyString() {
        String rep = super.toPrettyString();
        // Lists only the user's own fields after the base text; the sections and questions
        // collections are not printed.
        rep += " firstName=" + firstName;
        rep += " lastName=" + lastName;
        rep += " email=" + email;
        return rep;
    }

}
