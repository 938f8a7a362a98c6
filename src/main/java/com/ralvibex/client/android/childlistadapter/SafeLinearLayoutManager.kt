/*
 * Vertical, non-reversed linear layout manager whose layout pass is wrapped so an
 * IndexOutOfBoundsException is reported through ErrorReporter instead of crashing the app.
 */
package com.ralvibex.client.android.childlistadapter

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.main.common.lib.net.ErrorReporter

/**
 * Catch and report [IndexOutOfBoundsException] in [LinearLayoutManager.onLayoutChildren]
 */
class SafeLinearLayoutManager(context: Context) : LinearLayoutManager(context, RecyclerView.VERTICAL, false) {

    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            // The exception is not rethrown, so that layout pass simply ends early.
            ErrorReporter.reportException(e, 1F, false)
        }
    }
}
