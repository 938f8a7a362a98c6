/*
 * Read-only answer choice built from one JSON choice object, whose letter comes from its position
 * in the question's choice array.
 */
package com.ralvibex.client.android.db.entities;

import org.json.JSONObject;

public class SnapshotChoice implements Choiceable {

    // Instance fields.
    private int ordinal;
    private String body;
    private Boolean correct;

    // Constructors.
    public SnapshotChoice(int ordinalToUse, JSONObject choiceJSONObject) {
        ordinal = ordinalToUse;
        body = Entity.JSONUtils.getStringFromJSONGuarded(choiceJSONObject, "body");
        // If "correct" does not read as a Boolean, it is read as an integer with 0 as fallback: 1
        // gives true, and 0 gives false.
        correct = Entity.JSONUtils.getBooleanFromJSONGuarded(choiceJSONObject, "correct");
        if (correct == null) {
            correct = (Entity.JSONUtils.getIntFromJSONGuarded(choiceJSONObject, "correct", 0) != 0);
        }
    }

    // Public instance methods
    @Override
    public String getAnswer() {
        // The ordinal indexes Choice.ANSWERS, so it must be below that array's length or this
        // throws.
        return Choice.ANSWERS[ordinal];
    }
    @Override
    public String getBody() {
        return body;
    }
    @Override
    public Boolean isCorrect() {
        return correct;
    }
    @Override
    public String toPrettyString() {
        String rep = this.getClass().toString();
        rep += " body=" + body;
        rep += " correct=" + correct;
        rep += " ordinal=" + ordinal;
        return rep;
    }

}
