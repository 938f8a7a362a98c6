/*
 * Colors cells for the scan grid. The name and the response text both use the GRID_TEXT_SCAN
 * color, and the whole cell, not just the response text, takes the GRID_BACKGROUND color for the
 * answer's correctness state.
 */
package com.ralvibex.client.android.graph;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.utils.ColorUtils;

import io.realm.Realm;

public class ScanNameGridAdapter extends NameGridAdapter {

	public ScanNameGridAdapter(Context context, int gridItemResource, String noAnswerString, Realm realm) {
		super(context, gridItemResource, noAnswerString, realm);
	}

	@Override
	protected void setItemViewColors( TextView nameText, TextView responseText, View gridView, Question.CorrectnessState correctness ) {
		nameText.setTextColor(ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.GRID_TEXT_SCAN, correctness));
        responseText.setTextColor(ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.GRID_TEXT_SCAN, correctness));
        // The background goes on the whole cell, so the name shares the correctness color, unlike
        // the poll grid's version.
        gridView.setBackgroundColor(ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.GRID_BACKGROUND, correctness));
	}
};
