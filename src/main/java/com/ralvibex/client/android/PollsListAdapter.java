/*
 * Supplies the rows for a section's poll list. reloadData takes the section's filtered polls,
 * keeps those that have a question and match the current filter type and search text, sorts them
 * with comparator and notifies the list. setFilterType and filterBySearchText store their input
 * and then reload. getView renders each poll and asks it to sync against the stored time
 * threshold.
 */
package com.ralvibex.client.android;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Section;
import com.ralvibex.client.android.models.util.RalvibexDateUtils;
import com.ralvibex.client.android.utils.ColorUtils;
import com.ralvibex.client.android.utils.Filter;
import com.ralvibex.client.android.utils.Ralvibex;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class PollsListAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;
	private int enabledTextColor;
	private int disabledTextColor;

	private Section section;
	/**
	 * Replaced as a whole by each reloadData; getItem and getView positions index into this list.
	 */
	private ArrayList<? extends Poll> polls;
	/**
	 * Cutoff time in ms passed to each poll as its row is drawn; 0 until the activity sets it.
	 */
	private long syncIfNotSyncedSince = 0;
	/**
	 * Starts null and is passed unchanged to matchesSearch on each reload.
	 */
	private String searchText;
	private Ralvibex.PollFilterType filterType;
	private Realm realm;

	public PollsListAdapter(Context activityContext, Section section, Realm realm) {		
		layoutInflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		disabledTextColor = activityContext.getResources().getColor(android.R.color.tertiary_text_light);
 		enabledTextColor = activityContext.getResources().getColor(android.R.color.primary_text_light);
 		this.section = section;
        this.realm = realm;
		reloadData();
	}

	public void updateSyncIfNotSyncedSince(long date) {
		syncIfNotSyncedSince = date;
	}

	public void setFilterType(Ralvibex.PollFilterType type) {
		// Reloads only when the type actually changes, so reselecting the same type does no work.
		if (type != this.filterType) {
			filterType = type;
			reloadData();
		}
	}

	public void filterBySearchText(String text) {
		searchText = text;
		reloadData();
	}

	public void reloadData() {
		// With no section, the previous list is kept.
		if (section != null) {
			polls = Filter.filter(section.getFilteredPolls(realm), new Filter.Predicate<Poll>(){
				@Override
				public boolean apply(Poll poll) {
					// Polls with no question are dropped first, so getView can read the question
					// body without a null check.
					return poll.getSnapshottedOrReferencedQuestion() != null && poll.matchesFilter(filterType) && poll.getSnapshottedOrReferencedQuestion().matchesSearch(searchText);
				}
			});

			Collections.sort(polls, comparator);
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return polls.size();
	}
	
	@Override
	public Poll getItem(int i) {
		return polls.get(i);
	}
	
	@Override
	public long getItemId(int i) {
		// Ids are list positions, not poll ids.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

        // Reuses a recycled row; the fields that change between branches are set in both, so no
        // stale values remain.
        if(view == null){
		    view = layoutInflater.inflate(R.layout.poll_list_item, parent, false);
		}

		final Poll poll = getItem(position);
		// The threshold set by updateSyncIfNotSyncedSince is checked here, per drawn row, to
		// decide whether a poll syncs.
		poll.syncIfNotSyncedSince(syncIfNotSyncedSince, layoutInflater.getContext());
		
		TextView labelTextView = (TextView) view.findViewById(R.id.poll_list_item_label_text_view);
		TextView pctCorrectTextView = (TextView) view.findViewById(R.id.poll_list_item_pct_correct_text_view);
		TextView numberOfResponsesTextView = (TextView) view.findViewById(R.id.poll_list_item_number_of_responses_text_view);
		TextView plannedOnDateTextView = (TextView) view.findViewById(R.id.poll_list_item_date_text_view);
		ImageView imageView = (ImageView) view.findViewById(R.id.poll_list_item_image_view);
				
		labelTextView.setText(poll.getSnapshottedOrReferencedQuestion().getPlaceheldBody());
		numberOfResponsesTextView.setText(poll.getResponseCount() + " responses");
 
		// Answered polls are shown in grey italics with the capture date and percent correct;
		// unanswered ones are shown in normal text without them.
		if (poll.getResponseCount() > 0) {
			labelTextView.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			labelTextView.setTextColor(disabledTextColor);
			
			plannedOnDateTextView.setVisibility(View.VISIBLE);
			plannedOnDateTextView.setText(RalvibexDateUtils.prettyDate(new Date(poll.getMaxCaptured())));
			
			double percentCorrect = poll.calculatePercentCorrect();
			String string = Math.round(percentCorrect) + "% correct";

			// A value of -1 hides the percent view.
			pctCorrectTextView.setVisibility(percentCorrect == -1 ? View.INVISIBLE : View.VISIBLE);
			pctCorrectTextView.setText(string);
			Spannable span = (Spannable) pctCorrectTextView.getText();						
			// Color and bold cover the text before the first space: 72.4 rounds to "72% correct",
			// so indices 0 to 3 cover "72%".
			span.setSpan(new ForegroundColorSpan(ColorUtils.colorForPercentage(percentCorrect)), 0, string.indexOf(" "), 0);
			span.setSpan(new StyleSpan(Typeface.BOLD), 0, string.indexOf(" "), 0);

            imageView.setImageResource(R.drawable.ic_dot_closed);
		} else {
			labelTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
			labelTextView.setTextColor(enabledTextColor);			
			
			plannedOnDateTextView.setVisibility(View.INVISIBLE);
			pctCorrectTextView.setVisibility(View.INVISIBLE);
            imageView.setImageResource(R.drawable.ic_dot_open);
		}
		
		return view;
	}

	public static Comparator<Poll> comparator = new Comparator<Poll>() {

		@Override
		public int compare(Poll lhs, Poll rhs) {
			// Answered polls are keyed by their latest capture time, all others by their planned
			// time negated.
			long lhsValue = lhs.getResponseCount() > 0 ? lhs.getMaxCaptured() : (-1L * lhs.getPlanned());
			long rhsValue = rhs.getResponseCount() > 0 ? rhs.getMaxCaptured() : (-1L * rhs.getPlanned());
			
			// The order is descending by key. With non-negative times, answered polls come first,
			// newest capture on top, followed by unanswered polls, earliest planned first; e.g.
			// planned 200 (key -200) sorts before planned 500 (key -500).
			long difference = (rhsValue - lhsValue);

			// The sign of the long difference is returned instead of casting it to int, which
			// could flip or lose it.
			return difference > 0 ? 1 : (difference < 0 ? -1 : 0);
		}
	};

}
