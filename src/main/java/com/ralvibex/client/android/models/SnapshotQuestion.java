/*
 * Read-only question rebuilt from a JSON snapshot. The constructor copies body, image, readOnly
 * and version, and turns each element of the choices array into a SnapshotChoice whose ordinal is
 * its array index. The Questionable methods hold no logic of their own; they pass body, image,
 * version or the choice list to QuestionableUtil and return its answer. buildFromJSONString is the
 * entry point that parses a raw string first.
 */
package com.ralvibex.client.android.models;

import com.ralvibex.client.android.models.ui.Choiceable;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.ui.Questionable;
import com.ralvibex.client.android.models.util.JSONUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnapshotQuestion implements Questionable {

    /**
     * Filled once in the constructor and returned as is by getChoices.
     */
    private Collection<SnapshotChoice> choices;

    public String body;

    public String image;

    /**
     * Passed to QuestionableUtil to decide editing and viewing support; it is 0 when the snapshot
     * has no version.
     */
    public int version;

    public boolean readOnly;

    public SnapshotQuestion(JSONObject snapshotJSONObject) {
        this.body = JSONUtils.getStringFromJSONGuardedEmptyIfNull(snapshotJSONObject, "body");
        this.image = JSONUtils.getStringFromJSONGuardedEmptyIfNull(snapshotJSONObject, "image");
        Boolean readOnly = JSONUtils.getBooleanFromJSONGuarded(snapshotJSONObject, "readOnly");
        // A missing readOnly value gives false.
        this.readOnly = (readOnly != null ? readOnly : false);
        this.version = JSONUtils.getIntFromJSONGuarded(snapshotJSONObject, "version", 0);

        JSONArray choicesJSONArray = JSONUtils.getJSONArrayFromJSONObjectGuarded(snapshotJSONObject, "choices");
        choices = new ArrayList<SnapshotChoice>();
        // Choice order follows the array: the first element gets ordinal 0, the second 1, and so
        // on, which SnapshotChoice uses to pick its answer.
        for (int i = 0; i < choicesJSONArray.length(); i++) {
            JSONObject choiceJSONObject = JSONUtils.getJSONObjectFromJSONArrayGuarded(choicesJSONArray, i);
            SnapshotChoice choice = new SnapshotChoice(i, choiceJSONObject);
            choices.add(choice);
        }
    }

    /**
     * Returns null for a null or empty string without parsing; any other string is parsed and
     * passed to the constructor.
     */
    public static SnapshotQuestion buildFromJSONString(String snapshotJSONString) {
        SnapshotQuestion snapshotQuestion = null;
        if (snapshotJSONString != null && snapshotJSONString.isEmpty() == false) {
            JSONObject snapshotJSONObject = JSONUtils.getJSONObjectFromStringGuarded(snapshotJSONString);
            snapshotQuestion = new SnapshotQuestion(snapshotJSONObject);
        }
        return snapshotQuestion;
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public Boolean editingSupported() {
        return QuestionableUtil.editingSupportedStatic(version);
    }

    @Override
    public Boolean viewingSupported() {
        return QuestionableUtil.viewingSupportedStatic(version);
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public String getPlaceheldBody() {
        // QuestionableUtil combines body and image, and matchesSearch below matches against this
        // combined result rather than the raw body.
        return QuestionableUtil.getPlaceheldBody(body, image);
    }

    @Override
    public Boolean matchesSearch(String searchString) {
        return QuestionableUtil.matchesSearch(searchString, getPlaceheldBody());
    }

    @Override
    public Map<String, Integer> getEmptyAnswerCountsMap() {
        return QuestionableUtil.getEmptyAnswerCountsMap(choices);
    }

    @Override
    public Boolean noCorrectChoice() {
        return QuestionableUtil.noCorrectChoice(choices);
    }

    @Override
    public Boolean isCorrect(String answer) {
        return QuestionableUtil.isCorrect(answer, choices);
    }

    @Override
    public Boolean isValidChoice(String answer) {
        return QuestionableUtil.isValidChoice(answer, choices);
    }

    @Override
    public Question.CorrectnessState getCorrectnessStateForAnswer(String answer) {
        return QuestionableUtil.getCorrectnessStateForAnswer(answer, choices);
    }

    @Override
    public Map<String, Question.CorrectnessState> getCorrectnessStates() {
        return QuestionableUtil.getCorrectnessStates(choices);
    }

    @Override
    public Collection<? extends Choiceable> getChoices() {
        return choices;
    }

    @Override
    public String toPrettyString() {
        // Prints only the class and body, unlike SnapshotChoice, which also prints its other
        // fields.
        String rep = this.getClass().toString();
        rep += " body=" + body;
        return rep;
    }

}
