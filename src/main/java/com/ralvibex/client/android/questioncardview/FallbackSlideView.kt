/*
 * Renders a question as a fixed-size slide. bindQuestion picks a layout from the question's
 * alignment and image flag, inflates it, and then fills in the prompt, image and choices. Layout
 * always happens at the card dimensions read from resources, and onMeasure scales the whole view
 * down or up to the size it is offered. The bind helpers all read the question field, so
 * bindQuestion must set it before any of them runs.
 */
package com.ralvibex.client.android.questioncardview

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.client.core.data.model.question.Question
import app.client.core.ui.util.hasImage
import app.client.core.ui.util.imageUrl
import app.client.core.ui.util.layoutName
import com.ralvibex.client.android.RalvibexApplication
import com.ralvibex.client.android.R
import com.squareup.picasso.Picasso
import kotlin.math.roundToInt

class FallbackSlideView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, set, defStyle) {

    /**
     * Reading this before bindQuestion has run throws UninitializedPropertyAccessException.
     */
    lateinit var question: Question

    /**
     * A non-null width always wins. Height is used only when width is null, and both null throws.
     */
    fun computeScale(widthSize: Int?, heightSize: Int?) =
        widthSize?.let { it.toFloat() / Companion.width }
            ?: heightSize?.let { it.toFloat() / Companion.height }
            ?: throw IllegalArgumentException("one dimension is required")

    fun removeContent() {
        removeAllViews()
    }

    fun bindQuestion(question: Question) {
        this.question = question
        // Clears the previous slide so that binding again does not stack a second layout on top of
        // the first.
        removeAllViews()
        // selectLayout also sets orientation as a side effect, before the new children are added.
        inflate(context, selectLayout(question.layoutName(), question.hasImage()), this)
        bindPrompt()
        bindImage()
        bindChoices()
    }

    // Unknown alignments fall back to the standard layout.
    fun selectLayout(alignment: String, hasImage: Boolean): Int {
        return when (alignment) {
            "right" -> {
                if (hasImage) {
                    orientation = HORIZONTAL
                    R.layout.slide_body_right_image_left
                } else {
                    // A right alignment without an image is treated as standard. The recursion
                    // ends because "standard" falls into the else branch.
                    selectLayout("standard", hasImage)
                }
            }
            "center" -> {
                orientation = VERTICAL
                if (hasImage) {
                    R.layout.slide_body_center_image_center
                } else {
                    R.layout.slide_body_center
                }
            }
            else -> {
                if (hasImage) {
                    orientation = HORIZONTAL
                    R.layout.slide_body_left_image_right
                } else {
                    orientation = VERTICAL
                    R.layout.slide_body_left
                }
            }
        }
    }

    /**
     * Requires at least two choices, since indexes 0 and 1 are read unconditionally. A third and
     * fourth are bound when present, and anything beyond four is not shown.
     */
    fun bindChoices() {
        val choices = question.choices
        findViewById<ChoiceView>(R.id.choiceOne).setData(choices[0])
        findViewById<ChoiceView>(R.id.choiceTwo).setData(choices[1])
        if (choices.size >= 3) {
            findViewById<ChoiceView>(R.id.choiceThree).setData(choices[2])
        }
        if (choices.size == 4) {
            findViewById<ChoiceView>(R.id.choiceFour).setData(choices[3])
        }
    }

    fun bindImage() {
        if (question.hasImage()) {
            // Only some layouts contain the image view, so the null check skips loading when it is
            // absent. Picasso fills the view asynchronously.
            findViewById<ImageView>(R.id.questionImageView)
                ?.let {
                    Picasso
                        .get()
                        .load(question.imageUrl())
                        .into(it)
                }
        }
    }

    fun bindPrompt() {
        val questionBodyTextView = findViewById<TextView>(R.id.promptBodyTextView)
        questionBodyTextView.text = question.text
    }

    private fun setScale(scale: Float) {
        this.scaleY = scale
        this.scaleX = scale
        // Pivoting at the top-left keeps the scaled content anchored to the view's origin instead
        // of shrinking it toward the center.
        this.pivotY = 0f
        this.pivotX = 0f
    }

    // Lays out at the card's fixed size and scales the result to the measured size.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // For example, an offered width of 540 with a card width of 1080 gives a scale of 0.5, so
        // the slide is laid out 1080 wide and drawn at half size.
        setScale(
            computeScale(
                MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec)
            )
        )
        // Keeps the parent's measure modes but substitutes the card dimensions as the sizes, so
        // children always lay out against the same size.
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(Companion.width.roundToInt(), MeasureSpec.getMode(widthMeasureSpec)),
            MeasureSpec.makeMeasureSpec(
                Companion.height.roundToInt(),
                MeasureSpec.getMode(heightMeasureSpec)
            )
        )
    }

    /**
     * Card dimensions are read in pixels from the application resources on first access and then
     * cached for the life of the process.
     */
    companion object {
        val height get() = cardHeight.value
        private val cardHeight = lazy {
            RalvibexApplication
                .instance()
                .resources
                .getDimension(R.dimen.card_view_height)
        }
        val width
            get() =
                cardWidth.value

        private val cardWidth =
            lazy {
                RalvibexApplication
                    .instance()
                    .resources
                    .getDimension(R.dimen.card_view_width)
            }
    }
}
