/*
 * Shows the polls of one section in a list with queue and history tabs, a search box and two
 * slide-out buttons for adding a question from the library or creating a new one. onCreate
 * resolves the section id, wires views and listeners, builds the adapter and then the tabs, in
 * that order because each later step reads fields the earlier ones set. onResume resets the tab,
 * search and button state and starts syncs. The realm change listener reloads the adapter and
 * empty view. A question id returned from either add flow becomes a new poll that is opened right
 * away.
 */
package com.ralvibex.client.android;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import com.amplitude.api.Amplitude;
import com.nineoldandroids.animation.ObjectAnimator;
import com.ralvibex.client.android.models.realm.RealmQuestion;
import com.ralvibex.client.android.models.realm.RealmSection;
import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.wrappers.PollWrapper;
import com.ralvibex.client.android.models.wrappers.SyncableWrapper;
import com.ralvibex.client.android.net.NetUtils;
import com.ralvibex.client.android.utils.LifecycleActivity;
import com.ralvibex.client.android.utils.Ralvibex;
import com.ralvibex.client.android.views.ProgressSpinnerView;

import io.realm.RealmChangeListener;

import java.util.Date;

public class PollsListActivity extends LifecycleActivity implements ActionBar.TabListener {

    private static final String TAG = PollsListActivity.class.getSimpleName();
    private ListView listView;
    private ProgressSpinnerView spinnerView;

    private String sectionId;
    private Section section;
    private PollsListAdapter pollsAdapter;

    private ImageView showQuestionButtonsButton;
    private Button libraryQuesitonButton;
    private Button createQuestionButton;
    private Boolean isShowingButtons;

