/*
 * A GridView whose adapter must be a NameGridAdapter. setPoll and reloadData pass the work to that
 * adapter and then call invalidateViews so the visible cells bind again with the new responses.
 */
package com.ralvibex.client.android.graph;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.ralvibex.client.android.models.ui.Poll;

public class NameGridView extends GridView {

	public NameGridView(Context context) {
		super(context);
	}

	public NameGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NameGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPoll( Poll poll ) {
		// The cast throws if an adapter of another type is set or none is set.
		NameGridAdapter adapter = ((NameGridAdapter)this.getAdapter());
		adapter.setPoll( poll );
		this.invalidateViews();
	}

	public void reloadData() {
		NameGridAdapter adapter = ((NameGridAdapter)this.getAdapter());
		adapter.reloadData();
		this.invalidateViews();
	}

}
