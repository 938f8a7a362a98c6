/*
 * Shows a bottom tray card that slides in while the now-playing control is active and slides out
 * otherwise, displaying the current question. It tells registered listeners how much screen height
 * it covers. updateTray reads the control, tracks its current history item and decides whether to
 * show or hide. The requested state lives in targetShown and the finished state in currentShown.
 * syncVisibility starts at most one slide animation at a time, and the end of each animation calls
 * syncVisibility and updateTray again, so changes made mid-animation are picked up.
 */
package com.ralvibex.client.android.activities.home

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView

import com.ralvibex.client.android.R
import com.ralvibex.client.android.questioncardview.QuestionCardView

import app.classroom.client.ui.util.SectionColors
import app.classroom.client.core.model.impl.SetQuestion
import app.classroom.client.core.model.api.Question
import app.classroom.client.core.model.api.NowPlayingControl
import app.classroom.client.core.model.api.Section
import app.classroom.client.core.model.api.HistoryItem
import app.classroom.client.core.ClientCore
import app.classroom.client.core.ErrorReporter
import app.classroom.client.core.ListenerRegistration

class NowPlayingMinimizedTrayView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {
    /**
     * Card height plus bottom margin while visible, else 0; for example height 120 and margin 16
     * give 136. The layout params must be RelativeLayout.LayoutParams or the cast throws.
     */
    val obscuredHeight: Int get() {
        return if (visibility == View.VISIBLE) {
            var params = layoutParams as RelativeLayout.LayoutParams
            height + params.bottomMargin
        }
        else {
            0
        }
    }

    /**
     * Requested state; it can differ from currentShown while an animation runs or before one
     * starts.
     */
    private var targetShown = false
    /**
     * State reached by the last finished animation, set only in the animation end handler.
     */
    private var currentShown = false
    /**
     * Non-null only while a slide is running; the end handler clears it.
     */
    private var animation: TranslateAnimation? = null

    var currentItem: HistoryItem? = null
    /**
     * Registration on currentItem whose callback re-runs updateTray.
     */
    var controlListener: ListenerRegistration? = null

    private val control : NowPlayingControl by lazy {
        ClientCore.instance().nowPlayingControl()
    }

    // listener interface for being told how much of the screen the tray covers
    interface ObscuredHeightListener {
        fun onObscuredHeightChanged(newHeight: Int)
    }
    /**
     * A set, so adding the same listener twice still notifies it once.
     */
    private val listeners = HashSet<ObscuredHeightListener>()
    fun addListener(listener: ObscuredHeightListener) { listeners.add(listener) }
    fun removeListener(listener: ObscuredHeightListener) { listeners.remove(listener) }


    init {
        LayoutInflater.from(context).inflate(R.layout.view_now_playing_minimized_tray, this, true)
        // Starts gone so the first show slides in from hidden.
        visibility = View.GONE
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The item listener goes with the window; updateTray listens again from a null item.
        currentItem?.removeListener(controlListener!!)
        currentItem = null
    }

    private fun syncVisibility() {
        // Starts an animation only when requested and reached states differ and none is running;
        // the running one's end handler calls back here, so rapid show/hide requests settle on the
        // last one.
        if (targetShown == currentShown) return
        if (animation?.hasEnded() == false) return // already an animation in progress; end listener will cause a new animation
        animate(targetShown)
    }

    fun hideTray() {
        // Listeners get 0 at once, before the slide-out finishes.
        listeners.forEach { it.onObscuredHeightChanged(0) }
        targetShown = false
        syncVisibility()
    }

