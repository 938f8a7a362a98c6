/*
 * Persists a multiple-choice question through ORMLite, with its body text, optional image, version
 * number and owning user, plus ordered child choices and polls. Static helpers take any collection
 * of Choiceable, and the matching instance methods pass in this question's own choices. The
 * helpers share one answer-matching rule that drives validity, correctness, per-answer states and
 * empty answer-count maps. JSON output is built by buildJSONObject, and input is split between
 * updateFieldsFromJSONObject for scalar fields and updateChoicesFromJSONObject, which lines stored
 * choices up with an incoming array by position. The static foreignCollections and
 * mongoForeignKeyNames maps, together with the name-dispatching getters and setters, let the base
 * classes reach the user link and child collections by name, and any unrecognised name throws
 * UnknownNameException.
 */
package com.ralvibex.client.android.db.entities;

import android.content.Context;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvibex.client.android.db.dao.impl.QuestionDaoImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Question entity.
 */
@DatabaseTable(daoClass = QuestionDaoImpl.class)
public class Question extends MongoEntity implements Questionable {
    private static final String TAG = "Question";

    public static final String USER_KEY = "userId";
    public static final String USER_MONGO_KEY = "userMongoId";

    private static final String CHOICES_COLUMN = "choices";
    private static final String POLLS_COLUMN = "polls";

    /**
     * Maps each child entity class to its column and back-reference key names. Choice children
     * carry NO_MONGO_KEY, while Poll children link back by both questionId and questionMongoId.
     */
    public static HashMap<Class<? extends Entity>, ForeignCollectionNames> foreignCollections;
    static {
        foreignCollections = new HashMap<Class<? extends Entity>, ForeignCollectionNames>();
        foreignCollections.put(Choice.class, new ForeignCollectionNames(CHOICES_COLUMN, "questionId", NO_MONGO_KEY));
        foreignCollections.put(Poll.class, new ForeignCollectionNames(POLLS_COLUMN, "questionId", "questionMongoId"));
    }

    /**
     * Only User is registered, which matches the single USER_KEY branch in each of the
     * name-dispatching accessors below.
     */
    public static HashMap<Class<? extends MongoEntity>, String> mongoForeignKeyNames;
    static {
        mongoForeignKeyNames = new HashMap<Class<? extends MongoEntity>, String>();
        mongoForeignKeyNames.put(User.class, USER_KEY);
    }

    /**
     * Default constructor
     */
    public Question() {
        super();
    }

    /**
     * Constructor with mongoId.
     * @param mongoId
     */
    public Question(String mongoId) {
        super(mongoId);
    }

    @DatabaseField
    private String body;

    public String getBody() {
        return body;
    }

    /**
     * getCorrectnessStateForAnswer picks the state. NONE means no answer was given, and INVALID
     * means the answer matches no choice. NEUTRAL means the answer is valid but no choice is
     * marked correct. Otherwise the state is CORRECT or INCORRECT.
     */
    public enum CorrectnessState {
        NONE, NEUTRAL, CORRECT, INCORRECT, INVALID;
    }

    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Appends " [image]" only when image is non-null and non-empty. For example, body "What is
     * 2+2?" with image "a.png" becomes "What is 2+2? [image]", and the same body with no image
     * stays unchanged.
     */
    public static String getPlaceheldBody(String body, String image) {
        return body + (image == null || image.isEmpty() ? "" : " [image]");
    }

    public String getPlaceheldBody() {
        return getPlaceheldBody(body, image);
    }

    /**
     * Matches a case-insensitive substring, lowercasing both sides with Locale.US so the result
     * does not vary with the device locale. A null or empty search matches everything, and a null
     * body matches nothing else. For example, "CELL" matches "The cell wall".
     */
    public static Boolean matchesSearch(String searchText, String body) {
        return
                searchText == null ||
                searchText.isEmpty() ||
                body != null && body.toLowerCase(Locale.US).contains(searchText.toLowerCase(Locale.US));
    }

    /**
     * Searches the placeheld body, so the text "image" also matches any question that has an
     * image.
     */
    public Boolean matchesSearch(String searchText) {
        return matchesSearch(searchText, getPlaceheldBody());
    }