    private MenuItem searchItem;
    private SearchView searchView;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        NetUtils.sharedInstance(getApplicationContext()); //initialize
        // The id comes from the launching intent when it has extras; otherwise it comes from the
        // bundle that onSaveInstanceState fills under the same key.
        sectionId = getIntent().getExtras() != null ? getIntent().getExtras().getString("section_id_key") : savedInstanceState.getString("section_id_key");
        getActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_polls_list);

        // Views are looked up first because every setup call below uses these fields;
        // setupListAdapter must come before displayNoItemsViewIfNoItems and setupTabBar, which
        // both read pollsAdapter.
        attachGlobablsToViews();
        setupOnClickListeners();
        // Starts collapsed; onResume and the center button's listener both read this flag.
        isShowingButtons = false;
        setupButtonAnimation();
        setupListAdapter();
        displayNoItemsViewIfNoItems();
        setupTabBar();

        // Assigned to the inherited listener field; each change it reports rebuilds the list,
        // title, spinner and empty view through reloadData.
        realmListener = new RealmChangeListener() {
            @Override
            public void onChange() {
                reloadData();
            }
        };
	}

    private void setupListAdapter() {
        // Wraps the stored section for sectionId, syncs it and marks it as last used before the
        // adapter reads its polls.
        section = (Section) SyncableWrapper.buildForUuid(RealmSection.class, sectionId, realm);
        section.sync(getApplicationContext());
        section.updateLastUsedInTransaction(realm);

        pollsAdapter = new PollsListAdapter(this, section, realm);
        listView.setAdapter(pollsAdapter);
        listView.setOnItemClickListener(onListViewItemClickListener);
        setTitle(section.getName());

        // The constructor already loads once; this call repeats the filter and sort now that the
        // adapter is attached to the list.
        pollsAdapter.reloadData();
    }

    private void attachGlobablsToViews() {
        listView = (ListView) findViewById(R.id.polls_list_list_view);
        spinnerView = (ProgressSpinnerView) findViewById(R.id.polls_list_progess_spinner);
        showQuestionButtonsButton = (ImageView) findViewById(R.id.polls_list_add_poll_center_button);
        createQuestionButton = (Button) findViewById(R.id.polls_list_create_question_button);
        libraryQuesitonButton = (Button) findViewById(R.id.polls_list_library_question_button);
    }

    private void setupOnClickListeners() {
        libraryQuesitonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), QuestionPickerActivity.class);
                // onActivityResult does not check the request codes used here; it branches only on
                // the result code.
                startActivityForResult(newIntent, 117);
            }
        });

        createQuestionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newIntent = new Intent(getApplicationContext(), NewQuestionActivity.class);
                // The new-question screen gets the uuid of the section's user.
                newIntent.putExtra("user_id_key", section.getUser().getUuid());
                startActivityForResult(newIntent, 115);
            }
        });
    }

    private void setupButtonAnimation() {
        // Distance each button slides: the final margin plus one button width, e.g. 16 px + 120 px
        // gives 136 px.
        final float translationValue = getResources().getDimension(R.dimen.poll_list_button_margin_final) + getResources().getDimension(R.dimen.poll_list_add_questions_buttons_width);

        showQuestionButtonsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When open, the icon turns counterclockwise and each button is animated to the
                // opposite sign of the target it gets when opening; ObjectAnimator with one value
                // animates from the current translationX to that target.
                if (isShowingButtons) {
                    final RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.counterclockwise_rotation);
                    showQuestionButtonsButton.startAnimation(rotateAnimation);

                    ObjectAnimator.ofFloat(libraryQuesitonButton, "translationX", translationValue).setDuration(getResources().getInteger(R.integer.animation_duration)).start();
                    ObjectAnimator.ofFloat(createQuestionButton, "translationX", -translationValue).setDuration(getResources().getInteger(R.integer.animation_duration)).start();
                } else {
                    final RotateAnimation rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clockwise_rotation);
                    showQuestionButtonsButton.startAnimation(rotateAnimation);

                    ObjectAnimator.ofFloat(createQuestionButton, "translationX", translationValue).setDuration(getResources().getInteger(R.integer.animation_duration)).start();
                    ObjectAnimator.ofFloat(libraryQuesitonButton, "translationX", -translationValue).setDuration(getResources().getInteger(R.integer.animation_duration)).start();
                }

                // Flipped after the animations start, so the next press takes the other branch.
                isShowingButtons = !isShowingButtons;
            }
        });

    }

    private void setupTabBar() {
		final ActionBar actionBar = getActionBar();
		// Adding tabs can fire onTabSelected, which calls into pollsAdapter, so this runs after
		// setupListAdapter.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		ActionBar.Tab queueTab = actionBar.newTab();
        ActionBar.Tab historyTab = actionBar.newTab();

		queueTab.setTabListener(this);
        historyTab.setTabListener(this);

        queueTab.setText(R.string.poll_activity_queue_tab_text);
        historyTab.setText(R.string.poll_activity_history_tab_text);

		// Queue is added first, so index 0, which onResume selects, is the queue tab.
		actionBar.addTab(queueTab);
        actionBar.addTab(historyTab);
	}

    public void onResume() {
        super.onResume();
        // Hides the spinner until the check below decides whether an empty list warrants showing
        // it.
        spinnerView.show(false, listView);
        getActionBar().setSelectedNavigationItem(0);
        // If the section has no polls, the add buttons are opened by simulating a press, but only
        // while they are closed, since a press while open would close them.
        if (section.getFilteredPolls(realm).size() == 0 && !isShowingButtons) showQuestionButtonsButton.performClick();
        // searchItem is null until the options menu has been built; after that, the search is
        // collapsed and cleared so filtering restarts from an empty query.
        if (searchItem != null) { searchItem.collapseActionView(); searchView.setQuery("", false); }

        section.sync(getApplicationContext());
        section.getUser().syncQuestions(getApplicationContext());
        section.syncPolls(getApplicationContext());
        // Rows drawn from now on ask their poll to sync if it was not synced in the last 10
        // seconds (now minus 10000 ms).
        pollsAdapter.updateSyncIfNotSyncedSince(new Date().getTime() - 10000);

        // The spinner stays up only while there is nothing to show; reloadData hides it when the
        // realm reports a change.
        if (section.getFilteredPolls(realm).size() == 0) {
            spinnerView.show(true, listView);
        } else {
            // Inherited flag; set when cached polls exist and cleared again by a manual refresh.
            blockNetworkError = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Runs on every realm change: the section name may have changed, and the adapter is refiltered
     * before the empty view is recomputed from its count.
     */
    private void reloadData() {
        setTitle(section.getName());
        pollsAdapter.reloadData();
        spinnerView.show(false, listView);
        displayNoItemsViewIfNoItems();
    }

    private void displayNoItemsViewIfNoItems() {
        // Chooses between the empty layout and the list layout from the adapter's filtered count,
        // so a search or tab with no matches also shows the empty layout.
        if (pollsAdapter.getCount() > 0) {
            findViewById(R.id.polls_list_empty_layout).setVisibility(View.GONE);
            findViewById(R.id.polls_list_non_empty_layout).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.polls_list_empty_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.polls_list_non_empty_layout).setVisibility(View.GONE);
        }
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Saved under the key that onCreate falls back to when the intent has no extras.
        savedInstanceState.putString("section_id_key", section.getUuid());
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_polls_list, menu);
        searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Submit only hides the keyboard and returns true to consume the event, since
            // filtering already happens on each change.
            @Override
            public boolean onQueryTextSubmit(String searchText) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                return true;
            }

            // Filters on every keystroke; returning false leaves the SearchView's default handling
            // in place.
            @Override
            public boolean onQueryTextChange(String searchText) {
                pollsAdapter.filterBySearchText(searchText);
                return false;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean returnValue;

        // A manual refresh clears the inherited blockNetworkError flag, resyncs questions and
        // polls, resets the per-row sync window and shows the spinner until the next reloadData.
        if (item.getItemId() == R.id.action_refresh) {
            blockNetworkError = false;
            section.getUser().syncQuestions(getApplicationContext());
            section.syncPolls(getApplicationContext());
            pollsAdapter.updateSyncIfNotSyncedSince(new Date().getTime() - 10000);
            spinnerView.show(true, listView);
            returnValue = true;
        }else{
            returnValue = super.onOptionsItemSelected(item);
        }

        return returnValue;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 119 is the result QuestionPickerActivity sets along with a question id; either accepted
        // code without that extra only refreshes the list.
        if (resultCode == 116 || resultCode == 119) {
            if (data.getExtras().containsKey("question_id_key")) {
                // Refreshes the realm so a question written by the other screen is visible before
                // it is looked up by uuid.
                realm.refresh();
                // Creates a poll in this section for the chosen question, syncs it, then opens it
                // with both the section and poll ids.
                final Poll poll = PollWrapper.createNewInTransaction(section, (Question) SyncableWrapper.buildForUuid(RealmQuestion.class, data.getExtras().getString("question_id_key"), realm), realm);
                poll.sync(getApplicationContext());

                final Intent intent = new Intent(this, PollActivity.class);
                intent.putExtra("section_id_key", this.section.getUuid());
                intent.putExtra("poll_id_key", poll.getUuid());
                startActivity(intent);
            } else {
                pollsAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    @Override
    public void onTabSelected(ActionBar.Tab selectedTab, FragmentTransaction fragmentTransaction) {
        // Tabs are matched by their displayed text, ignoring case, so the two tab strings must
        // read "queue" and "history"; any other text leaves the filter as it was.
        if(selectedTab.getText().toString().equalsIgnoreCase("queue")){
            pollsAdapter.setFilterType(Ralvibex.PollFilterType.QUEUE);
        }else if(selectedTab.getText().toString().equalsIgnoreCase("history")){
            pollsAdapter.setFilterType(Ralvibex.PollFilterType.HISTORY);
        }
    }

    @Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) { }

    /**
     * Rows open PollActivity with only the poll id.
     */
    AdapterView.OnItemClickListener onListViewItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final Intent intent = new Intent(PollsListActivity.this, PollActivity.class);
            // The analytics event is logged only for polls that already have responses.
            if (pollsAdapter.getItem(position).getResponseCount() > 0) Amplitude.getInstance().logEvent("Opened Poll Report");
            intent.putExtra("poll_id_key", pollsAdapter.getItem(position).getUuid());
            startActivity(intent);
        }
    };

}
