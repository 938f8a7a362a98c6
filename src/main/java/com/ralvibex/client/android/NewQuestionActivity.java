/*
 * Creates a new question for a given user on top of the shared editor, starting with all four
 * answer rows active. When the user is done, it stores the label and choices, syncs the question,
 * logs analytics events, and returns the question's id to the caller.
 */
package com.ralvibex.client.android;

import android.os.Bundle;

import com.amplitude.api.Amplitude;
import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.ui.User;
import com.ralvibex.client.android.models.wrappers.QuestionWrapper;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class NewQuestionActivity extends ManageQuestionActivity {

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Pass in user id
        String userId = null;
        // The user id comes from the launch extras and falls back to the saved state bundle only
        // when there are no extras.
        if (getIntent().getExtras() != null)
            userId = getIntent().getExtras().getString("user_id_key");
        else
            userId = savedInstanceState.getString("user_id_key");

        user = (User) SyncableWrapper.buildForUuid(RealmUser.class, userId, realm);

        // Runs after super.onCreate because questionLabelEdit is assigned in the base setupView.
        setupNewQuestion();
    }

    private void setupNewQuestion() {
        // Select any existing question label text
        questionLabelEdit.selectAll();

        // Now set to 4 answers
        advancedOptionsCount = 4;
    }

    protected void onDone() {
        // An empty label only shows the dialog and leaves the activity open; nothing is created or
        // saved.
        if (questionLabelEdit.getText().toString().isEmpty()) {
            EmptyLabelDialogFragment dialogFragment = new EmptyLabelDialogFragment();
            dialogFragment.show(getFragmentManager(), "emptyLabel");
        } else {
            super.onDone();

            Question question = QuestionWrapper.createNewInTransaction(user, realm);
            // The question is created and then filled in separate realm transactions, using
            // choices built from the current toggle and row state, and only after that synced.
            question.updateBodyAndChoicesInTransaction(createChoicesArray(), questionLabelEdit.getText().toString(), realm);

            question.sync(getApplicationContext());

            Amplitude.getInstance().logEvent("Created Question");

            JSONObject pollPropertiesAmplitude = new JSONObject();
            try {
                pollPropertiesAmplitude.put("via", "Create Question");
            } catch (JSONException e) {
            }
            Amplitude.getInstance().logEvent("Created Poll", pollPropertiesAmplitude);

            // Finish activity with new question id
            finishWithQuestionId(question.getUuid());
        }
    }
}
