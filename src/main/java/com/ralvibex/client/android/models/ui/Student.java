package com.ralvibex.client.android.models.ui;

/**
 * An interface to represent a Student in the context of an adapter.
 */
public interface Student extends Syncable {

    /**
     * Polymorphic name getter
     * @return String representing the name of a student
     */
    String getName();

    /**
     * Polymorphic card number getter
     * @return int representing the section card number of a student
     */
    int getCardNumber();
}
