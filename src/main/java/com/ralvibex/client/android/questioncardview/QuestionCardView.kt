/*
 * A card that hands all question display to a QuestionPresenter. During init it registers itself
 * as the presenter's view, and every public method forwards directly to the presenter.
 */
package com.ralvibex.client.android.questioncardview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import app.client.core.data.model.question.Question
import app.client.core.ui.presenter.QuestionPresenter

class QuestionCardView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : CardView(context, attr, defStyle) {

    private val presenter = QuestionPresenter()

    fun clear() {
        presenter.clear()
    }

    fun reset() {
        presenter.reset()
    }

    fun refresh() {
        presenter.refresh()
    }

    /**
     * Reads and writes go straight to the presenter's property, and this class keeps no copy of
     * its own.
     */
    var view: ViewGroup
        get() = presenter.view
        set(value) {
            presenter.view = value
        }

    fun setQuestion(question: Question) {
        presenter.setQuestion(question)
    }

    fun setMarkerToPercent(percent: Double) {
        presenter.setMarkerToPercent(percent)
    }

    /**
     * Kotlin runs initializers in source order, so this block follows the presenter declaration.
     * Moving it above that declaration would use an uninitialized presenter.
     */
    init {
        view = this
    }
}
