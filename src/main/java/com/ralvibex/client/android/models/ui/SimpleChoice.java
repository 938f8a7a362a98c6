package com.ralvibex.client.android.models.ui;

/**
 * Basic choice object to represent answer choices within a RealmQuestion (primarily used to facilitate editing)
 */
public class SimpleChoice {

    /** Choice body */
    private String body;

    /** Choice correct boolean */
    private Boolean correct;

    /**
     * Constructor for a simple choice object
     * @param body of some answer
     * @param correct state of the answer
     */
    public SimpleChoice(String body, Boolean correct) {
        // Both values are stored as given; correct is a Boolean and may be null.
        this.body = body;
        this.correct = correct;
    }

    /**
     * Body getter for a simple choice object
     * @return String body
     */
    public String getBody() { return this.body; }

    /**
     * Correct getter for a simple choice object
     * @return boolean correctness
     */
    public Boolean getCorrect() { return this.correct; }

}
