package app.classroom.client.ui.util

import android.graphics.Color
import app.classroom.client.core.model.api.Section

/**
 * Sections have no color of their own; each class name gets a hue of its own.
 */
object SectionColors {
    fun colorFor(section: Section): Int =
        Color.HSVToColor(floatArrayOf(section.name.hashCode().mod(360).toFloat(), 0.6f, 0.8f))
}
