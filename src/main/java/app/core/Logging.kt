/*
 * Logs the throwable at error level under the tag Launcher, with its stack trace.
 */
package app.core

import android.util.Log

fun Throwable.logError() {
    Log.e("Launcher", message, this)
}
