/*
 * Lets the user browse the question library by folder and pick a question, returning its id to the
 * caller with result code 119. Each onResume checks authorization, builds the user, makes a new
 * adapter for the current folder and starts syncs; refresh resyncs the same scope. Folder clicks
 * reported by the adapter change the current folder and title, and planning a question finishes
 * the screen. The realm change listener reloads the adapter and empty view.
 */
package com.ralvibex.client.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.SearchView;

import com.ralvibex.client.android.models.realm.RealmUser;
import com.ralvibex.client.android.models.ui.Folder;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.ui.User;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.views.ProgressSpinnerView;

import io.realm.RealmChangeListener;

import java.util.Date;

public class QuestionPickerActivity extends LifecycleActivity implements QuestionPickerListAdapter.PlanningListener,
        QuestionPickerListAdapter.FolderClickListener {

	private static final String TAG = QuestionPickerActivity.class.getSimpleName();
	private ListView listView;
	private ProgressSpinnerView spinnerView;

	private User user;
	private QuestionPickerListAdapter questionsAdapter;

    private MenuItem searchItem;
    private SearchView searchView;

    /**
     * Folder being browsed; null means the top level, and both syncResources and the adapter read
     * it.
     */
    private Folder folder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NetUtils.sharedInstance(getApplicationContext()); //initialize
		getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_question_picker);
		setTitle("Library");

		listView = (ListView) findViewById(R.id.question_picker_list_view);
		spinnerView = (ProgressSpinnerView) findViewById(R.id.question_picker_progess_spinner);

        // Assigned to the inherited listener field; each reported change goes to reloadData, which
        // needs the questionsAdapter built in onResume.
        realmListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                reloadData();
            }
        };
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the polls list menu, so the same search and refresh items exist here.
        getMenuInflater().inflate(R.menu.activity_polls_list, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String searchText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String searchText) {
                questionsAdapter.filterBySearchText(searchText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean returnValue;

        // Refresh clears the inherited blockNetworkError flag and shows the spinner before syncing
        // the current scope.
        if (item.getItemId() == R.id.action_refresh) {
            blockNetworkError = false;

            spinnerView.show(true, listView);
            syncResources();
            returnValue = true;
        }else{
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

	@Override
	public void onResume() {
		super.onResume();

		spinnerView.show(false, listView);
        // searchItem is null before the menu exists; after that, the search is collapsed and
        // cleared.
        if (searchItem != null) { searchItem.collapseActionView(); searchView.setQuery("", false); }

        // Unauthorized users are sent to the account screen and nothing below runs, so user and
        // the adapter stay as they were.
        if (!NetUtils.sharedInstance(getApplicationContext()).isAuthorized()) {
            AccountActivity.startAccountActivity(QuestionPickerActivity.this);
        } else {
            user = (User) SyncableWrapper.buildForMongoId(RealmUser.class, NetUtils.sharedInstance(getApplicationContext()).getUserMongoId(), realm);

            // The spinner is shown only when no top-level folders or questions are stored, e.g. 0
            // folders plus 0 questions.
            if (user.getDisplayableTopLevelFolders(realm).size() + user.getDisplayableTopLevelQuestions(realm).size() == 0) {
                spinnerView.show(true, listView);
            } else {
                blockNetworkError = true;
            }

            // A new adapter is built on each resume with the folder last browsed, so returning to
            // this screen keeps the current folder.
            questionsAdapter = new QuestionPickerListAdapter(user, folder, getApplicationContext()	, realm);
            questionsAdapter.setAbsListView(listView);
            questionsAdapter.setPlanningListener(this);
            questionsAdapter.setFolderClickListener(this);
            listView.setAdapter(questionsAdapter);
            syncResources();
            displayNoItemsViewIfNoItems();
        }

	}

    private void syncResources() {
        // Rows drawn from now on sync items not synced in the last 10 seconds; the null check
        // covers a call made before the adapter exists.
        if (questionsAdapter != null) {questionsAdapter.updateSyncIfNotSyncedSince(new Date().getTime() - 10000);}

        // At the top level the user's top folders and questions sync; inside a folder, the folder
        // itself, its questions and its subfolders sync.
        if (folder == null){
            user.syncTopLevelFolders(getApplicationContext());
            user.syncTopLevelQuestions(getApplicationContext());
        }else{
            folder.sync(getApplicationContext());
            folder.syncQuestions(getApplicationContext());
            folder.syncFolders(getApplicationContext());
        }

    }

    private void displayNoItemsViewIfNoItems() {
        // The list and the empty layout are swapped based on the adapter's filtered count.
        if(questionsAdapter.getCount() > 0){
            findViewById(R.id.question_picker_empty_layout).setVisibility(View.GONE);
            findViewById(R.id.question_picker_list_view).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.question_picker_empty_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.question_picker_list_view).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

	/**
	 * Each reload also hides the spinner that onResume or refresh may have shown.
	 */
	void reloadData() {
		questionsAdapter.reloadData();
        spinnerView.show(false, listView);
        displayNoItemsViewIfNoItems();
    }

	private void finishWithQuestionId(String questionId) {
		Intent resultIntent = new Intent();
		resultIntent.putExtra("question_id_key", questionId);
		// 119 is the result code PollsListActivity checks before reading question_id_key.
		setResult(119, resultIntent);
		super.finish();
	}

    @Override
    public void plannedPollForQuestion(Question question) {
        // Marks the question as last used before returning its uuid.
        question.updateLastUsedInTransaction(realm);
        finishWithQuestionId(question.getUuid());
    }

    @Override
    public void clickedFolder(Folder folder) {
        // Stored first so the next syncResources targets the new folder; this method itself starts
        // no sync.
        this.folder = folder;
        if(folder != null){
            folder.updateLastUsedInTransaction(realm);
            questionsAdapter.isMobileUploads = false;
            setTitle(folder.getName());
            questionsAdapter.setFolder(folder);
        }else{
            // A null folder stands for the mobile uploads view, which is flagged on the adapter
            // and used as the title.
            questionsAdapter.isMobileUploads = true;
            setTitle("Mobile Uploads");
            questionsAdapter.setFolder(null);
        }

        displayNoItemsViewIfNoItems();
    }
}
