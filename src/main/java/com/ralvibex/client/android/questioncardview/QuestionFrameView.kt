/*
 * A frame-layout counterpart of the card view with a smaller surface. It hands itself to its own
 * QuestionPresenter as the view and forwards only question and marker updates.
 */
package com.ralvibex.client.android.questioncardview

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import app.client.core.data.model.question.Question
import app.client.core.ui.presenter.QuestionPresenter

class QuestionFrameView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private val presenter = QuestionPresenter()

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
     * This must stay below the presenter field, because initializers run top to bottom.
     */
    init {
        view = this
    }
}
