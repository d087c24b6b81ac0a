package app.core

import dralalio.launcher.text.RemoteFont
import java.io.File

/**
 * The font server's catalog: remote font ids, one a line, the first being the current entry. The
 * last one loaded is kept in [cacheFile] for the next start.
 */
class RemoteFontCatalog(private val downloader: FontDownloader, private val cacheFile: File) {

    @Volatile
    private var current: RemoteFont? = read()

    fun current(): RemoteFont? = current

    /** Loads the catalog from the font server; on a failure, what it had stays. */
    fun refresh(): Result<File> = downloader.download(PATH, cacheFile, true).onSuccess { current = read() }

    private fun read(): RemoteFont? =
        cacheFile.takeIf { it.exists() }?.readLines()?.firstOrNull { it.isNotBlank() }?.let { RemoteFont.fromId(it.trim()) }

    companion object {
        const val PATH = "fonts/catalog.txt"
    }
}
