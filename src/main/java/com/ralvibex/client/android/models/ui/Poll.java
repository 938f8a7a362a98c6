/*
 * Adapter-side view of a poll that joins the local Syncable contract with the core HistoryItem and
 * Pollable contracts. Its default methods bridge those core contracts to local calls: question()
 * and hasSnapshot() both go through getSnapshottedOrReferencedQuestion. addListener registers for
 * sync broadcasts keyed by this poll's uuid.
 */
package com.ralvibex.client.android.models.ui;

import android.content.Context;

import com.ralvibex.client.android.models.wrappers.PollWrapper;
import com.ralvibex.client.android.scanning.Decode;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;

public interface Poll extends Syncable, app.classroom.client.core.model.api.HistoryItem, app.classroom.client.core.model.api.Pollable {
    int getResponseCount();

    Section getSection();

    Question getQuestion();

    ArrayList<PollWrapper.StudentResponse> getAllResponses(Realm realm);

    double calculatePercentCorrect();

    Map<String, Integer> getAnswerCountsMap();

    long getMaxCaptured();

    long getPlanned();

    void syncQuestion(Context context);

    Questionable getSnapshottedOrReferencedQuestion();

    Boolean matchesFilter(Ralvibex.PollFilterType pollFilterType);

    void clearResponsesInTransaction(Realm realm);

    int updateResponsesFromDecodesInTransaction(Decode[] decodes, long captured, Realm realm, Context context);

    /**
     * A poll can be shown when it has a question, snapshotted or referenced.
     */
    default boolean hasSnapshot() {
        return getSnapshottedOrReferencedQuestion() != null;
    }

    default app.client.core.data.model.question.Question question() {
        return getSnapshottedOrReferencedQuestion();
    }

    /**
     * Hears the sync broadcasts about this poll ("updated_entity_broadcast_filter").
     */
    default app.classroom.client.core.ListenerRegistration addListener(String tag, kotlin.jvm.functions.Function0<kotlin.Unit> onChange) {
        // The returned registration is what removeListener later takes, so a caller must keep it
        // to stop hearing changes.
        return new app.classroom.client.core.ListenerRegistration("updated_entity_broadcast_filter", getUuid(), onChange);
    }

    default void removeListener(app.classroom.client.core.ListenerRegistration registration) {
        // Removal is handed wholly to the registration, since the poll itself holds no list of
        // listeners.
        registration.remove();
    }
}
