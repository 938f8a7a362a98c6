/*
 * Builds a read-only question from a JSON snapshot: body, image, version and a choice list in
 * array order. It is not an ORMLite table. Each Questionable method passes these fields to the
 * matching static helper on Question, so answer checking, search and support checks behave the
 * same for snapshots and stored questions. Choices are fixed at construction and never refreshed.
 */
package com.ralvibex.client.android.db.entities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SnapshotQuestion implements Questionable {

    // Instance fields
    public String body;
    public String image;
    public int version;
    private Collection<SnapshotChoice> choices;

    // Constructors
    public SnapshotQuestion(JSONObject snapshotJSONObject) {
        body = Entity.JSONUtils.getStringFromJSONGuarded(snapshotJSONObject, "body");
        image = Entity.JSONUtils.getStringFromJSONGuarded(snapshotJSONObject, "image");
        // Falls back to 0 when no version is read; the version decides the results of
        // editingSupported and viewingSupported.
        version = Entity.JSONUtils.getIntFromJSONGuarded(snapshotJSONObject, "version", 0);
        JSONArray choicesJSONArray = Entity.JSONUtils.getJSONArrayFromJSONObjectGuarded(snapshotJSONObject,
                "choices");
        choices = new ArrayList<SnapshotChoice>();
        // The array index becomes the choice ordinal, so the third element gets ordinal 2 and
        // answer Choice.ANSWERS[2].
        for (int ordinal = 0; ordinal < choicesJSONArray.length(); ordinal++) {
            JSONObject choiceJSONObject = Entity.JSONUtils.getJSONObjectFromJSONArrayGuarded(choicesJSONArray, ordinal);
            choices.add(new SnapshotChoice(ordinal, choiceJSONObject));
        }
    }

    // Public class methods
    public static SnapshotQuestion buildFromJSONString(String snapshotJSONString) {
        SnapshotQuestion questionSnapshot = null;
        // A null string yields null rather than an empty question, so callers must check for it.
        if (snapshotJSONString != null) {
            JSONObject snapshotJSONObject = Entity.JSONUtils.getJSONObjectFromStringGuarded(snapshotJSONString);
            questionSnapshot = new SnapshotQuestion(snapshotJSONObject);
        }
        return questionSnapshot;
    }

    @Override
    public String getBody() {
        return body;
    }

    // Public instance methods.
    //
    // Most of the following methods share their logic with Question.
    @Override
    public String getPlaceheldBody() {
        // Search works on this placeheld text built from body and image, not on the raw body
        // alone.
        return Question.getPlaceheldBody(body, image);
    }
    @Override
    public Boolean matchesSearch(String searchText) {
        return Question.matchesSearch(searchText, getPlaceheldBody());
    }
    @Override
    public Map<String, Integer> getEmptyAnswerCountsMap() {
        return Question.getEmptyAnswerCountsMap(choices);
    }
    @Override
    public Boolean noCorrectChoice() {
        return Question.noCorrectChoice(choices);
    }
    @Override
    public Boolean isCorrect(String proposedAnswer) {
        return Question.isCorrect(proposedAnswer, choices);
    }
    @Override
    public Boolean isValidChoice(String proposedAnswer) {
        return Question.isValidChoice(proposedAnswer, choices);
    }
    @Override
    public Question.CorrectnessState getCorrectnessStateForAnswer(String answer) {
        return Question.getCorrectnessStateForAnswer(answer, choices);
    }
    @Override
    public Map<String, Question.CorrectnessState> getCorrectnessStates() {
        return Question.getCorrectnessStates(choices);
    }
    @Override
    public Collection<? extends Choiceable> getChoices() {
        // Returns the internal list itself, so a caller that casts and changes it changes this
        // question's choices.
        return choices;
    }
    @Override
    public Boolean editingSupported() {
        return Question.editingSupportedStatic(version);
    }

    @Override
    public Boolean viewingSupported() {
        return Question.viewingSupportedStatic(version);
    }
    @Override
    public String toPrettyString() {
        String rep = this.getClass().toString();
        rep += " body=" + body;
        return rep;
    }

}
