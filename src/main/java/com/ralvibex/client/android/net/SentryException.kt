/*
 * Exception that pairs its message with a map of string extras.
 */
package com.ralvibex.client.android.net

class SentryException(
        message: String,
        val extras: Map<String, String>
) : Exception(message)
