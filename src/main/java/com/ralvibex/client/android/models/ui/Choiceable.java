package com.ralvibex.client.android.models.ui;

/**
 * An interface to represent something that can be a choice of a question
 */
public interface Choiceable extends app.client.core.data.model.question.Choice {

    /**
     * Pretty string getter for Choiceable
     * @return pretty string representing a choice
     */
    String toPrettyString();

    /**
     * Correctness getter for Choiceable
     * @return boolean representing if the choice is correct
     */
    Boolean isCorrect();

    /**
     * Answer getter for Choiceable
     * @return String answer for the choice
     */
    String getAnswer();

    /**
     * Body getter for Choiceable
     * @return String body for the choice
     */
    String getBody();

    default String getText() {
        return getBody();
    }
}
