/*
 * Upgrades a stored Realm database to schema version 2. For any older version it adds a boolean
 * readOnly column to the question table, sets it to false on every existing row and moves each
 * row's clientModified back by one millisecond, then reports version 2.
 */
package com.ralvibex.client.android.models;

import com.ralvibex.client.android.models.realm.RealmQuestion;

import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.internal.ColumnType;
import io.realm.internal.Table;

public class RealmMigrator implements RealmMigration {

    private static final int SCHEMA_VERSION_READ_ONLY_QUESTION_ADDED = 2;

    public static final int SCHEMA_VERSION = SCHEMA_VERSION_READ_ONLY_QUESTION_ADDED;

    private static final int ONE_MILLISECOND = 1;

    @Override
    public long execute(final Realm realm, long version) {
        // Runs only for versions below 2. A database already at version 2 is left alone, but the
        // method still returns SCHEMA_VERSION in both cases.
        if (version < SCHEMA_VERSION_READ_ONLY_QUESTION_ADDED) {
            final Table questionTable = realm.getTable(RealmQuestion.class);
            questionTable.addColumn(ColumnType.BOOLEAN, "readOnly");
            long clientModifiedInd = questionTable.getColumnIndex("clientModified");
            long readOnlyInd = questionTable.getColumnIndex("readOnly");
            // By default, nothing is read-only
            for (int i = 0; i < questionTable.size(); i++) {
                questionTable.setBoolean(readOnlyInd, i, false);
                // Existing questions get their clientModified moved back by one millisecond.
                long clientModified = questionTable.getLong(clientModifiedInd, i);
                // Example: a row whose clientModified is 1000 ends at 999.
                questionTable.setLong(clientModifiedInd, i, clientModified - ONE_MILLISECOND);
            }
        }

        return SCHEMA_VERSION;
    }
}