    /**
     * A LinkedHashMap keeps the choices in iteration order, and choices with the same answer
     * collapse into one key. For example, choices A, B, C give {A=0, B=0, C=0}.
     */
    public static Map<String, Integer> getEmptyAnswerCountsMap(Collection<? extends Choiceable> choices) {
        Map<String, Integer> answerMap = new LinkedHashMap<String, Integer>();

        for (Choiceable choice : choices) {
            answerMap.put(choice.getAnswer(), 0);
        }

        return answerMap;
    }

    public Map<String, Integer> getEmptyAnswerCountsMap() {
        return getEmptyAnswerCountsMap(choices);
    }

    /**
     * Lines stored choices up with newChoices by position. Existing choices are overwritten and
     * saved with update(context), surplus ones are removed through the collection's iterator, and
     * missing ones are created with Choice.createNew(index) and added. For example, 3 stored and 2
     * new gives 2 updated and 1 removed, while 2 stored and 4 new gives 2 updated and indices 2
     * and 3 created. assignEmptyForeignCollections runs before choices is iterated.
     */
    public void updateBodyAndChoices(ArrayList<Choice> newChoices, String newBody, Context context) {
        assignEmptyForeignCollections(context);
        body = newBody;

        int wIndex = 0;

        for (Iterator<Choice> iterator = choices.iterator(); iterator.hasNext(); ) {
            Choice choice = iterator.next();
            if (wIndex < newChoices.size()) {
                choice.updateFromChoice(newChoices.get(wIndex));
                choice.update(context);
            } else {
                iterator.remove();
            }
            ++wIndex;
        }

        for (; wIndex < newChoices.size(); ++wIndex) {
            Choice newChoice = Choice.createNew(wIndex);
            newChoice.updateFromChoice(newChoices.get(wIndex));
            choices.add(newChoice);
        }

        // Stamps the local modification time only after both the body and the choices have been
        // replaced.
        updateClientModifiedAt();
    }

    /**
     * An empty collection also returns true, so any answer then rates NEUTRAL once it passes the
     * validity check.
     */
    public static Boolean noCorrectChoice(Collection<? extends Choiceable> choices) {
        for (Choiceable choice : choices) {
            if (choice.isCorrect()) {
                return false;
            }
        }

        return true;
    }

    public Boolean noCorrectChoice() {
        return noCorrectChoice(choices);
    }

    /**
     * The first choice whose answer equals the given string decides the result. An answer that
     * matches no choice returns false.
     */
    public static Boolean isCorrect(String answer, Collection<? extends Choiceable> choices) {
        for (Choiceable choice : choices) {
            if (choice.getAnswer().equals(answer)) {
                return choice.isCorrect();
            }
        }

        return false;
    }

    public Boolean isCorrect(String answer) {
        return isCorrect(answer, choices);
    }

    /**
     * Uses the same equality match as isCorrect, but only asks whether some choice carries this
     * answer.
     */
    public static Boolean isValidChoice(String answer, Collection<? extends Choiceable> choices) {
        for (Choiceable choice : choices) {
            if (choice.getAnswer().equals(answer)) {
                return true;
            }
        }

        return false;
    }

    public Boolean isValidChoice(String answer) {
        return isValidChoice(answer, choices);
    }

    /**
     * The checks run in this order, so INVALID takes precedence over NEUTRAL. For example, with
     * choices A (correct) and B: "A" gives CORRECT, "B" gives INCORRECT, "C" gives INVALID, and ""
     * or null gives NONE.
     */
    public static CorrectnessState getCorrectnessStateForAnswer(String answer, Collection<? extends Choiceable> choices) {
        return
                answer == null || answer.isEmpty() ? CorrectnessState.NONE :
                !isValidChoice(answer, choices) ? CorrectnessState.INVALID :
                noCorrectChoice(choices) ? CorrectnessState.NEUTRAL :
                isCorrect(answer, choices) ? CorrectnessState.CORRECT :
                CorrectnessState.INCORRECT;
    }

    public CorrectnessState getCorrectnessStateForAnswer(String answer) {
        return getCorrectnessStateForAnswer(answer, choices);
    }

    /**
     * Adds one entry per Choice.ANSWERS value in that array's order. It then adds an entry under
     * the empty-string key, which is always NONE because empty answers short-circuit.
     */
    public static Map<String, CorrectnessState> getCorrectnessStates(Collection<? extends Choiceable> choices) {
        Map<String, CorrectnessState> correctnesses = new LinkedHashMap<String, CorrectnessState>();

        for (String answer : Choice.ANSWERS) {
            correctnesses.put(answer, getCorrectnessStateForAnswer(answer, choices));
        }

        correctnesses.put("", getCorrectnessStateForAnswer("", choices));

        return correctnesses;
    }

