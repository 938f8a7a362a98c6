package app.client.core.ui.presenter

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import app.client.core.data.model.question.Question
import com.ralvibex.client.android.questioncardview.FallbackSlideView

/**
 * Draws a question into [view] as a slide (FallbackSlideView), with a marker that can be placed
 * at a percentage of the slide's width.
 */
class QuestionPresenter {

    lateinit var view: ViewGroup

    private var question: Question? = null
    private var slide: FallbackSlideView? = null
    private var marker: View? = null

    fun setQuestion(question: Question) {
        this.question = question
        refresh()
    }

    /**
     * Draws the current question again.
     */
    fun refresh() {
        val question = question ?: return
        val slide = slide?.takeIf { it.parent == view } ?: FallbackSlideView(view.context).also {
            view.addView(it)
            slide = it
        }
        slide.bindQuestion(question)
    }

    /**
     * Takes the marker away and draws the question afresh.
     */
    fun reset() {
        marker?.visibility = View.GONE
        refresh()
    }

    /**
     * Removes the question and the marker.
     */
    fun clear() {
        question = null
        slide?.removeContent()
        marker?.visibility = View.GONE
    }

    fun setMarkerToPercent(percent: Double) {
        val marker = marker?.takeIf { it.parent == view } ?: View(view.context).also {
            it.setBackgroundColor(Color.BLACK)
            view.addView(it, ViewGroup.LayoutParams(MARKER_WIDTH, ViewGroup.LayoutParams.MATCH_PARENT))
            marker = it
        }
        marker.visibility = View.VISIBLE
        marker.translationX = (view.width * percent / 100).toFloat()
    }

    private companion object {
        const val MARKER_WIDTH = 4
    }
}
