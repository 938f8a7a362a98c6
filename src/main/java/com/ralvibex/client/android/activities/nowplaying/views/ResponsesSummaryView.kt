/*
 * Shows a response summary: an average percentage with a tinted circle, a response count and an
 * absent count. The layout is inflated once in init. After that, updateSummary rewrites the texts
 * and tints the circle, and setAverageIndicatorVisible toggles a separate indicator view.
 */
package com.ralvibex.client.android.activities.nowplaying.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.client.core.ui.util.ScoreColors
import app.client.core.ui.util.UiUtils
import com.ralvibex.client.android.R

class ResponsesSummaryView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(
    context,
    set,
    defStyle
) {

    init {
        LayoutInflater.from(context).inflate(R.layout.view_responses_summary, this, true)
        // Attaches the circle as the start drawable here so updateSummary has a drawable to tint
        // later.
        findViewById<TextView>(R.id.percentageTextView).let { view: TextView ->
            UiUtils.setStartDrawable(view, resources, R.drawable.ic_circle)
        }
    }

    fun setAverageIndicatorVisible(visible: Boolean) {
        // INVISIBLE rather than GONE keeps the indicator's space, so toggling it does not shift
        // the rest of the layout.
        findViewById<View>(R.id.averageIndicatorView)
            .visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun updateSummary(averageScore: Double, numResponses: Int, numAbsent: Int) {
        // A negative average skips the percentage block and leaves its previous text and tint in
        // place. For example, -1.0 updates only the two counts.
        if (averageScore >= 0) {
            findViewById<TextView>(R.id.percentageTextView).apply {
                text = UiUtils.formatPercentage(averageScore)
                // Uses the first entry of compoundDrawables, and the let skips tinting when that
                // slot is null.
                compoundDrawables.firstOrNull()?.let {
                    UiUtils.tintDrawable(it, ScoreColors.colorForPercentage(averageScore))
                }
            }
        }
        findViewById<TextView>(R.id.responseCountTextView).apply {
            text = numResponses.toString()
        }
        findViewById<TextView>(R.id.missingStudentsCountTextView).apply {
            text = numAbsent.toString()
        }
    }
}
