/*
 * Lists the question operations Question implements: search, the empty answer-count map, answer
 * validity and correctness, correctness states, choices and version support.
 */
package com.ralvibex.client.android.db.entities;

import java.util.Collection;
import java.util.Map;

public interface Questionable {

    Map<String, Integer> getEmptyAnswerCountsMap();
    String getBody();
    String getPlaceheldBody();
    Boolean matchesSearch(String text);
    Boolean noCorrectChoice();
    Boolean isCorrect(final String answer);
    Boolean isValidChoice(final String answer);
    Question.CorrectnessState getCorrectnessStateForAnswer(String answer);
    Map<String, Question.CorrectnessState> getCorrectnessStates();
    Collection<? extends Choiceable> getChoices();
    Boolean editingSupported();
    Boolean viewingSupported();
    String toPrettyString();
}
