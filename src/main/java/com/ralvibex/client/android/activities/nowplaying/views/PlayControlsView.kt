/*
 * Inflates the play-controls layout into itself and wires its five buttons (restart, previous,
 * pause, next and play) to a single optional listener. Each click handler reads the listener at
 * the moment of the click, so the listener can be assigned or swapped any time after construction.
 */
package com.ralvibex.client.android.activities.nowplaying.views

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ralvibex.client.android.R

class PlayControlsView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyle: Int = 0,
) : LinearLayout(context, set, defStyle) {

    // Inflation attaches the layout's views to this view, so it must run before the
    // button lookups below.
    init {
        LayoutInflater.from(context).inflate(R.layout.view_play_controls, this, true)
        findViewById<View>(R.id.play_controls_restart).apply {
            setOnClickListener {
                // With no listener set, the click does nothing instead of failing.
                listener?.onRestart()
            }
        }
        findViewById<View>(R.id.play_controls_previous).apply {
            setOnClickListener {
                listener?.onPrevious()
            }
        }
        findViewById<View>(R.id.play_controls_pause).apply {
            setOnClickListener {
                listener?.onPause()
            }
        }
        findViewById<View>(R.id.play_controls_next).apply {
            setOnClickListener {
                listener?.onNext()
            }
        }
        findViewById<View>(R.id.play_controls_play).apply {
            setOnClickListener {
                listener?.onPlay()
            }
        }
    }

    /**
     * One callback per button. Android delivers click handlers on the main thread, so
     * implementations run there.
     */
    interface PlayControlsListener {
        fun onRestart()
        fun onPrevious()
        fun onPause()
        fun onNext()
        fun onPlay()
    }

    /**
     * Null by default. Assigning a new value replaces the single receiver for all five buttons.
     */
    var listener: PlayControlsListener? = null
}
