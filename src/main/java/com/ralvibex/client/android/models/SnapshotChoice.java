/*
 * Read-only choice built from one JSON object in a question snapshot. It holds the body text, a
 * correctness flag and its position, and the position selects its answer string from
 * Choice.ANSWERS.
 */
package com.ralvibex.client.android.models;

import com.ralvibex.client.android.models.ui.Choice;
import com.ralvibex.client.android.models.ui.Choiceable;
import com.ralvibex.client.android.models.util.JSONUtils;

import org.json.JSONObject;

public class SnapshotChoice implements Choiceable {

    private String body;

    private Boolean correct;

    private int ordinal;

    public SnapshotChoice(int ordinal, JSONObject choiceJSONObject) {
        this.ordinal = ordinal;

        this.body = JSONUtils.getStringFromJSONGuardedEmptyIfNull(choiceJSONObject, "body");
        this.correct = JSONUtils.getBooleanFromJSONGuarded(choiceJSONObject, "correct");
        // "correct" may also be sent as an int
        if (correct == null) {
            // Example: a value of 1 gives true, while 0 or a missing key gives false through the
            // default of 0.
            correct = (JSONUtils.getIntFromJSONGuarded(choiceJSONObject, "correct", 0) != 0);
        }
    }

    @Override
    public String getAnswer() {
        // ordinal must be a valid index into Choice.ANSWERS, otherwise this throws
        // ArrayIndexOutOfBoundsException.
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
