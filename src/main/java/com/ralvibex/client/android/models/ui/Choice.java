package com.ralvibex.client.android.models.ui;

/**
 * An interface to represent a Choice in the context of an adapter.
 */
public interface Choice extends Choiceable, Saveable {
    /**
     * getCorrectnessStates builds one entry per letter here, plus the empty answer.
     */
    String[] ANSWERS = new String[]{"A", "B", "C", "D"};
}
