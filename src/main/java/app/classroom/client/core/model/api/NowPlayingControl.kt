package app.classroom.client.core.model.api

import app.classroom.client.core.ListenerRegistration

/**
 * The live view's control: what is being shown now, and a change signal.
 */
interface NowPlayingControl {
    fun isActive(): Boolean
    fun historyItem(): HistoryItem?
    fun pollable(): Pollable?
    fun section(): Section?
    fun questionSet(): QuestionSet?

    /**
     * 0-based index of the current question within [questionSet].
     */
    fun currentIndex(): Int
    fun debugDescription(): String
    fun addListener(tag: String, onChange: () -> Unit): ListenerRegistration
    fun removeListener(registration: ListenerRegistration)

    fun addChangeListener(tag: String, onChange: () -> Unit): ListenerRegistration = addListener(tag, onChange)
    fun removeChangeListener(listener: ListenerRegistration) = removeListener(listener)
}
