package com.ralvibex.client.android.models.ui;

import android.content.Context;

import com.ralvibex.client.android.models.wrappers.PollWrapper;
import com.ralvibex.client.android.scanning.Decode;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Map;

public interface Poll extends Syncable{
    int getResponseCount();

    Section getSection();

    Question getQuestion();

    ArrayList<PollWrapper.StudentResponse> getAllResponses(Realm realm);

    double calculatePercentCorrect();

    Map<String, Integer> getAnswerCountsMap();

    long getMaxCaptured();

    long getPlanned();

    void syncQuestion(Context context);

    /**
     * Return type is Questionable, so callers get only the shared question interface, not
     * Question's editing methods.
     */
    Questionable getSnapshottedOrReferencedQuestion();

    Boolean matchesFilter(Ralvibex.PollFilterType pollFilterType);

    void clearResponsesInTransaction(Realm realm);

    int updateResponsesFromDecodesInTransaction(Decode[] decodes, long captured, Realm realm, Context context);

}
