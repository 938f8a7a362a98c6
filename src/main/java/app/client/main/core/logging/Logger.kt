/*
 * Writes each message to the Android log at info level.
 */
package app.client.main.core.logging

import android.util.Log

object Logger {
    fun log(tag: String, message: String) {
        Log.i(tag, message)
    }
}
