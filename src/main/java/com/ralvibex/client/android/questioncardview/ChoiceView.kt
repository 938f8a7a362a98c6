/*
 * Displays one choice as a row inflated from its own layout. setData copies the choice text into
 * the row and collapses the text view with GONE when that text is empty, so a blank choice takes
 * up no space.
 */
package com.ralvibex.client.android.questioncardview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.client.core.data.model.question.Choice
import com.ralvibex.client.android.R

class ChoiceView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, set, defStyle) {

    init {
        // Inflates into this view as parent, which the choiceText lookup relies on.
        LinearLayout.inflate(context, R.layout.choice_view_row, this)
    }

    fun setData(choice: Choice) {
        findViewById<TextView>(R.id.choiceText).apply {
            visibility = if (choice.text.isEmpty()) View.GONE else View.VISIBLE
            text = choice.text
        }
    }
}
