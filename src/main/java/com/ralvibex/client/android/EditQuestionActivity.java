/*
 * Reuses the question editor form from its parent class to change an existing question. On create
 * it loads the question whose uuid arrives under the "question_id_key" extra, using the parent's
 * realm, and fills the form from it. Filling sets the label, marks the correct answers, copies
 * custom choice text and trims the visible answer rows to the number of stored choices. On done it
 * checks the label, writes the body and choices in one transaction, starts a sync and finishes
 * with the question's uuid.
 */
package com.ralvibex.client.android;

import android.os.Bundle;

import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.ui.Choiceable;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;

import java.util.Collection;

public class EditQuestionActivity extends ManageQuestionActivity {

    // region Fields

    private Question question;

    // endregion

    // region Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getExtras() != null) {
            question = (Question) SyncableWrapper.buildForUuid(RealmQuestion.class, getIntent().getExtras().getString(
                    "question_id_key"), realm);
        }
        // This runs after super.onCreate, so the parent's views and maps that it fills already
        // exist.
        setupExisitingQuestion();
    }

    private void setupExisitingQuestion() {
        questionLabelEdit.setText(question.getBody());
        advancedOptionsCount = question.getChoices().size();
        Collection<? extends Choiceable> choices = question.getChoices();
        Boolean showAdvanced = false;
        for (Choiceable choice : choices) {
            // Toggle buttons and edit texts are looked up by the choice's answer letter, so every
            // stored answer must match a key in those maps.
            toggleButtons.get(choice.getAnswer()).setChecked(choice.isCorrect());
            if ((choice.getBody() != null) && !choice.getBody().equals("")) {
                advanceBodyEditTexts.get(choice.getAnswer()).setText(choice.getBody());
                // The advanced switch turns on only when some choice has text other than its own
                // letter, ignoring case. An answer "A" with text "a" keeps it off, while text
                // "Paris" turns it on.
                if (!choice.getAnswer().equalsIgnoreCase(choice.getBody())) {
                    showAdvanced = true;
                }
            }
        }
        showAdvancedSwitch.setChecked(showAdvanced);
        // One choice hides rows two to four and all three delete buttons and disables B to D. Two
        // choices hide rows three and four. Three choices hide only row four. Four or more leave
        // the form as it is.
        switch (choices.size()) {
            case 1:
                hideView(findViewById(R.id.second_answer_layout), 0);
                hideView(findViewById(R.id.third_answer_layout), 0);
                hideView(findViewById(R.id.forth_answer_layout), 0);
                hideView(findViewById(R.id.third_answer_delete_button), 0);
                hideView(findViewById(R.id.second_answer_delete_button), 0);
                hideView(findViewById(R.id.first_answer_delete_button), 0);
                showView(addOptionButton, 0);
                toggleButtons.get("B").setEnabled(false);
                toggleButtons.get("C").setEnabled(false);
                toggleButtons.get("D").setEnabled(false);
                break;
            case 2:
                hideView(findViewById(R.id.third_answer_layout), 0);
                hideView(findViewById(R.id.forth_answer_layout), 0);
                hideView(findViewById(R.id.second_answer_delete_button), 0);
                hideView(findViewById(R.id.first_answer_delete_button), 0);
                showView(addOptionButton, 0);
                toggleButtons.get("C").setEnabled(false);
                toggleButtons.get("D").setEnabled(false);
                break;
            case 3:
                toggleButtons.get("D").setEnabled(false);
                hideView(findViewById(R.id.forth_answer_layout), 0);
                showView(addOptionButton, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDone() {
        // An empty label blocks saving and shows a dialog, leaving the stored question unchanged.
        if (questionLabelEdit.getText().toString().isEmpty()) {
            new EmptyLabelDialogFragment().show(getFragmentManager(), "emptyLabel");
        } else {
            // The body and choices are written before sync is called, and the result carries the
            // uuid so the caller can locate the edited question.
            question.updateBodyAndChoicesInTransaction(createChoicesArray(), questionLabelEdit.getText().toString(), realm);
            question.sync(getApplicationContext());
            finishWithQuestionId(question.getUuid());
        }
    }

    // endregion

}
