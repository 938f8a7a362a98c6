/*
 * Colors cells for the poll grid. Only the response text and its background change with
 * correctness, using the GRID_TEXT and GRID_BACKGROUND colors, while the name text and the cell
 * keep their inflated styling.
 */
package com.ralvibex.client.android.graph;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.utils.ColorUtils;

import io.realm.Realm;

public class PollNameGridAdapter extends NameGridAdapter {

	public PollNameGridAdapter(Context context, int gridItemResource, String noAnswerString, Realm realm) {
		super(context, gridItemResource, noAnswerString, realm);
	}

	@Override
	protected void setItemViewColors( TextView nameText, TextView responseText, View gridView, Question.CorrectnessState correctness ) {
		// Both colors are set on every bind, so a recycled cell never keeps the colors of the
		// previous answer.
		responseText.setTextColor(ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.GRID_TEXT, correctness));
        responseText.setBackgroundColor(ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.GRID_BACKGROUND, correctness));
	}
};
