/*
 * Provides the shared editor screen for a multiple-choice question: a label field, four answer
 * toggles keyed A to D, and an optional advanced panel with up to four answer text rows.
 * advancedOptionsCount records how many rows are active. The add button and the single delete
 * listener move it up or down one step, fading rows in and out and enabling or disabling the
 * matching toggles. Subclasses set the starting count and override onDone, calling this version to
 * fill correctAnswer. They then build choices with createChoicesArray and return a result through
 * finishWithQuestionId.
 */
package com.ralvibex.client.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ralvibex.client.android.models.ui.Choice;
import com.ralvibex.client.android.models.ui.SimpleChoice;
import com.ralvibex.client.android.utils.LifecycleActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ManageQuestionActivity extends LifecycleActivity {

    /**
     * Number of active answer rows. The add and delete listeners treat it as a 1-to-4 range, and
     * createChoicesArray uses it as the row limit. It starts at 0 here, where neither listener
     * acts, until a subclass sets it.
     */
    protected int advancedOptionsCount;
    protected Button addOptionButton;
    protected Switch showAdvancedSwitch;
    protected EditText questionLabelEdit;
    /**
     * Letters of the checked toggles, rebuilt on each onDone call.
     */
    protected String correctAnswer;
    HashMap<String, EditText> advanceBodyEditTexts;
    HashMap<String, ToggleButton> toggleButtons;
    private LinearLayout advanceOptionsLayout;
    /**
     * One listener shared by all four delete buttons; it ignores which button was pressed and
     * always removes the last active row.
     */
    private View.OnClickListener deleteOptionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupView();
    }

    private void setupView() {
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setContentView(R.layout.activity_manage_question);

        // Both helpers call findViewById, so they must run after setContentView.
        setupDeleteButtonOnClickListeners();
        setupAddOptionButton();

        questionLabelEdit = (EditText) findViewById(R.id.txtLabelQuestion);
        advanceOptionsLayout = (LinearLayout) findViewById(R.id.new_question_advance_answers_layout);
        showAdvancedSwitch = (Switch) findViewById(R.id.new_question_show_advanced_switch);

        questionLabelEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Either the custom IME action or IME_NULL, which is sent for the Enter key,
                // submits the question; returning true consumes the event.
                if (actionId == R.id.ime_action_new_question
                        || actionId == EditorInfo.IME_NULL) {
                    onDone();
                    handled = true;
                }
                return handled;
            }
        });

        // Set up toggle buttons
        toggleButtons = new HashMap<String, ToggleButton>();
        // The letter keys must match the entries of Choice.ANSWERS, because onDone and
        // createChoicesArray look toggles up by those entries and get would return null for any
        // other key.
        toggleButtons.put("A", (ToggleButton) findViewById(R.id.toggleButtonA));
        toggleButtons.put("B", (ToggleButton) findViewById(R.id.toggleButtonB));
        toggleButtons.put("C", (ToggleButton) findViewById(R.id.toggleButtonC));
        toggleButtons.put("D", (ToggleButton) findViewById(R.id.toggleButtonD));

        // Set up edit text
        advanceBodyEditTexts = new HashMap<String, EditText>();
        advanceBodyEditTexts.put("A", (EditText) findViewById(R.id.first_answer_edit_text));
        advanceBodyEditTexts.put("B", (EditText) findViewById(R.id.second_answer_edit_text));
        advanceBodyEditTexts.put("C", (EditText) findViewById(R.id.third_answer_edit_text));
        advanceBodyEditTexts.put("D", (EditText) findViewById(R.id.forth_answer_edit_text));

        showAdvancedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    showView(advanceOptionsLayout, 500);
                    // Hide keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(questionLabelEdit.getWindowToken(), 0); // hide the Keyboard
                } else
                    hideView(advanceOptionsLayout, 500);
            }
        });
    }

    private void setupAddOptionButton() {
        addOptionButton = (Button) findViewById(R.id.new_question_add_answer_option_button);

        addOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click adds one row. From count 1 it reveals row two and enables toggle B.
                // From 2 it reveals row three, enables C and shows the first two delete buttons.
                // From 3 it reveals row four, enables D and fades out the add button, since there
                // is no fifth row. At 0 or 4 no case matches and the click does nothing. Example:
                // count 2 becomes 3 with the third row visible.
                switch (advancedOptionsCount) {
                    case 1:
                        showView(findViewById(R.id.second_answer_layout), 250);
                        showView(findViewById(R.id.first_answer_delete_button), 250);
                        toggleButtons.get("B").setEnabled(true);
                        advancedOptionsCount++;
                        break;
                    case 2:
                        showView(findViewById(R.id.third_answer_layout), 250);
                        showView(findViewById(R.id.first_answer_delete_button), 250);
                        showView(findViewById(R.id.second_answer_delete_button), 250);
                        toggleButtons.get("C").setEnabled(true);
                        advancedOptionsCount++;
                        break;
                    case 3:
                        showView(findViewById(R.id.forth_answer_layout), 250);
                        hideView(addOptionButton, 500);
                        toggleButtons.get("D").setEnabled(true);
                        advancedOptionsCount++;
                        break;
                }
            }
        });
    }

    /**
     * Makes the view visible at its current alpha and fades it to fully opaque; a view already at
     * alpha 1 simply appears.
     */
    protected void showView(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        ObjectAnimator.ofFloat(view, "alpha", 1f).setDuration(duration).start();
    }

    /**
     * Sets the view visible first so the fade-out can be seen even when it was gone. It is marked
     * GONE only when the animation ends, so it then stops taking layout space.
     */
    protected void hideView(final View view, long duration) {
        view.setVisibility(View.VISIBLE);

        Animator.AnimatorListener listener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        };
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f);
        animator.addListener(listener);
        animator.setDuration(duration).start();
    }

    protected void onResume() {
        super.onResume();
        // Reapplies state derived from the fields. With all four rows active the add button is
        // removed, and with the switch off the panel is collapsed. A zero duration applies this
        // without a visible fade.
        if (advancedOptionsCount == 4)
            hideView(addOptionButton, 0);
        if (!showAdvancedSwitch.isChecked())
            hideView(advanceOptionsLayout, 0);
    }

    private void setupDeleteButtonOnClickListeners() {

        // Example: at count 3 a click hides row three, unchecks C, disables C and D, and leaves
        // count 2. At count 2 it also hides the first delete button and leaves one row. At count 1
        // nothing happens, and case 4 brings the add button back. Text typed in a hidden row is
        // not cleared, so it reappears if that row is added again.
        deleteOptionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (advancedOptionsCount) {
                    case 2:
                        advancedOptionsCount--;
                        hideView(findViewById(R.id.first_answer_delete_button), 500);

                        hideView(findViewById(R.id.second_answer_layout), 500);
                        toggleButtons.get("B").setEnabled(false);
                        toggleButtons.get("B").setChecked(false);
                        toggleButtons.get("C").setEnabled(false);
                        toggleButtons.get("D").setEnabled(false);
                        break;
                    case 3:
                        advancedOptionsCount--;
                        hideView(findViewById(R.id.third_answer_layout), 500);
                        toggleButtons.get("C").setEnabled(false);
                        toggleButtons.get("C").setChecked(false);
                        toggleButtons.get("D").setEnabled(false);
                        break;
                    case 4:
                        hideView(findViewById(R.id.forth_answer_layout), 500);
                        toggleButtons.get("D").setEnabled(false);
                        toggleButtons.get("D").setChecked(false);
                        showView(addOptionButton, 500);
                        advancedOptionsCount--;
                        break;
                }
            }
        };

        findViewById(R.id.first_answer_delete_button).setOnClickListener(deleteOptionListener);
        findViewById(R.id.second_answer_delete_button).setOnClickListener(deleteOptionListener);
        findViewById(R.id.third_answer_delete_button).setOnClickListener(deleteOptionListener);
        findViewById(R.id.forth_answer_delete_button).setOnClickListener(deleteOptionListener);
    }

    /**
     * Only delegates to the framework; no editor fields, advancedOptionsCount included, are
     * written to the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_new_question, menu);

        // Returning true displays the menu with its done action.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.action_done:
                onDone();

                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Concatenates the letters of checked toggles in Choice.ANSWERS order. For example, A and C
     * checked gives "AC", and none checked gives an empty string.
     */
    protected void onDone() {
        correctAnswer = "";
        for (String answer : Choice.ANSWERS)
            if (toggleButtons.get(answer).isChecked())
                correctAnswer += answer;
    }

    protected ArrayList<SimpleChoice> createChoicesArray() {
        ArrayList<SimpleChoice> answersList = new ArrayList<SimpleChoice>();

        // With the panel on, one choice is built per active row, carrying its typed text and
        // toggle state; count 2 gives choices for A and B only. With the panel off, four choices
        // get empty bodies and keep only their toggle states, so Choice.ANSWERS needs at least
        // four entries.
        if (showAdvancedSwitch.isChecked()) {
            for (int index = 0; index < advancedOptionsCount; index++) {
                String answerBody = null;
                switch (index) {
                    case 0:
                        answerBody = ((EditText) findViewById(R.id.first_answer_edit_text)).getText().toString();
                        break;
                    case 1:
                        answerBody = ((EditText) findViewById(R.id.second_answer_edit_text)).getText().toString();
                        break;
                    case 2:
                        answerBody = ((EditText) findViewById(R.id.third_answer_edit_text)).getText().toString();
                        break;
                    case 3:
                        answerBody = ((EditText) findViewById(R.id.forth_answer_edit_text)).getText().toString();
                        break;
                }
                if (answerBody == null)
                    answerBody = "";

                answersList.add(new SimpleChoice(answerBody, toggleButtons.get(Choice.ANSWERS[index]).isChecked()));
            }
        } else {
            for (int index = 0; index < 4; index++)
                answersList.add(new SimpleChoice("", toggleButtons.get(Choice.ANSWERS[index]).isChecked()));
        }
        return answersList;
    }

    protected void finishWithQuestionId(String questionId) {
        // Include question id result
        Intent resultIntent = new Intent();
        // The caller receives the new question's id under question_id_key, together with result
        // code 116.
        resultIntent.putExtra("question_id_key", questionId);
        setResult(116, resultIntent);

        super.finish();
    }

    /**
     * Shows a "Question required" alert whose OK button only dismisses it. Being a static nested
     * class lets the framework recreate the fragment on its own.
     */
    public static class EmptyLabelDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Question required")
                    .setMessage("Please enter a question")
                    .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // Create the AlertDialog object and return it
            return builder.create();
        }
    }
}
