/*
 * Maps a score percentage to a color through ColorUtils.
 */
package app.client.core.ui.util

import com.ralvibex.client.android.utils.ColorUtils

object ScoreColors {
    fun colorForPercentage(score: Double): Int = ColorUtils.colorForPercentage(score)
}
