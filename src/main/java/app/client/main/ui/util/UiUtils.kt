package app.client.main.ui.util

/**
 * One UiUtils serves both versions.
 */
typealias UiUtils = app.client.core.ui.util.UiUtils
