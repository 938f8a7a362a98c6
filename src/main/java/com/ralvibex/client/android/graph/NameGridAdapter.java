/*
 * Feeds a grid with one cell per student response of a poll, showing a name and the given answer;
 * subclasses choose the colors through setItemViewColors. setPoll stores the poll and loads its
 * responses from Realm, and reloadData loads them again. Binding a cell may sync that student's
 * data when it has not synced since the stored timestamp.
 */
package com.ralvibex.client.android.graph;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralvibex.client.android.R;
import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.models.wrappers.PollWrapper;
import com.ralvibex.client.android.utils.ColorUtils;

import io.realm.Realm;

import java.util.ArrayList;

public abstract class NameGridAdapter extends BaseAdapter {
	private final Context context;
	private ArrayList<PollWrapper.StudentResponse> allResponses;
	private Poll poll;
	private String noAnswerString;
	private int gridItemResource;
	/**
	 * Passed to each student's syncIfNotSyncedSince whenever its cell is bound. It starts at 0
	 * until updateSyncIfNotSyncedSince changes it.
	 */
	private long syncIfNotSyncedSince = 0;
	private Realm realm;


	public NameGridAdapter(Context context, int gridItemResource, String noAnswerString, Realm realm) {
		this.context = context;
		this.gridItemResource = gridItemResource;
		this.noAnswerString = noAnswerString;
		ColorUtils.sharedInstance( context );
		this.realm = realm;

		// Starts empty, so getCount is 0 until a poll is set.
		allResponses = new ArrayList<PollWrapper.StudentResponse>();
	}
	
	public void setPoll(Poll poll) {
		this.poll = poll;
		reloadData();
	}
	
	public void reloadData() {
		// Needs a poll to be set first. The list it gets back replaces the old one outright.
		allResponses = poll.getAllResponses( realm );
	}

	public void updateSyncIfNotSyncedSince(long since) {
		syncIfNotSyncedSince = since;
	}
	
	@Override
	public int getCount() {
		return allResponses.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PollWrapper.StudentResponse response = allResponses.get( position );
		String displayName = "";
		String displayAnswer = null;
		
		// A linked student supplies the name. Otherwise the cell shows the card number, for
		// example "#12".
		if ( response.student != null ) {
			response.student.syncIfNotSyncedSince( syncIfNotSyncedSince, context );
			displayName = response.student.getName();
		}
		else {
			displayName = "#" + response.response.getCardNumber();
		}
		
		if (response.response != null) {
			displayAnswer = response.response.getAnswer();
		}

		// Correctness is taken from the raw answer before the placeholder is put in, so a missing
		// answer is judged as null and not as the placeholder text.
		Question.CorrectnessState correctness = poll.getSnapshottedOrReferencedQuestion().getCorrectnessStateForAnswer(displayAnswer);

		if (displayAnswer == null) {
			displayAnswer = noAnswerString;
		}

		// Get the view to display.
		View gridView;
		// Reuses a recycled cell when one is offered, and otherwise inflates the configured layout
		// without attaching it.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			gridView = inflater.inflate( this.gridItemResource, parent, false );
		}
		else {
			gridView = convertView;
		}
        
        // Get components out of view.
        
        TextView nameText = (TextView) gridView.findViewById( R.id.student_name_text );
        TextView responseText = (TextView) gridView.findViewById( R.id.student_response_text );
        
        // Set text.
        
        nameText.setText( displayName );
        responseText.setText( displayAnswer );
		
        // Colors are applied after the text on every bind, because a recycled cell keeps its
        // previous colors.
        setItemViewColors( nameText, responseText, gridView, correctness );

        return gridView;
	}

	/**
	 * Subclass hook that colors a bound cell for the answer's correctness state.
	 */
	abstract protected void setItemViewColors( TextView nameText, TextView responseText, View gridView, Question.CorrectnessState correctness );

}
