package com.ralvibex.client.android;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.ralvibex.client.android.fragments.ClearResponsesDialogFragment;
import com.ralvibex.client.android.fragments.UpdateToViewQuestionDialogFragment;
import com.ralvibex.client.android.graph.GraphView;
import com.ralvibex.client.android.graph.NameGridAdapter;
import com.ralvibex.client.android.graph.NameGridView;
import com.ralvibex.client.android.graph.PollNameGridAdapter;
import com.ralvibex.client.android.models.realm.RealmPoll;
import com.ralvibex.client.android.models.ui.Choiceable;
import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Questionable;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.net.ControlManager;
import com.ralvibex.client.android.utils.ColorUtils;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.views.ControlStatusView;
import com.ralvibex.client.android.views.ControlStatusViewListener;

import io.realm.RealmChangeListener;

import java.util.Date;
import java.util.Iterator;

/**
 * Report of one poll: its question and choices, a bar graph of the answers, the names grid and the
 * live view status. From here the poll is scanned, cleared, archived or deleted, and its question
 * edited.
 */
public class PollActivity extends LifecycleActivity implements ControlStatusViewListener,
        ClearResponsesDialogFragment.ClearResponsesDialogListener,
        UpdateToViewQuestionDialogFragment.UpdateToViewQuestionDialogListener {
    private static final String TAG = "PollActivity";

    //unique identifier of the poll shown, passed in via the previous activity's intent
    private String pollId;
    private Poll poll;

    //various views
    private ControlStatusView controlStatusView;
    private TextView percentCorrectView;
    private TextView totalCountView;
    private View editQuestionButton;
    private TextView fullQuestionTextView;
    private TextView[] choiceTitleViews;
    private TextView[] choiceBodyViews;
    private GraphView graphView;
    private NameGridView nameGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the poll id is read; the section comes from the poll, since not every caller sends
        // section_id_key. Without intent extras, the id comes from onSaveInstanceState.
        pollId = (getIntent().getExtras() == null) ?
                savedInstanceState.getString("poll_id_key") :
                getIntent().getExtras().getString("poll_id_key");

        poll = (Poll) SyncableWrapper.buildForUuid(RealmPoll.class, pollId, realm);
        poll.sync(getApplicationContext());

        setContentView(R.layout.activity_poll);

        controlStatusView = (ControlStatusView) findViewById(R.id.poll_control_status_view);
        controlStatusView.setControlStatusViewListener(this);

        percentCorrectView = (TextView) findViewById(R.id.poll_percent_correct);
        totalCountView = (TextView) findViewById(R.id.poll_total_count);

        editQuestionButton = findViewById(R.id.poll_edit_question_image_button);
        editQuestionButton.setOnClickListener(editQuestionOnClickListener);

        fullQuestionTextView = (TextView) findViewById(R.id.poll_full_question_text_view);
        choiceTitleViews = new TextView[] {
                (TextView) findViewById(R.id.poll_first_choice_title_text_view),
                (TextView) findViewById(R.id.poll_second_choice_title_text_view),
                (TextView) findViewById(R.id.poll_third_choice_title_text_view),
                (TextView) findViewById(R.id.poll_forth_choice_title_text_view) };
        choiceBodyViews = new TextView[] {
                (TextView) findViewById(R.id.poll_first_choice_body_text_view),
                (TextView) findViewById(R.id.poll_second_choice_body_text_view),
                (TextView) findViewById(R.id.poll_third_choice_body_text_view),
                (TextView) findViewById(R.id.poll_forth_choice_body_text_view) };

        graphView = (GraphView) findViewById(R.id.poll_graph_view);

        nameGridView = (NameGridView) findViewById(R.id.poll_grid_view);
        NameGridAdapter nameGridAdapter = new PollNameGridAdapter(getApplicationContext(), R.layout.poll_name_grid_item, "-", realm);
        nameGridView.setAdapter(nameGridAdapter);
        // Grid entries sync only if not synced in the last 10 seconds.
        nameGridAdapter.updateSyncIfNotSyncedSince(new Date().getTime() - (10 * 1000));

        // Any change in the realm redraws the question, graph, name grid and totals.
        realmListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                updateViews();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Like the scan screen, every resume sends this poll to the live view. The status view
        // shows the new status at once, before its broadcast arrives.
        requestUpdateControl();
        controlStatusView.forceViewToStatus(ControlManager.sharedInstance(getApplicationContext()).currentStatus());
        // Also redraws what the edit and scan screens changed while this one was paused.
        updateViews();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("poll_id_key", pollId);

        super.onSaveInstanceState(savedInstanceState);
    }

    private void updateViews() {
        Questionable question = poll.getSnapshottedOrReferencedQuestion();

        // The edit button shows when the question can be edited here, or when this version cannot
        // even show it, in which case the button offers an update instead.
        editQuestionButton.setVisibility((!question.viewingSupported() || (question.editingSupported() && !question.isReadOnly())) ? View.VISIBLE : View.GONE);

        //question and choices; rows past the last choice are hidden
        fullQuestionTextView.setText(question.getBody());
        Iterator<? extends Choiceable> choices = question.getChoices().iterator();
        for (int i = 0; i < choiceTitleViews.length; i++) {
            if (choices.hasNext()) {
                Choiceable choice = choices.next();
                choiceTitleViews[i].setText(choice.getAnswer());
                choiceTitleViews[i].setTextColor(ColorUtils.sharedInstance(getApplicationContext()).getColorForUseAndState(ColorUtils.ColorUse.TEXT, question.getCorrectnessStateForAnswer(choice.getAnswer())));
                choiceBodyViews[i].setText(choice.getBody());
                choiceTitleViews[i].setVisibility(View.VISIBLE);
                choiceBodyViews[i].setVisibility(View.VISIBLE);
            } else {
                choiceTitleViews[i].setVisibility(View.GONE);
                choiceBodyViews[i].setVisibility(View.GONE);
            }
        }

        //graph
        graphView.setPoll(poll);

        //name grid
        nameGridView.setPoll(poll);

        //percent correct, hidden with no responses or when no choice is correct (-1)
        double percentCorrect = poll.calculatePercentCorrect();
        percentCorrectView.setVisibility((poll.getResponseCount() == 0 || percentCorrect == -1) ? View.INVISIBLE : View.VISIBLE);
        percentCorrectView.setText(Math.round(percentCorrect) + "% correct");
        percentCorrectView.setTextColor(ColorUtils.colorForPercentage(percentCorrect));

        //total, with the response count highlighted
        ColorUtils.fillTotalTextView(totalCountView, poll.getResponseCount(), poll.getSection().getFilteredStudents(realm).size(), true, getResources().getColor(android.R.color.primary_text_light));
    }

    View.OnClickListener editQuestionOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!poll.getSnapshottedOrReferencedQuestion().viewingSupported()) {
                UpdateToViewQuestionDialogFragment dialog = new UpdateToViewQuestionDialogFragment();
                dialog.setListener(PollActivity.this);
                dialog.show(getFragmentManager(), "UpdateToViewQuestionDialogFragment");
            } else {
                final Intent intent = new Intent(PollActivity.this, EditQuestionActivity.class);
                intent.putExtra("question_id_key", poll.getQuestion().getUuid());
                startActivity(intent);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.poll, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean returnValue;
        int id = item.getItemId();

        if (id == R.id.action_camera) {
            final Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra("poll_id_key", poll.getUuid());
            startActivity(intent);
            returnValue = true;
        } else if (id == R.id.clear_poll_responses) {
            ClearResponsesDialogFragment dialog = new ClearResponsesDialogFragment();
            dialog.show(getFragmentManager(), "ClearResponsesDialogFragment");
            returnValue = true;
        } else if (id == R.id.archive_poll) {
            // Archived polls leave the lists, so the screen closes once the change is synced.
            poll.archiveInTransaction(realm);
            poll.sync(getApplicationContext());
            finish();
            returnValue = true;
        } else if (id == R.id.delete_poll) {
            showDeletePollDialog();
            returnValue = true;
        } else {
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    private void showDeletePollDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.delete_question_dialog_title)
                .setMessage(R.string.delete_question_dialog_message)
                .setPositiveButton(R.string.poll_activity_delete_poll_menu_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Marked deleted, then synced so the server deletes it too.
                        poll.markDeletedInTransaction(realm);
                        poll.sync(getApplicationContext());
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void requestUpdateControl() {
        ControlManager.sharedInstance(getApplicationContext()).performUpdateControl(getApplicationContext(), poll.getMongoId());
    }

    @Override
    public void onClearResponsesClick(DialogFragment dialog) {
        poll.clearResponsesInTransaction(realm);
        poll.sync(getApplicationContext());

        updateViews();
    }

    @Override
    public void onUpdateClick(DialogFragment dialog) {
        // Opens this app's store page, where the newer version can be installed.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }

    @Override
    public void onCancelClick(DialogFragment dialog) {
    }
}
