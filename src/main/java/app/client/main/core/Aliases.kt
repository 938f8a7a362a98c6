package app.client.main.core

/**
 * One error reporter serves every version.
 */
typealias ErrorReporter = app.classroom.client.core.ErrorReporter

/**
 * A change listener registration is the live-view control's listener registration.
 */
typealias ChangeListener = app.classroom.client.core.ListenerRegistration
