/*
 * Question contract that maps local questions onto the core Question interface through the default
 * getText, body and getChoiceList. The nested QuestionableUtil holds static helpers that
 * implementers call with their own choices. getCorrectnessStateForAnswer chains isValidChoice,
 * noCorrectChoice and isCorrect, and getCorrectnessStates applies it to each fixed answer letter
 * plus the empty answer.
 */
package com.ralvibex.client.android.models.ui;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public interface Questionable extends app.client.core.data.model.question.Question {

    Question.CorrectnessState getCorrectnessStateForAnswer(String answer);

    String toPrettyString();

    Boolean isCorrect(String answer);

    Boolean isValidChoice(String answer);

    String getBody();

    Boolean viewingSupported();

    Boolean editingSupported();

    Boolean noCorrectChoice();

    Map<String, Integer> getEmptyAnswerCountsMap();

    Boolean matchesSearch(String searchText);

    Collection<? extends Choiceable> getChoices();

    Map<String, Question.CorrectnessState> getCorrectnessStates();

    String getPlaceheldBody();

    boolean isReadOnly();

    class QuestionableUtil {
        public static String getPlaceheldBody(String body, String plickImage) {
            // Appends " [image]" only when plickImage is non-empty; a null body turns into the
            // text "null" through string concatenation.
            return body + ((plickImage == null || plickImage.isEmpty()) ? "" : " [image]");
        }

        public static Boolean matchesSearch(String searchText, String body) {
            // A null or empty search matches everything; otherwise it is a case-insensitive
            // substring test in the US locale, and a null body never matches.
            return searchText == null || searchText.isEmpty() || (body != null && body.toLowerCase(Locale.US).contains(searchText.toLowerCase(Locale.US)));
        }

        public static Map<String, Integer> getEmptyAnswerCountsMap(Collection<? extends Choiceable> choices) {
            // LinkedHashMap keeps the answers in choice order, so the counts appear in that order;
            // a repeated answer keeps a single zero entry.
            Map<String, Integer> emptyAnswerCountMap = new LinkedHashMap<>();

            for (Choiceable choice : choices) {
                emptyAnswerCountMap.put(choice.getAnswer(), 0);
            }

            return emptyAnswerCountMap;
        }

        public static Boolean noCorrectChoice(Collection<? extends Choiceable> choices) {
            for (Choiceable choice : choices) {
                if (choice.isCorrect()) {
                    return false;
                }
            }
            return true;
        }

        public static Boolean isCorrect(String answer, Collection<? extends Choiceable> choices) {
            for (Choiceable choice : choices) {
                // The first choice with a matching answer decides the result; an answer that
                // matches no choice counts as not correct.
                if (choice.getAnswer().equals(answer)) {
                    return choice.isCorrect();
                }
            }
            return false;
        }

        public static Boolean isValidChoice(String answer, Collection<? extends Choiceable> choices) {
            for (Choiceable choice : choices) {
                if (choice.getAnswer().equals(answer)) {
                    return true;
                }
            }
            return false;
        }

        public static Question.CorrectnessState getCorrectnessStateForAnswer(String answer, Collection<? extends Choiceable> choices) {
            // The checks run in order. With choices A and B, "" gives NONE and "C" gives INVALID.
            // "A" gives NEUTRAL when no choice is marked correct, and otherwise CORRECT or
            // INCORRECT.
            if (answer == null || answer.isEmpty()) {
                return Question.CorrectnessState.NONE;
            }
            if (!isValidChoice(answer, choices)) {
                return Question.CorrectnessState.INVALID;
            }
            if (noCorrectChoice(choices)) {
                return Question.CorrectnessState.NEUTRAL;
            }
            return isCorrect(answer, choices)
                    ? Question.CorrectnessState.CORRECT
                    : Question.CorrectnessState.INCORRECT;
        }

        public static Map<String, Question.CorrectnessState> getCorrectnessStates(Collection<? extends Choiceable> choices) {
            Map<String, Question.CorrectnessState> correctnessStateMap = new LinkedHashMap<>();
            for (String answer : Choice.ANSWERS) {
                correctnessStateMap.put(answer, QuestionableUtil.getCorrectnessStateForAnswer(answer, choices));
            }
            // The empty answer always maps to NONE through the first check, so blank responses
            // also get a state.
            correctnessStateMap.put("", getCorrectnessStateForAnswer("", choices));
            return correctnessStateMap;
        }

        /**
         * Viewing allows versions up to 1, while editing allows only versions up to 0, so version
         * 1 can be viewed but not edited.
         */
        public static Boolean viewingSupportedStatic(int version) {
            return version <= 1;
        }

        public static Boolean editingSupportedStatic(int version) {
            return version <= 0;
        }
    }

    default CharSequence getText() {
        return getBody();
    }

    default CharSequence body() {
        return getBody();
    }

    default java.util.List<app.client.core.data.model.question.Choice> getChoiceList() {
        // Each call copies the choices into a new list, so changes to the returned list leave the
        // question's choices as they are.
        return new java.util.ArrayList<app.client.core.data.model.question.Choice>(getChoices());
    }
}
