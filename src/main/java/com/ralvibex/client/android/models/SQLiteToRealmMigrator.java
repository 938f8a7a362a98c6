/*
 * Copies every user, with their sections, students, polls, responses, questions and choices, from
 * the SQLite store into Realm, and deletes the SQLite rows as their copies are made. A stored
 * preference flag makes it run at most once. migrate walks each user's tree and creates Realm
 * objects through SyncableWrapper, passing the parent's link field name and wrapper. All Realm
 * writes share one Realm transaction and all deletes share one SQLite transaction. Polls are
 * remembered by SQLite id within each user, so that questions, which are migrated after the polls,
 * can be attached to the matching poll.
 */
package com.ralvibex.client.android.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.ralvibex.client.android.db.entities.Choice;
import com.ralvibex.client.android.db.entities.Entity;
import com.ralvibex.client.android.db.entities.Poll;
import com.ralvibex.client.android.db.entities.Question;
import com.ralvibex.client.android.db.entities.Response;
import com.ralvibex.client.android.db.entities.Section;
import com.ralvibex.client.android.db.entities.Student;
import com.ralvibex.client.android.db.entities.User;
import com.ralvibex.client.android.db.impl.DatabaseHelperImpl;
import com.ralvibex.client.android.models.realm.RealmChoice;
import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmResponse;
import com.ralvibex.client.android.models.realm.RealmSaveable;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.realm.RealmStudent;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.wrappers.PollWrapper;
import com.ralvibex.client.android.models.wrappers.QuestionWrapper;
import com.ralvibex.client.android.models.wrappers.SectionWrapper;
import com.ralvibex.client.android.models.wrappers.StudentWrapper;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.models.wrappers.UserWrapper;
import com.ralvibex.client.android.utils.Preferences;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.Collection;

public class SQLiteToRealmMigrator {

    private static final String TAG = "SQLiteToRealmMigrator";

    /**
     * Preference key; when its value is true, migrate returns at once.
     */
    private static final String HAS_MIGRATED_KEY = "MIGRATED_SQLITE_TO_REALM";

