/*
 * Shows the contents of one folder, or of a user's top level when no folder is set, as an
 * expandable list built from Realm queries: folder rows first, then at the top level a Mobile
 * Uploads row, then question rows. reloadData rebuilds both sets of results from the current
 * folder, mobile-uploads mode and search text, and every setter that changes the folder or search
 * text calls it. Title views show folder names or question bodies, and a question row expands into
 * its choices colored by correctness plus a plan button. Clicks are routed through weak maps from
 * views to the models they show, then passed to the registered listeners.
 */
package com.ralvibex.client.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.nhaarman.listviewanimations.itemmanipulation.ExpandableListItemAdapter;
import com.ralvibex.client.android.models.realm.RealmFolder;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.ui.Choiceable;
import com.ralvibex.client.android.models.ui.Folder;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.ui.User;
import com.ralvibex.client.android.models.wrappers.FolderWrapper;
import com.ralvibex.client.android.models.wrappers.QuestionWrapper;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Collection;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionPickerListAdapter extends ExpandableListItemAdapter<Object> {
    /**
     * Receives the question whose plan button was tapped; it is only called when a listener has
     * been set.
     */
    public interface PlanningListener {
        void plannedPollForQuestion(Question question);
    }

    /**
     * Receives the tapped folder, or null when the tapped row is the Mobile Uploads entry.
     */
    public interface FolderClickListener {
        void clickedFolder(Folder folder);
    }

    /**
     * Kinds of row that getRowType derives from a list position.
     */
    private enum RowType { FOLDER, MOBILE_UPLOADS_FOLDER, QUESTION }

    private LayoutInflater layoutInflater;

    /**
     * Current query results; each reloadData replaces them whole, and getItem reads them by
     * position.
     */
    private RealmResults<RealmFolder> folders;
    private RealmResults<RealmQuestion> questions;

    private User user;
    private Folder folder;
    /**
     * reloadData reads this when it builds the queries, and getRowType and getNonQuestionCount
     * read it on every lookup, so set it before calling reloadData so that both see the same mode.
     */
    public boolean isMobileUploads = false;

    private Realm realm;

    /**
     * A single click listener serves every plan button, so this map is how it finds the question
     * behind the clicked button. Its keys are weak, so row views the list discards leave it.
     */
    private WeakHashMap<View, Question> planItHashMap = new WeakHashMap<View, Question>();
    private PlanningListener planningListener;

    /**
     * Maps each folder title row to the folder it shows, with null standing for the Mobile Uploads
     * row; its keys are weak, as in planItHashMap.
     */
    private WeakHashMap<View, Folder> folderClickHashMap = new WeakHashMap<View, Folder>();
    private FolderClickListener folderClickListener;

    private String searchText;

    /**
     * Cutoff time passed to each row's syncIfNotSyncedSince; it stays zero until
     * updateSyncIfNotSyncedSince sets it.
     */
    private long syncIfNotSyncedSince = 0L;

    /**
     * The initial results are built here, so the user and realm must be usable at construction; a
     * null folder selects the user's top level.
     */
    public QuestionPickerListAdapter(User u, Folder f, Context applicationContext, Realm r) {
        super(applicationContext);
        layoutInflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        user = u;
        realm = r;
        folder = f;
        reloadData();
    }

    public void setPlanningListener(PlanningListener l) { planningListener = l; }

    public void setFolderClickListener(FolderClickListener l) { folderClickListener = l; }

    public void setFolder(Folder f) {
        folder = f;

        // This causes the new set of questions & folders to be reloaded and the view to be updated.
        reloadData();
    }

    public void updateSyncIfNotSyncedSince(long date) { syncIfNotSyncedSince = date; }

    public void filterBySearchText(String t) {
        searchText = t;

        reloadData();
    }

    /**
     * Picks the base results, then narrows them in steps, each step a new query over the previous
     * results: first by mobile-uploads mode, then by search text. It ends with
     * notifyDataSetChanged so the list redraws with the new counts.
     */
    public void reloadData() {
        if (folder == null) {
            questions = user.getDisplayableTopLevelQuestions(realm);
            folders = user.getDisplayableTopLevelFolders(realm);
        }
        else {
            questions = folder.getDisplayableQuestions(realm);
            folders = folder.getDisplayableFolders(realm);
        }

        // In mobile-uploads mode only questions created on mobile remain; outside that mode those
        // questions are dropped.
        if (isMobileUploads) {
            questions = questions.where()
                    .equalTo("createdOnMobile", true)
                    .findAll();

            // Requiring parent to be both null and not null matches no folder, so the
            // mobile-uploads view lists questions only.
            folders = folders.where()
                    .isNull("parent")
                    .isNotNull("parent")
                    .findAll();
        }
        else {
            questions = questions.where()
                .notEqualTo("createdOnMobile", true)
                .findAll();
        }

        // A null or empty search text leaves the results unfiltered; otherwise question bodies and
        // folder names are matched as case-insensitive substrings.
        if (searchText != null && !searchText.isEmpty()) {
            questions = questions.where()
                    .contains("body", searchText, false)
                    .findAll();

            folders = folders.where()
                    .contains("name", searchText, false)
                    .findAll();
        }

        this.notifyDataSetChanged();
    }

    /**
     * The Mobile Uploads row exists only at the top level and outside mobile-uploads mode; for
     * example, 3 folders give 4 non-question rows at the top level and 3 inside a folder.
     */
    private int getNonQuestionCount() {
        int folderCount = folders.size();
        int mobileUploadsFolderCount = (folder == null && !isMobileUploads) ? 1 : 0;
        return folderCount + mobileUploadsFolderCount;
    }

    @Override
    public int getCount() {
        return getNonQuestionCount() + questions.size();
    }

    /**
     * Positions run folders, then the optional Mobile Uploads row, then questions; with 3 folders
     * at the top level, positions 0 to 2 are folders, 3 is Mobile Uploads and 4 onward are
     * questions.
     */
    private RowType getRowType(int position) {
        if (position < folders.size()) {
            return RowType.FOLDER;
        } else if (position == folders.size() && folder == null && !isMobileUploads) {
            return RowType.MOBILE_UPLOADS_FOLDER;
        } else {
            return RowType.QUESTION;
        }
    }

    @Override
    public Object getItem(int position) {
        RowType rowType = getRowType(position);
        // The Mobile Uploads row has no backing object and yields null; question indexes are
        // shifted by the non-question rows, so position 4 in the example above is question 0.
        return rowType == RowType.FOLDER ? folders.get(position) :
                    (rowType == RowType.MOBILE_UPLOADS_FOLDER ? null :
                        questions.get(position - getNonQuestionCount()));
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever reloadData alters the rows.
        return position;
    }

    @Override
    public View getContentView(int position, View convertView, ViewGroup parent) {
        RowType rowType = getRowType(position);

        View rowView;
        // Folder rows have nothing to expand, so their content is an empty view.
        if (rowType == RowType.FOLDER || rowType == RowType.MOBILE_UPLOADS_FOLDER) {
            rowView = new View(layoutInflater.getContext());
        } else {
            rowView = layoutInflater.inflate(R.layout.question_list_item_child, parent, false);

            Question question = QuestionWrapper.wrapQuestion.apply((RealmQuestion) getItem(position));

            Boolean hasNoCorrectChoice = question.noCorrectChoice();
            Collection<? extends Choiceable> choices = question.getChoices();

            int i = 0;
            // The first four choices fill slots A to D in iteration order; a fifth or later choice
            // matches no case and is not shown.
            for (Choiceable choice : choices) {
                switch (i) {
                    case 0:
                        setViewWithChoice(choice, hasNoCorrectChoice,
                                (TextView) rowView.findViewById(R.id.question_list_a_body_text_view),
                                rowView.findViewById(R.id.question_list_item_a_layout));
                        break;
                    case 1:
                        setViewWithChoice(choice, hasNoCorrectChoice,
                                (TextView) rowView.findViewById(R.id.question_list_b_body_text_view),
                                rowView.findViewById(R.id.question_list_item_b_layout));
                        break;
                    case 2:
                        setViewWithChoice(choice,  hasNoCorrectChoice,
                                (TextView) rowView.findViewById(R.id.question_list_c_body_text_view),
                                rowView.findViewById(R.id.question_list_item_c_layout));
                        break;
                    case 3:
                        setViewWithChoice(choice, hasNoCorrectChoice,
                                (TextView) rowView.findViewById(R.id.question_list_d_body_text_view),
                                rowView.findViewById(R.id.question_list_item_d_layout));
                        break;
                }
                i = i + 1;
            }

            // A question with two choices hides the combined C and D block, and one with three
            // hides only D; with four choices every slot stays visible.
            switch (choices.size()) {
                case 2:
                    setViewAsDisabledChoice(rowView.findViewById(R.id.question_list_item_c_d_layout));
                    break;
                case 3:
                    setViewAsDisabledChoice(rowView.findViewById(R.id.question_list_item_d_layout));
                    break;
            }

            // Logs a Created Poll analytics event, then hands over the question mapped to the
            // clicked button; nothing happens when no planning listener is set.
            View.OnClickListener planItListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (planningListener != null) {
                        JSONObject eventProperties = new JSONObject();
                        try {
                            eventProperties.put("via", "Add to Queue");
                        } catch (JSONException e) {
                        }
                        Amplitude.getInstance().logEvent("Created Poll", eventProperties);

                        planningListener.plannedPollForQuestion(planItHashMap.get(v));
                    }
                }
            };

            rowView.findViewById(R.id.question_list_plan_button).setOnClickListener(planItListener);
            // The key is the same button view that onClick receives, which is how the shared
            // listener finds this row's question.
            planItHashMap.put(rowView.findViewById(R.id.question_list_plan_button), question);
        }

        return rowView;
    }

    /**
     * Neutral blue marks every choice when the question has no correct choice; otherwise the
     * correct choice is green and the others red.
     */
    private void setViewWithChoice(Choiceable choice, Boolean hasNoCorrectChoice, TextView textView,
                                   View layout) {
        textView.setText(choice.getBody());

        if (hasNoCorrectChoice) {
            layout.setBackgroundColor(layout.getContext().getResources().getColor(R.color.NeutralBlue));
        } else if (choice.isCorrect()) {
            layout.setBackgroundColor(layout.getContext().getResources().getColor(R.color.CorrectGreen));
        } else {
            layout.setBackgroundColor(layout.getContext().getResources().getColor(R.color.WrongRed));
        }
    }

    /**
     * GONE makes the layout take no space in the row, not just turn invisible.
     */
    private void setViewAsDisabledChoice(View layout) {
        layout.setVisibility(View.GONE);
    }

    /**
     * Folder rows sync their folder against the cutoff, show its name and map the row to it for
     * clicks, and the Mobile Uploads row maps to null. Question rows sync the question and show
     * its placeheld body.
     */
    @Override
    public View getTitleView(int position, View convertView, ViewGroup parent) {
        RowType rowType = getRowType(position);

        View rowView;
        if (rowType == RowType.FOLDER || rowType == RowType.MOBILE_UPLOADS_FOLDER) {
            rowView = layoutInflater.inflate(R.layout.folder_list_item, parent, false);

            if (rowType == RowType.FOLDER) {
                Folder folder = FolderWrapper.wrapFolder.apply((RealmFolder) getItem(position));
                folder.syncIfNotSyncedSince(syncIfNotSyncedSince, layoutInflater.getContext());

                TextView labelTextView = (TextView) rowView.findViewById(R.id.folder_list_item_label_text_view);
                labelTextView.setText(folder.getName());

                folderClickHashMap.put(rowView, FolderWrapper.wrapFolder.apply((RealmFolder) getItem(position)));
            }
            else { // RowType.MOBILE_UPLOADS_FOLDER
                TextView labelTextView = (TextView) rowView.findViewById(R.id.folder_list_item_label_text_view);
                labelTextView.setText("Mobile Uploads");

                // The null value is what folderClickListener receives for this row, and it marks
                // the row as Mobile Uploads.
                folderClickHashMap.put(rowView, null);
            }

            // A new listener is made for each row, but it still reads the folder from
            // folderClickHashMap using the clicked row view.
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (folderClickListener != null) {
                        folderClickListener.clickedFolder(folderClickHashMap.get(v));
                    }
                }
            };

            rowView.setOnClickListener(listener);
        } else {
            rowView = layoutInflater.inflate(R.layout.question_list_item, parent, false);

            Question question = QuestionWrapper.wrapQuestion.apply((RealmQuestion) getItem(position));
            question.syncIfNotSyncedSince(syncIfNotSyncedSince, layoutInflater.getContext());

            TextView labelTextView = (TextView) rowView.findViewById(R.id.question_list_item_label_text_view);
            labelTextView.setText(question.getPlaceheldBody());
        }

        return rowView;
    }
}
