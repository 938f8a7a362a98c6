/*
 * Adds sync behavior to Questionable, plus a shared correctness enum and an edit of body and
 * choices made inside a Realm transaction.
 */
package com.ralvibex.client.android.models.ui;

import io.realm.Realm;

import java.util.ArrayList;

public interface Question extends Questionable, Syncable {

    enum CorrectnessState {
        NONE,
        NEUTRAL,
        CORRECT,
        INCORRECT,
        INVALID
    }

    void updateBodyAndChoicesInTransaction(ArrayList<SimpleChoice> choices, String body, Realm realm);
}
