/*
 * Downloads one file from the font server into a local file and reports the outcome as a Result;
 * errors inside the transfer come back as ServerConnectionException failures rather than being
 * thrown.
 */
package app.core

import android.content.SharedPreferences
import dralalio.launcher.util.exception.ServerConnectionException
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Fetches files from the font server. Its address is the [KEY_FONT_SERVER_URL] setting, or
 * [defaultServerUrl] (this machine) without one.
 */
class FontDownloader(private val preferences: SharedPreferences, private val defaultServerUrl: String) {

    /** Fetches [path] to [destination]; an existing file is kept unless [overwrite]. */
    fun download(path: String, destination: File, overwrite: Boolean): Result<File> {
        // An existing file counts as success with no network call when overwrite is false.
        if (!overwrite && destination.exists()) return Result.success(destination)
        val url = URL(URL(preferences.getString(KEY_FONT_SERVER_URL, null) ?: defaultServerUrl), path)
        return try {
            val connection = url.openConnection() as HttpURLConnection
            try {
                // Any status other than 200, a redirect included, becomes a failure.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP ${connection.responseCode}")
                }
                destination.parentFile?.mkdirs()
                connection.inputStream.use { input -> destination.outputStream().use { input.copyTo(it) } }
            } finally {
                // Runs on success and failure alike, so the connection is released either way.
                connection.disconnect()
            }
            Result.success(destination)
        } catch (e: Exception) {
            Result.failure(ServerConnectionException("Failed to download $url", e))
        }
    }

    companion object {
        const val KEY_FONT_SERVER_URL = "dralalio.launcher.key.FONT_SERVER_URL"
    }
}
