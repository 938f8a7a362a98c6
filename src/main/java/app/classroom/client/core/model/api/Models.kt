package app.classroom.client.core.model.api

import app.classroom.client.core.ListenerRegistration

/**
 * The question types of both versions are one type.
 */
typealias Question = app.client.core.data.model.question.Question

/**
 * An asked poll as the live view shows it. The Java polls (models.ui.Poll) implement it.
 */
interface HistoryItem {
    fun hasSnapshot(): Boolean
    fun addListener(tag: String, onChange: () -> Unit): ListenerRegistration
    fun removeListener(registration: ListenerRegistration)
}

/**
 * What the live view presents: a question. The Java polls (models.ui.Poll) implement it.
 */
interface Pollable {
    fun hasSnapshot(): Boolean
    fun question(): Question
}

/**
 * A class. The Java sections (models.ui.Section) implement it.
 */
interface Section {
    val name: String
}

/**
 * A set of questions asked one after another. The Java version has no question sets.
 */
interface QuestionSet {
    fun title(): CharSequence
    fun items(): List<Question>
}