    public Map<String, CorrectnessState> getCorrectnessStates() {
        return getCorrectnessStates(choices);
    }

    @Override
    public String getCollectionEndpoint() {
        return getCollectionEndpointStatic();
    }

    public static String getCollectionEndpointStatic() {
        return "questions";
    }

    /**
     * Read by the two support checks: editing is allowed only when version is at most 0, and
     * viewing only when it is at most 1.
     */
    @DatabaseField
    private int version;

    @Override
    public Boolean editingSupported() {
        return editingSupportedStatic(version);
    }

    /**
     * For example, version 0 is editable and viewable, version 1 is viewable only, and version 2
     * is neither.
     */
    public static Boolean editingSupportedStatic(int version) {
        return version <= 0;
    }

    @Override
    public Boolean viewingSupported() {
        return viewingSupportedStatic(version);
    }

    public static Boolean viewingSupportedStatic(int version) {
        return 1 >= version;
    }

    /**
     * Choices are loaded in ordinal order and polls in plannedAt order, and the names match
     * CHOICES_COLUMN and POLLS_COLUMN used by getForeignCollection.
     */
    @ForeignCollectionField(columnName = CHOICES_COLUMN, orderColumnName = "ordinal")
    public ForeignCollection<Choice> choices;

    @ForeignCollectionField(columnName = POLLS_COLUMN, orderColumnName = "plannedAt")
    public ForeignCollection<Poll> polls;

    @Override
    protected HashMap<Class<? extends Entity>, ForeignCollectionNames> getForeignCollections() {
        return foreignCollections;
    }

    @Override
    protected HashMap<Class<? extends MongoEntity>, String> getMongoForeignKeyNames() {
        return mongoForeignKeyNames;
    }

    /**
     * Resolves a collection by its column name, and throws for any name other than CHOICES_COLUMN
     * or POLLS_COLUMN.
     */
    @Override
    public ForeignCollection<? extends Entity> getForeignCollection(String collectionName) {
        ForeignCollection<? extends Entity> collection;

        if (collectionName.equals(CHOICES_COLUMN)) {
            collection = choices;
        } else if (collectionName.equals(POLLS_COLUMN)) {
            collection = polls;
        } else {
            throw new UnknownNameException(TAG, "collection", collectionName);
        }

        return collection;
    }