    public static void migrate(Context c, Realm realm) {
        if (hasMigrated(c)) {
            return;
        }

        // The flag is written before any copying starts, so once migrate has been entered, a later
        // call returns immediately even if this run does not finish.
        noteHasMigrated(c);

        logTableSizes(c, realm);

        // Entities are migrated in the order
        // user -> section -> student -> poll -> response -> question -> choice
        // The SQLite deletes below run in a SQLite transaction that is committed only after the
        // Realm commit, so a failure before it deletes no SQLite row.
        SQLiteDatabase sqlite = OpenHelperManager.getHelper(c, DatabaseHelperImpl.class).getWritableDatabase();
        sqlite.beginTransaction();
        realm.beginTransaction();
        // Users are read from SQLite before the loop, and this same collection is deleted only
        // after every user has been processed.
        Collection<User> users = Entity.getAllOfType(User.class, c);
        for (User user : users) {
            // Users get no parent, so both the link field name and the parent wrapper are null;
            // the children below pass the field name and the wrapper of their parent.
            UserWrapper userWrapper = (UserWrapper) SyncableWrapper
                    .createEntityFromMigrationAndWrap(RealmUser.class, user.buildJSONObject(), realm,
                            null, null);
            userWrapper.decrementClientModified();

            // Migrated polls keyed by their SQLite id, so questions can be linked to them later
            SparseArray<PollWrapper> polls = new SparseArray<PollWrapper>();

            // The poll map is created per user, so a question can only be linked to a poll under
            // the same user's sections.
            for (Section section : user.sections) {
                SectionWrapper sectionWrapper = (SectionWrapper) SyncableWrapper
                        .createEntityFromMigrationAndWrap(RealmSection.class, section.buildJSONObject(),
                                realm, "userId", userWrapper);
                sectionWrapper.decrementClientModified();

                for (Student student : section.students) {
                    StudentWrapper studentWrapper = (StudentWrapper) SyncableWrapper
                            .createEntityFromMigrationAndWrap(RealmStudent.class, student.buildJSONObject(),
                                    realm, "sectionId", sectionWrapper);
                    studentWrapper.decrementClientModified();
                }
                // A section's students are deleted right after they are copied, but the section
                // rows themselves stay until the questions have been handled.
                deleteItemsInCollection(section.students, c);

                for (Poll poll : section.polls) {
                    PollWrapper pollWrapper = (PollWrapper) SyncableWrapper
                            .createEntityFromMigrationAndWrap(RealmPoll.class, poll.buildJSONObject(), realm,
                                    "sectionId", sectionWrapper);
                    // Only polls call flipTimestamp, and it runs before decrementClientModified.
                    pollWrapper.flipTimestamp();
                    pollWrapper.decrementClientModified();
                    // SparseArray keys are ints, so the poll id is used directly; a duplicate id
                    // replaces the earlier entry.
                    polls.append(poll.getId(), pollWrapper);

                    for (Response response : poll.responses) {
                        pollWrapper.addResponseFromMigration(response.buildJSONObject(), c, realm);
                    }
                    deleteItemsInCollection(poll.responses, c);

                    // updateCachedFields runs only after every response of this poll has been
                    // added through the wrapper.
                    pollWrapper.updateCachedFields();
                }
            }

            for (Question question : user.questions) {
                QuestionWrapper questionWrapper = (QuestionWrapper) SyncableWrapper
                        .createEntityFromMigrationAndWrap(RealmQuestion.class, question.buildJSONObject(),
                                realm, "userId", userWrapper);
                questionWrapper.decrementClientModified();

                for (Choice choice : question.choices) {
                    // Each choice is passed along with its SQLite ordinal rather than its position
                    // in the loop.
                    questionWrapper.addChoiceFromMigration(choice.buildJSONObject(), choice.ordinal, realm);
                }
                deleteItemsInCollection(question.choices, c);

                // A question's polls are looked up among this user's migrated polls, and a poll
                // not found there is skipped without error.
                for (Poll poll : question.polls) {
                    PollWrapper pollWrapper = polls.get(poll.getId());
                    if (pollWrapper != null) {
                        pollWrapper.setQuestionFromMigration(questionWrapper);
                    }
                }
            }
            // Questions, and then section polls and sections, are deleted only after the question
            // loop has read question.polls.
            deleteItemsInCollection(user.questions, c);

            for (Section section : user.sections) {
                deleteItemsInCollection(section.polls, c);
            }

            deleteItemsInCollection(user.sections, c);
        }
        // Users go last, after the child rows of every user have been deleted.
        deleteItemsInCollection(users, c);
        // All Realm writes for every user are committed together here, and then the SQLite
        // deletes above.
        realm.commitTransaction();
        // setTransactionSuccessful is reached only if every step above returned normally;
        // endTransaction then commits the SQLite deletes.
        sqlite.setTransactionSuccessful();
        sqlite.endTransaction();
        // Releases the helper obtained from OpenHelperManager.getHelper above; the two calls are
        // paired.
        OpenHelperManager.releaseHelper();

        logTableSizes(c, realm);
    }

    private static boolean hasMigrated(Context c) {
        return Preferences.sharedInstance(c).getValue(HAS_MIGRATED_KEY, false);
    }

    private static void noteHasMigrated(Context c) {
        Preferences.sharedInstance(c).setValue(HAS_MIGRATED_KEY, true);
    }

    private static <T extends Entity> void deleteItemsInCollection(Collection<T> collection, Context c) {
        // Copy to an array first so deleting does not disturb iteration over the collection
        T[] encounteredEntities = (T[]) new Entity[collection.size()];
        // toArray fills the presized array; with an empty collection the loop does nothing.
        T[] safeIterableEntities = collection.toArray(encounteredEntities);
        for (int i = 0; i < safeIterableEntities.length; i++) {
            safeIterableEntities[i].delete(c);
        }
    }

    private static void logTableSizes(Context c, Realm realm) {
        logCountInSQLiteTable(User.class, c);
        logCountInSQLiteTable(Section.class, c);
        logCountInSQLiteTable(Student.class, c);
        logCountInSQLiteTable(Poll.class, c);
        logCountInSQLiteTable(Response.class, c);
        logCountInSQLiteTable(Question.class, c);
        logCountInSQLiteTable(Choice.class, c);
        logCountInRealmTable(RealmUser.class, realm);
        logCountInRealmTable(RealmSection.class, realm);
        logCountInRealmTable(RealmStudent.class, realm);
        logCountInRealmTable(RealmPoll.class, realm);
        logCountInRealmTable(RealmResponse.class, realm);
        logCountInRealmTable(RealmQuestion.class, realm);
        logCountInRealmTable(RealmChoice.class, realm);
    }

    private static void logCountInSQLiteTable(Class<? extends Entity> entityClass, Context c) {
    }

    private static <T extends RealmObject & RealmSaveable> void logCountInRealmTable(
            Class<T> entityClass, Realm realm) {
    }

}
