/*
 * Builds the launcher's font services once per process in onCreate and publishes them through
 * dependencies. The catalog refresh runs on a background coroutine while FontManager is
 * constructed, so until it ends the catalog holds whatever its cache file gave.
 */
package dralalio.launcher

import android.app.Application
import app.core.DependencyHolder
import app.core.EventBus
import app.core.FeatureFlagsImpl
import app.core.FontDescriptorDao
import app.core.FontDownloader
import app.core.FontFileLoader
import app.core.RemoteFontCatalog
import app.core.logError
import dralalio.launcher.text.FontManager
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/** Creates the launcher's services at start and holds them in [dependencies]. */
class LauncherApplication : Application() {

    /**
     * Read before onCreate assigns it, this throws UninitializedPropertyAccessException.
     */
    lateinit var dependencies: DependencyHolder
        private set

    override fun onCreate() {
        super.onCreate()
        // SupervisorJob keeps one failing coroutine from cancelling the others; the scope is never
        // cancelled, so it lasts as long as the process.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE)
        val featureFlags = FeatureFlagsImpl()
        val eventBus = EventBus()
        val fontFileLoader = FontFileLoader()
        // The bundled server URL is only the fallback; the server URL preference, when set, wins.
        val downloader = FontDownloader(preferences, getString(R.string.font_server_url))
        val catalog = RemoteFontCatalog(downloader, File(filesDir, "font_catalog.txt"))
        // The download blocks on network IO, so it runs on the IO dispatcher; a failure is logged
        // and the catalog keeps its cached entry.
        scope.launch(Dispatchers.IO) {
            catalog.refresh().onFailure { it.logError() }
        }
        // The manager shares the same scope, preferences, downloader, flags, loader, bus and
        // catalog created above.
        val fontManager = FontManager(
            scope, this, preferences, FontDescriptorDao(this), downloader, featureFlags, fontFileLoader,
            eventBus, catalog
        )
        // The other services belong to other parts of the launcher; none is part of this one.
        dependencies = DependencyHolder(
            featureFlags, null, fontFileLoader, fontManager, eventBus, null, null, null, null, null, null,
            null, null, null, null, null, null, null, null, null, null
        )
    }

    companion object {
        const val PREFERENCES_NAME = "launcher"
    }
}
