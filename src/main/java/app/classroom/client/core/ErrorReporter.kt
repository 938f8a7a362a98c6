package app.classroom.client.core

import com.crashlytics.android.Crashlytics
import com.ralvibex.client.android.net.SentryException

/**
 * The one error reporter of the later screens: each report goes to crash reporting as a
 * SentryException carrying the message and the string extras.
 */
object ErrorReporter {

    fun report(error: Throwable, extras: Map<String, String>) {
        Crashlytics.logException(SentryException(error.message ?: error.toString(), extras).apply { initCause(error) })
    }

    /**
     * The level the callers pass has no counterpart in crash reporting and is not used.
     */
    fun reportMessage(message: String, level: Float, vararg extras: Pair<String, String>) {
        Crashlytics.logException(SentryException(message, mapOf(*extras)))
    }

    /**
     * The level and the flag the callers pass have no counterpart in crash reporting and are not
     * used.
     */
    fun reportException(error: Throwable, level: Float, flag: Boolean) {
        report(error, emptyMap())
    }
}