    /**
     * The local user row is auto-created and auto-refreshed with the question, while userMongoId
     * separately holds the remote id that is written to and read from JSON.
     */
    @DatabaseField(columnName = USER_KEY, foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
    public User user;

    @DatabaseField
    private String userMongoId;

    @Override
    public MongoEntity getParentMongoEntityByForeignKeyName(String foreignKeyName) {
        MongoEntity entity;

        if (foreignKeyName.equals(USER_KEY)) {
            entity = user;
        } else {
            throw new UnknownNameException(TAG, "key", foreignKeyName);
        }

        return entity;
    }

    /**
     * Casts to User, so the entity passed for USER_KEY must be a User.
     */
    @Override
    public void setParentMongoEntityByForeignKeyName(String foreignKeyName, MongoEntity entity) {
        if (foreignKeyName.equals(USER_KEY)) {
            user = (User) entity;
        } else {
            throw new UnknownNameException(TAG, "key", foreignKeyName);
        }
    }

    @Override
    public String getMongoForeignKey(String foreignKeyName) {
        String mongoId;

        if (foreignKeyName.equals(USER_KEY)) {
            mongoId = userMongoId;
        } else {
            throw new UnknownNameException(TAG, "key", foreignKeyName);
        }

        return mongoId;
    }

    /**
     * Sets only the remote id string, leaving the local user reference as it is.
     */
    @Override
    public void setMongoForeignKey(String foreignKeyName, String mongoId) {
        if (foreignKeyName.equals(USER_KEY)) {
            userMongoId = mongoId;
        } else {
            throw new UnknownNameException(TAG, "key", foreignKeyName);
        }
    }

    /**
     * The JSON choices key reuses the column name, so both are "choices".
     */
    private static final String BODY_KEY = "body";
    private static final String USER_JSON_KEY = "user";
    private static final String CHOICES_KEY = Question.CHOICES_COLUMN;
    private static final String VERSION_KEY = "version";
    private static final String IMAGE_KEY = "image";

    /**
     * Writes the user as its mongo id and the choices as an array built by
     * buildForeignCollectionJSONArray. If any put throws JSONException, the whole result becomes
     * null instead of a partly filled object, so callers must handle null.
     */
    @Override
    public JSONObject buildJSONObject() {
        JSONObject object = super.buildJSONObject();

        try {
            object.put(BODY_KEY, body);
            object.put(USER_JSON_KEY, userMongoId);
            JSONArray array = buildForeignCollectionJSONArray(choices);
            object.put(CHOICES_KEY, array);
            object.put(VERSION_KEY, version);
            object.put(IMAGE_KEY, image);
        } catch (JSONException e) {
            object = null;
        }

        return object;
    }

    /**
     * Choices are not read here; updateEntityDependentsFromJSONObject applies them through
     * updateChoicesFromJSONObject, which needs a Context. A missing version falls back to 0.
     */
    @Override
    public void updateFieldsFromJSONObject(JSONObject object) {
        super.updateFieldsFromJSONObject(object);

        body = JSONUtils.getStringFromJSONGuarded(object, BODY_KEY);
        userMongoId = JSONUtils.getStringFromJSONGuarded(object, USER_JSON_KEY);
        version = JSONUtils.getIntFromJSONGuarded(object, VERSION_KEY, 0);
        image = JSONUtils.getStringFromJSONGuarded(object, IMAGE_KEY);
    }

    /**
     * New questions start with an empty body and version 0, so they are both editable and
     * viewable.
     */
    @Override
    protected void setDefaults() {
        super.setDefaults();

        body = "";
        version = 0;
    }

    /**
     * Uses the same positional reconciliation as updateBodyAndChoices, but each choice is filled
     * from the JSON object at the same index. Existing choices are saved with update(context),
     * surplus ones are removed, and extra array entries become new choices created with their
     * index and added to the collection.
     */
    public void updateChoicesFromJSONObject(JSONObject object, Context context) {
        JSONArray array = JSONUtils.getJSONArrayFromJSONObjectGuarded(object, CHOICES_KEY);
        int wIndex = 0;

        for (Iterator<Choice> iterator = choices.iterator(); iterator.hasNext(); ) {
            Choice choice = iterator.next();
            if (wIndex < array.length()) {
                JSONObject cObject = JSONUtils.getJSONObjectFromJSONArrayGuarded(array, wIndex);
                choice.updateFieldsFromJSONObject(cObject);
                choice.update(context);
            } else {
                iterator.remove();
            }
            ++wIndex;
        }

        for (; wIndex < array.length(); ++wIndex) {
            JSONObject cObject = JSONUtils.getJSONObjectFromJSONArrayGuarded(array, wIndex);
            Choice choice = Choice.createNew(wIndex);
            choice.updateFieldsFromJSONObject(cObject);
            choices.add(choice);
        }
    }

    @Override
    public Collection<? extends Choiceable> getChoices() {
        return choices;
    }

    @Override
    protected void updateEntityDependentsFromJSONObject(JSONObject object, Context context) {
        updateChoicesFromJSONObject(object, context);
    }

    /**
     * Shows the user by its local id and the remote userMongoId separately, so a mismatch between
     * the two links is visible in logs.
     */
    @Override
    public String toPrettyString() {
        String pStr = super.toPrettyString();
        pStr += " user=" + ((user == null) ? "null" : user.getId());
        pStr += " userMongoId=" + userMongoId;
        pStr += " body=" + body;
        pStr += " image=" + image;
        pStr += " version=" + version;
        return pStr;
    }

    /**
     * Creates a new question with default values.
     * Note: the question is not persisted.
     * @param user The containing user
     * @return The new question.
     */
    public static Question createNew(User user) {
        Question question = new Question();
        question.setDefaults();
        // setDefaults runs before the user is set, so the defaults cannot overwrite the user.
        question.user = user;
        return question;
    }

    /**
     * Optional image reference; null or empty means no " [image]" marker in the placeheld body.
     */
    @DatabaseField
    private String image;
}