    /**
     * Called again after each animation ends. On an item change with the card still up, it
     * unregisters, starts the hide and returns; the hide's end calls back here with currentShown
     * false, so the new item is registered and the checks below run.
     */
    fun updateTray() {
        // remove listener from old item
        if (control.historyItem() != currentItem) {
            currentItem?.removeListener(controlListener!!)

            // if the item changed we need to hide while item data gets populated
            hideTray()

            // if the card is still showing, wait for the hide animation to finish
            if (currentShown) {
                return
            }

            // re-listen to the item we will be showing
            currentItem = control.historyItem()
            // A null item yields a null registration, so updates then come only from the animation
            // end calls.
            controlListener = currentItem?.addListener("NowPlayingMinimizedTrayView") {
                updateTray()
            }
        }

        if (control.isActive()) {
            // Scenarios where we don't show the minimized card
            when {
                control.historyItem()!!.hasSnapshot() == false -> {
                    ErrorReporter.report(RuntimeException("preventing display of Minimized Tray due to missing HistoryItem snapshot"), mapOf("control" to control.debugDescription()))
                    hideTray()
                    return
                }
                control.pollable() == null -> {
                    ErrorReporter.report(RuntimeException("preventing display of Minimized Tray due to missing Pollable"), mapOf("control" to control.debugDescription()))
                    hideTray()
                    return
                }
                control.pollable()!!.hasSnapshot() == false -> {
                    ErrorReporter.report(RuntimeException("preventing display of Minimized Tray due to missing Pollable snapshot"), mapOf("control" to control.debugDescription()))
                    hideTray()
                    return
                }
            }
            showTray()
        }
        else {
            hideTray()
        }
    }

    /**
     * Fills the question card, the uppercase section label tinted with the section colour, the
     * title and the progress bar.
     */
    fun bindQuestion(section: Section, question: Question) {
        findViewById<QuestionCardView>(R.id.minimized_tray_question_card).setQuestion(question)

        findViewById<TextView>(R.id.bottomTrayClassNameTextView).apply {
            text = section.name.uppercase()

            background.setColorFilter(SectionColors.colorFor(section), PorterDuff.Mode.SRC_ATOP)
        }

        val isQuizTitle = question is SetQuestion
        findViewById<TextView>(R.id.bottomTrayTitleTextView).apply {
            // Set questions show the set title on one line, and plain questions show up to two
            // lines of body.
            if (isQuizTitle) {
                text = control.questionSet()!!.title()
                maxLines = 1
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.minimized_tray_set_title_text_size))
            } else {
                text = question.body()
                maxLines = 2
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.minimized_tray_question_body_text_size))
            }
        }

        val progressBar = findViewById<ProgressBar>(R.id.bottomTrayProgressBar)
        if (isQuizTitle) {
            progressBar.visibility = View.VISIBLE
            // With 5 set items and currentIndex 2, max is 5, progress 3 and secondary progress 2,
            // so the bar marks finished items behind the current one.
            progressBar.max = control.questionSet()!!.items().size
            progressBar.progress = control.currentIndex() + 1
            progressBar.secondaryProgress = progressBar.progress - 1
        }
        else {
            progressBar.visibility = View.GONE
        }
    }

    /**
     * Requires an active control with a section and pollable, as updateTray checks before calling.
     */
    fun showTray() {
        val section = control.section()!!
        val pollable = control.pollable()!!
        val question = pollable.question()
        bindQuestion(section, question)
        notifyShown() // call this last to ensure the view is in the correct state when observers inspect it
    }

    /**
     * Only the end callback is used, and it replaces any listener set on the animation before.
     */
    fun setAnimationEndListener(animation: Animation, block: () -> Unit) {
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                block()
            }
        })
    }

    fun notifyShown() {
        listeners.forEach {
            // obscuredHeight reads visibility and height at this moment.
            it.onObscuredHeightChanged(obscuredHeight)
        }
        targetShown = true
        syncVisibility()
    }

    /**
     * Slides 300 px vertically over 300 ms. The view becomes visible before a slide-in so it is
     * drawn, and becomes gone only after a slide-out ends.
     */
    fun animate(shown: Boolean) {
        val animation: TranslateAnimation = if (shown) {
            // Enters from 300 px below its resting place.
            TranslateAnimation(0f,0f, 300f, 0f)
        }
        else {
            TranslateAnimation(0f,0f, 0f, 300f)
        }
        animation.duration = 300

        if (shown) {
            visibility = View.VISIBLE
        }

        setAnimationEndListener(animation) {
            if (!shown) {
                visibility = View.GONE
            }
            // currentShown changes only here, so syncVisibility can see whether the target moved
            // during the slide.
            currentShown = shown
            this.animation = null

            // Runs a pending opposite slide first, then lets updateTray finish an item switch it
            // deferred.
            syncVisibility()
            updateTray()
        }

        this.animation = animation
        startAnimation(animation)
    }

    companion object
}
