/*
 * Draws a bar chart of a poll's answer counts, with one bar and label per map entry in the map's
 * iteration order. setPoll stores the poll and reloadData copies its count map and requests a
 * redraw. onSizeChanged derives margins, spacings and text size from the average of the view's
 * width and height. onDraw scales every bar against the largest count, and colors each bar,
 * outline and text through ColorUtils by that answer's correctness state.
 */
package com.ralvibex.client.android.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ralvibex.client.android.models.ui.Poll;
import com.ralvibex.client.android.models.ui.Question;
import com.ralvibex.client.android.utils.ColorUtils;

import java.util.Map;

public class GraphView extends View {

	/**
	 * Bars reach the full drawable height only when the top count is at least this value; a top
	 * count of 3 gives at most 3/7 of the height.
	 */
	private static final int minFullBarCount = 7;
	private Poll poll;
	private Map<String,Integer> data;
	
	/**
	 * width and height are the drawable bar area after margins and the label and count text rows
	 * are removed.
	 */
	private int viewWidth, viewHeight, width, height;

	private int marginBottom, marginLeft,
		spacingBarAboveLabel =  10, spacingCountAboveBar = 20,
		spacingBetweenBars = 35,
		bottom, textSize = 50;
	
	/**
	 * These ratios are multiplied by the average of the view's width and height in onSizeChanged.
	 */
	private static final float marginRatio = .07f;
	private static final float spacingRatio = .035f;	
	private static final float spacingBetweenBarsRatio = .07f;	
	private static final float fontSizeRatio = .14f;	
	
	private Paint paintBG, paintText, paintFill, paintStroke;

	public GraphView(Context context) {
		super(context);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		initGraphView(context.getApplicationContext());
	}

	public GraphView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		initGraphView( context.getApplicationContext() );
	}

	/**
	 * The context-taking sharedInstance call comes before the no-argument lookups used for the
	 * paint colors below.
	 */
	private void initGraphView( Context context ) {
		ColorUtils.sharedInstance( context );

		paintBG = new Paint();
		paintBG.setColor( Color.argb( 80, 160, 160, 160 ) );
		paintBG.setTextSize(50);

		paintText = new Paint();
		paintText.setColor(
			ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.TEXT, Question.CorrectnessState.NEUTRAL)
		);
		paintText.setTextSize(50);
		paintText.setFlags(paintText.getFlags() | Paint.ANTI_ALIAS_FLAG);
		paintText.setTextAlign(Paint.Align.CENTER);

		paintFill = new Paint();
		paintFill.setColor(
			ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.FILL, Question.CorrectnessState.NEUTRAL)
		);
		paintFill.setStyle(Paint.Style.FILL);
		paintFill.setTextSize(50);

		paintStroke = new Paint();
		paintStroke.setColor(
			ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.STROKE, Question.CorrectnessState.NEUTRAL)
		);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setTextSize(50);
		paintStroke.setStrokeWidth(2);
	}
	
	public void setPoll(Poll poll) {
		this.poll = poll;
		reloadData();
	}
	
	/**
	 * Needs a poll to be set first. invalidate schedules onDraw with the new map.
	 */
	public void reloadData() {
		data = poll.getAnswerCountsMap();

		this.invalidate();
	}

	/**
	 * Returns 0 for an empty map or when no count is above zero.
	 */
	private int getMaxCount() {
		int max = 0;
		for (Map.Entry<String,Integer> count: data.entrySet())
			max = Math.max(count.getValue(), max);
		return max;
	}
	
	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size from each spec as given, whatever its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		viewWidth = w;
		viewHeight = h;
		
		// For a 1000x600 view the average is 800, which gives a margin of 56, spacing of 28, a 56
		// gap between bars and text size 112.
		int averageSize = ( viewWidth + viewHeight ) / 2;
		
		marginLeft = marginBottom = (int)(averageSize * marginRatio );
		
		spacingBarAboveLabel = spacingCountAboveBar = 
			(int)(averageSize * spacingRatio );
		
		spacingBetweenBars = (int)(averageSize * spacingBetweenBarsRatio);
		
		textSize = (int) ( averageSize * fontSizeRatio );
		
		paintText.setTextSize( textSize );
		
		// The bottom margin is reset to 0, so only the left and right margins keep the ratio
		// value.
		marginBottom = 0;
		
		width =  viewWidth - 2*marginLeft;
		
		// The bar area is what is left after a label row below the bars and a count row above
		// them, for example 600 - (28+112) - (28+112) = 320.
		height = viewHeight - 2*marginBottom - (spacingBarAboveLabel + textSize) - (spacingCountAboveBar + textSize);
		
		// Bar baseline y: the count row plus the bar area measured from the top, for example 140 +
		// 320 = 460.
		bottom = (spacingCountAboveBar + textSize) + height + marginBottom;
		
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a poll with at least one answer count has been loaded.
		if (data == null || data.size() <= 0)
			return;
		
		int maxCount = getMaxCount();

		final int x0 = marginLeft;
		// With height 320 and a top count of 3 this gives 137, so bars are capped at 137. A top
		// count of 14 gives 640, which min then limits to 320.
		final int maxHeight = height * maxCount / minFullBarCount;
		final int availableBarHeight = Math.min(height,  maxHeight );
		// Bars split the width that remains after the gaps. For 888 pixels and 4 entries with gaps
		// of 56: (888 - 168) / 4 = 180.
		int barWidth = (width - spacingBetweenBars * (data.size()-1)) / data.size();
		int spaceWidth = barWidth + spacingBetweenBars;
		int x = x0;

		for (Map.Entry<String,Integer> count: data.entrySet()) {
			String label = count.getKey();
			int val = count.getValue();

			// Correctness is looked up per label so each bar and its text get their own colors.
			Question.CorrectnessState correctness = poll.getSnapshottedOrReferencedQuestion().getCorrectnessStateForAnswer(label);
			paintFill.setColor( ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.FILL, correctness) );
			paintStroke.setColor( ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.STROKE, correctness) );
			paintText.setColor( ColorUtils.sharedInstance().getColorForUseAndState(ColorUtils.ColorUse.TEXT, correctness) );
			
			// The label is centered under the bar, one spacing plus one text height below the
			// baseline.
			canvas.drawText(label, barWidth / 2 + x,
				(bottom + (spacingBarAboveLabel + textSize)), paintText );
			
			int h = 0;
			// Zero counts draw no rectangle, but their count is still written just above the
			// baseline.
			if (maxCount > 0 && val > 0) {
				h = availableBarHeight * val / maxCount;
				canvas.drawRect(x, bottom - h, x + barWidth, bottom, paintFill);
				canvas.drawRect(x, bottom - h, x + barWidth, bottom, paintStroke);
			}
			// This could be improved to get the width to measure in actual pixels.
			canvas.drawText(String.valueOf(val), barWidth/2 + x, bottom - h - spacingCountAboveBar, paintText );
			x += spaceWidth;
		}
	}

}
