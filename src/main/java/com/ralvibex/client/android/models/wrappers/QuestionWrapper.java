/*
 * Wraps a Realm-stored question so the UI can read it through the Question interface and the sync
 * layer can serialize it, merge it from server JSON and relink it to its parents. New questions
 * are built unmanaged, initialised and copied into Realm by the connection constructor, while
 * existing entities are wrapped directly. The static relation maps name one child key ("polls")
 * and two parent keys ("userId", "folderId"), and the key-based overrides below switch on those
 * same strings. Choices are merged by position both from UI edits and from server JSON, and they
 * are deleted along with the question.
 */
package com.ralvibex.client.android.models.wrappers;

import android.content.Context;

import com.ralvibex.client.android.models.realm.RealmChoice;
import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSyncable;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.ui.Choiceable;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.ui.Questionable;
import com.ralvibex.client.android.models.ui.SimpleChoice;
import com.ralvibex.client.android.models.ui.User;
import com.ralvibex.client.android.models.util.JSONUtils;
import com.ralvibex.client.android.utils.Filter;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionWrapper extends SyncableWrapper implements Question {

    /**
     * Static and shared by every instance. The "polls" key must match the branch in
     * getChildCollection, or lookups for it throw UnknownNameException.
     */
    public static HashMap<String, RealmRelation> childRelations = new HashMap<>();
    static {
        childRelations.put("polls", new RealmRelation<>("polls", "questionId", "questionMongoId",
                RealmQuestion.class, RealmPoll.class));
    }

    /**
     * Keys here are the link names handled by the four key-based getters and setters. A key added
     * here without a branch in each of those methods makes them throw UnknownNameException.
     */
    public static HashMap<String, RealmRelation> parentRelations = new HashMap<>();
    static {
        parentRelations.put("userId", new RealmRelation<>("questions", "userId", "userMongoId",
                RealmUser.class, RealmQuestion.class));
        // Marked optional because a question may have no folder; setNewlyCreatedDefaults sets the
        // folder to null.
        parentRelations.put("folderId", new RealmRelation<>("questions", "folderId", "folderMongoId",
                RealmFolder.class, RealmQuestion.class).makeOptional());
    }

    /**
     * Used with Filter.transform to turn Realm entities into wrappers. Each apply builds a fresh
     * wrapper around the same entity.
     */
    public static Filter.Function<RealmQuestion, QuestionWrapper> wrapQuestion = new Filter.Function<RealmQuestion, QuestionWrapper>(){
        @Override
        public QuestionWrapper apply(RealmQuestion x) { return new QuestionWrapper(x); }
    };

    private RealmQuestion question;

    @Override
    protected <T extends RealmSaveable> Class<T> getEntityClass() {
        return (Class<T>)RealmQuestion.class; }

    @Override
    protected RealmSyncable getEntity() { return question; }


    // Creating new questions
    public QuestionWrapper(Realm connection) {
        // The entity starts unmanaged so init() can fill it before it is copied. The managed copy
        // then replaces the field, so later setters write to Realm; copyToRealm must run inside a
        // write transaction.
        question = new RealmQuestion();
        init();
        question = connection.copyToRealm(question);
    }

    // Wrapping existing questions
    public QuestionWrapper(RealmQuestion question) {
        this.question = question;
        checkEntity();
    }

    // Creates for outside callers 
    public static QuestionWrapper createNewInTransaction(User user, Realm connection) {
        // Opens and commits its own transaction around createNew, so the copy, the defaults and
        // the user link are all committed together.
        connection.beginTransaction();
        QuestionWrapper questionWrapper = createNew(user, connection);
        connection.commitTransaction();
        return questionWrapper;
    }
    private static QuestionWrapper createNew(User user, Realm connection) {
        QuestionWrapper questionWrapper = new QuestionWrapper(connection);
        questionWrapper.setNewlyCreatedDefaults();
        // Assumes the User is a UserWrapper; any other implementation throws ClassCastException
        // here.
        questionWrapper.setUser((RealmUser) ((UserWrapper) user).getEntity());
        return questionWrapper;
    }

    private void setUser(RealmUser user) {
        // Sets both the Realm link and the user's mongo id, so the "user" field sent in JSON
        // matches the linked user.
        question.setUser(user);
        question.setUserMongoId(user.getMongoId());
    }

    @Override
    protected void setNewlyCreatedDefaults() {
        // The superclass defaults run first, and then the question-specific fields are reset: an
        // empty body, version 0, no folder, created on mobile, and not read-only.
        super.setNewlyCreatedDefaults();
        question.setBody("");
        question.setVersion(0);
        question.setFolder(null);
        question.setCreatedOnMobile(true);
        question.setReadOnly(false);
    }

    // Migration
    public void addChoiceFromMigration(JSONObject choiceJSON, int ordinal, Realm connection) {
        // Appends a new choice with the given ordinal and does no positional merge, so repeated
        // calls add more choices rather than replacing them.
        question.getChoices().add(ChoiceWrapper.buildFromJSONObject(choiceJSON, ordinal, connection).getEntity());
    }

    private RealmResults<RealmPoll> getPolls(Realm connection) {
        // Polls are found by querying for the question.uuid link back to this question, not
        // through a list held on the entity.
        return connection.where(RealmPoll.class)
                .equalTo("question.uuid", getUuid())
                .findAll();
    }


    /**
     * Runs the merge in its own write transaction, which the ChoiceWrapper.create and
     * removeFromRealm calls inside it require.
     */
    public void updateBodyAndChoicesInTransaction(ArrayList<SimpleChoice> choiceables, String body, Realm connection) {
        connection.beginTransaction();
        updateBodyAndChoices(choiceables, body, connection);
        connection.commitTransaction();
    }

    // Updates existing choices in place, deletes surplus ones and appends new ones.
    private void updateBodyAndChoices(ArrayList<SimpleChoice> choiceables, String body, Realm connection) {
        question.setBody(body);

        // Choices are matched by position. With 4 stored and 2 given, the first two are updated
        // and the last two deleted. With 2 stored and 4 given, both are updated and two new ones
        // are created with ordinals 2 and 3.
        int i = 0;
        Iterator<RealmChoice> itr = question.getChoices().iterator();
        ChoiceWrapper choiceWrapper;
        while(itr.hasNext()) {
            choiceWrapper = new ChoiceWrapper(itr.next());
            if(i < choiceables.size())
                choiceWrapper.updateFromChoice(choiceables.get(i));
            else {
                // The choice is taken out through the iterator before its entity is deleted, so
                // the list does not change underneath the loop.
                itr.remove();
                choiceWrapper.getEntity().removeFromRealm();
            }
            i++;
        }
        for(; i < choiceables.size(); i++) {
            // A new choice's ordinal is its position in the given list, which continues the
            // numbering after the stored choices.
            choiceWrapper = ChoiceWrapper.create(i, connection);
            choiceWrapper.updateFromChoice(choiceables.get(i));
            question.getChoices().add(choiceWrapper.getEntity());
        }

        // Called once, after the body and every choice have been written.
        noteLocalChange();
    }

    @Override
    public String getBody() { return question.getBody(); }

    @Override
    public Collection<? extends Choiceable> getChoices() {
        // Wraps each stored choice on every call, so the correctness helpers below always work on
        // the current choices.
        return Filter.transform(question.getChoices(), ChoiceWrapper.wrapChoice);
    }

    @Override
    public String getPlaceheldBody() { return Questionable.QuestionableUtil.getPlaceheldBody(question.getBody(), question.getImage()); }

    @Override
    public boolean isReadOnly() { return question.isReadOnly(); }

    @Override
    public Boolean matchesSearch(String searchString) {
        return Questionable.QuestionableUtil.matchesSearch(searchString, getPlaceheldBody());
    }

    @Override
    public Map<String, Integer> getEmptyAnswerCountsMap() {
        return Questionable.QuestionableUtil.getEmptyAnswerCountsMap(getChoices());
    }

    @Override
    public Boolean noCorrectChoice() {
        return Questionable.QuestionableUtil.noCorrectChoice(getChoices());
    }

    @Override
    public Boolean isCorrect(String card) { return Questionable.QuestionableUtil.isCorrect(card, getChoices()); }

    @Override
    public Boolean isValidChoice(String card) { return Questionable.QuestionableUtil.isValidChoice(card, getChoices()); }

    @Override
    public CorrectnessState getCorrectnessStateForAnswer(String card) {
        return Questionable.QuestionableUtil.getCorrectnessStateForAnswer(card, getChoices());}

    @Override
    public Map<String, CorrectnessState> getCorrectnessStates() {
        return Questionable.QuestionableUtil.getCorrectnessStates(getChoices()); }


    /**
     * Editing and viewing support depend only on the stored version number.
     */
    @Override
    public Boolean editingSupported() { return Questionable.QuestionableUtil.editingSupportedStatic(question.getVersion()); }

    @Override
    public Boolean viewingSupported() { return Questionable.QuestionableUtil.viewingSupportedStatic(question.getVersion()); }

    @Override
    public HashMap<String, RealmRelation> getChildRelations() { return childRelations; }

    @Override
    protected <T extends RealmObject & RealmSaveable> RealmResults<T> getChildCollection(Class<T> childClass, String key, Realm connection) {
        // "polls" is the only child collection; any other key throws.
        if (key.equals("polls"))
            return (RealmResults)getPolls(connection);
        throw new SaveableWrapper.UnknownNameException("SyncableWrapper", "collection", key); }


    @Override
    protected HashMap<String, RealmRelation> getParentRelations() { return parentRelations; }

    @Override
    protected <T extends RealmObject & RealmSyncable> T getParentMongoEntityByLinkName(String key) {
        // May return null for "folderId", because the folder relation is optional.
        if (key.equals("userId"))
            return (T) question.getUser();
        else if (key.equals("folderId")) // Optional
            return (T) question.getFolder();
        throw new SaveableWrapper.UnknownNameException("SyncableWrapper", "key", key); }

    @Override
    protected void setParentMongoEntityByLinkName(String key, RealmSyncable parent) {
        if (key.equals("userId"))
            question.setUser((RealmUser) parent);
        else if (key.equals("folderId")) // Optional
            question.setFolder((RealmFolder) parent);
        else throw new SaveableWrapper.UnknownNameException("SyncableWrapper", "key", key); }

    @Override
    protected String getMongoForeignKey(String key) {
        if (key.equals("userId"))
            return question.getUserMongoId();
        else if (key.equals("folderId")) // Optional
            return question.getFolderMongoId();
        throw new SaveableWrapper.UnknownNameException("SyncableWrapper", "key", key); }

    @Override
    protected void setMongoForeignKey(String key, String mongoId) {
        if (key.equals("userId"))
            question.setUserMongoId(mongoId);
        else if (key.equals("folderId")) // Optional
            question.setFolderMongoId(mongoId);
        else throw new SaveableWrapper.UnknownNameException("SyncableWrapper", "key", key); }


    @Override
    protected JSONObject buildJSONObject() {
        // Starts from the superclass JSON and adds the question fields. If a JSONException is
        // thrown, it is ignored and the object built so far is returned.
        JSONObject questionJSON = super.buildJSONObject();
        try {
            questionJSON.put("body", question.getBody());
            questionJSON.put("user", question.getUserMongoId());
            // Choices are serialized in their stored list order.
            questionJSON.put("choices", buildChoicesJSONArray());
            questionJSON.put("version", question.getVersion());
            questionJSON.put("image", question.getImage());
            questionJSON.put("readOnly", question.isReadOnly());
            questionJSON.put("folder", question.getFolderMongoId());
            questionJSON.put("createdOnMobile", question.getCreatedOnMobile());
        } catch (JSONException unlikely) {}
        return questionJSON;
    }

    private JSONArray buildChoicesJSONArray() {
        JSONArray choicesJSONArray = new JSONArray();
        // A null choice list gives an empty JSON array instead of failing.
        if (question.getChoices() == null)
            return choicesJSONArray;
        for (RealmChoice choice : question.getChoices()) {
            choicesJSONArray.put(new ChoiceWrapper(choice).buildJSONObject());
        }
        return choicesJSONArray;
    }

    protected void updateFieldsFromJSONObject(JSONObject questionJSONObject) {
        super.updateFieldsFromJSONObject(questionJSONObject);

        // readOnly is read as a nullable Boolean, so a missing value defaults to false. Missing
        // strings become empty strings, and a missing version becomes 0.
        Boolean readOnly = JSONUtils.getBooleanFromJSONGuarded(questionJSONObject, "readOnly");
        question.setBody(JSONUtils.getStringFromJSONGuardedEmptyIfNull(questionJSONObject, "body"));
        question.setReadOnly(readOnly != null ? readOnly : false);
        question.setUserMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(questionJSONObject, "user"));
        question.setVersion(JSONUtils.getIntFromJSONGuarded(questionJSONObject, "version", 0));
        question.setImage(JSONUtils.getStringFromJSONGuardedEmptyIfNull(questionJSONObject, "image"));
        question.setFolderMongoId(JSONUtils.getStringFromJSONGuardedEmptyIfNull(questionJSONObject, "folder"));
        question.setCreatedOnMobile(JSONUtils.getBooleanFromJSONGuarded(questionJSONObject, "createdOnMobile", false));
    }


    @Override
    public void updateNonSyncableChildrenFromJSONObject(JSONObject questionJSONObject,
                                                        Context applicationContext,
                                                        Realm connection) {
        // Choices are the only children refreshed here.
        updateChoicesFromJSONObject(questionJSONObject, connection);
    }

    /**
     * Uses the same positional merge as updateBodyAndChoices. Stored choices are updated in order,
     * surplus ones are deleted and extra JSON entries are appended as new choices.
     */
    public void updateChoicesFromJSONObject(JSONObject questionJSONObject, Realm connection) {
        // Example: with 3 stored choices and 5 in the JSON, the three are updated in place and two
        // are created with ordinals 3 and 4. Unlike updateBodyAndChoices, no local change is
        // noted.
        JSONArray choicesJSONArray = JSONUtils.getJSONArrayFromJSONObjectGuarded(questionJSONObject, "choices");
        int i = 0;
        Iterator<RealmChoice> itr = question.getChoices().iterator();
        ChoiceWrapper choice;
        while (itr.hasNext()) {
            choice = new ChoiceWrapper(itr.next());
            if (i < choicesJSONArray.length())
                choice.updateFromJSONObject(JSONUtils.getJSONObjectFromJSONArrayGuarded(choicesJSONArray, i));
            else {
                itr.remove();
                choice.getEntity().removeFromRealm();
            }
            i++;
        }
        for(; i <choicesJSONArray.length(); i++) {
            JSONObject choiceJSONObject = JSONUtils.getJSONObjectFromJSONArrayGuarded(choicesJSONArray, i);
            choice = ChoiceWrapper.create(i, connection);
            choice.updateFromJSONObject(choiceJSONObject);
            question.getChoices().add(choice.getEntity());
        }
    }


    /**
     * Static so the endpoint can be found without an instance.
     */
    public static String getCollectionEndpointStatic() { return "questions"; }

    @Override
    public String getCollectionEndpoint() { return getCollectionEndpointStatic(); }


    @Override
    protected void prepareForRemovalFromRealm() {
        // Remove the question's choices along with it.
        RealmChoice[] choiceArray = new RealmChoice[question.getChoices().size()];
        // The list is copied into an array first, so the loop does not walk the list whose entries
        // it deletes.
        choiceArray = question.getChoices().toArray(choiceArray);
        for (int i = 0; i < choiceArray.length; ++i)
            choiceArray[i].removeFromRealm();
    }


    public String toPrettyString() {
        String s = super.toPrettyString();
        // A missing user link prints "null" instead of throwing.
        s += " user=" + ((question.getUser() == null) ? "null" : question.getUser().getUuid());
        s += " userMongoId=" + question.getUserMongoId();
        s += " body=" + question.getBody();
        s += " image=" + question.getImage();
        s += " version=" + question.getVersion();
        s += " readOnly=" + question.isReadOnly();
        return s;
    }
}
