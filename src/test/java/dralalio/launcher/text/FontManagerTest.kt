/*
 * Tests FontManager against the running application, its shared preferences and a local HTTP
 * server that serves files from a temporary folder. Preferences are written directly under the key
 * prefix that FontManager reads. restart then runs the application's onCreate again so a fresh
 * FontManager picks them up, and pay switches the feature flags to premium. Results are read from
 * the published state flows with a timeout, or polled with eventually where the manager writes
 * back in the background.
 */
package dralalio.launcher.text

import android.content.Context
import android.graphics.Typeface
import app.core.FeatureFlagsImpl
import app.core.FontDescriptorDao
import app.core.FontDownloader
import app.core.FontResources
import app.core.FontScales
import app.core.TextStyle
import dralalio.launcher.LauncherApplication
import dralalio.launcher.R
import dralalio.launcher.eventually
import dralalio.launcher.util.exception.ServerConnectionException
import fontserver.FontServer
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class FontManagerTest {

    private val app = RuntimeEnvironment.getApplication() as LauncherApplication
    private val preferences = app.getSharedPreferences(LauncherApplication.PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val served = Files.createTempDirectory("served").toFile()
    /**
     * Port 0 takes a free port; before each test, pointAtServer stores the chosen port as the font
     * server URL.
     */
    private val server = FontServer.start(served.toPath(), 0)
    private val bold = File("src/main/res/font/josefin_sans_bold.ttf")
    /**
     * The remote font Serif with id 1, which serve places at fonts/Serif/1.ttf.
     */
    private val serif = RemoteFont("Serif", "1")

    @Before
    fun pointAtServer() {
        preferences.edit().putString(FontDownloader.KEY_FONT_SERVER_URL, "http://localhost:${server.address.port}/").commit()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun serve(path: String, text: String? = null) {
        val file = File(served, path).apply { parentFile!!.mkdirs() }
        // Without text, the served file is a copy of the bundled bold font, so every served font
        // is that one face.
        if (text == null) bold.copyTo(file) else file.writeText(text)
    }

    /**
     * Int and Float keep their types; anything else is stored as its string. commit writes
     * synchronously, so the next read sees the value.
     */
    private fun store(key: String, value: Any) = preferences.edit().apply {
        when (value) {
            is Int -> putInt("dralalio.launcher.key.$key", value)
            is Float -> putFloat("dralalio.launcher.key.$key", value)
            else -> putString("dralalio.launcher.key.$key", value.toString())
        }
    }.commit()

    private fun stored(key: String): Any? = preferences.all["dralalio.launcher.key.$key"]

    private fun fontManager() = app.dependencies.fontSettings as FontManager

    /** Starts the application again, as after a process restart, and gives its FontManager. */
    private fun restart(): FontManager {
        app.onCreate()
        return fontManager()
    }

    private fun pay(isPremium: Boolean = true) =
        (app.dependencies.featureFlags as FeatureFlagsImpl).setStatus(FeatureFlagsImpl.Status(isPremium))

    /**
     * Waits up to 5000 ms for the first value that meets the predicate; withTimeout throws if none
     * arrives.
     */
    private fun <T> await(flow: Flow<T>, predicate: (T) -> Boolean): T =
        runBlocking { withTimeout(5000) { flow.first(predicate) } }

    /**
     * The scales that the bold font yields when measured against the regular face; stored and
     * published scales are compared with these.
     */
    private fun boldScales() =
        FontScales.calculate(Typeface.createFromFile(bold), FontResources.getFont(app, R.font.josefin_sans_regular))

    @Test
    fun startPublishesTheStoredTypeAvailableToTheUser() {
        // Type 0 publishes the system typeface, with the clock state equal to the set's clock
        // style. Restarting unpaid with NIAGARA_PRO stored makes getFontType report 2 and
        // publishes work_sans_medium as the main typeface.
        store("FONT_TYPE", 0)
        val system = restart()
        val set = await(system.mainFontState) { true }
        assertEquals(Typeface.DEFAULT, set.main.typeface)
        assertEquals(set.clock, await(system.clockFontState) { true })

        store("FONT_TYPE", FontManager.FONT_TYPE_NIAGARA_PRO)
        val unpaid = restart()
        assertEquals(2, unpaid.getFontType())
        assertEquals(FontResources.getFont(app, R.font.work_sans_medium), await(unpaid.mainFontState) { true }.main.typeface)
    }

    @Test
    fun missingCustomFileSwitchesToTypeThree() {
        store("FONT_TYPE", FontManager.FONT_TYPE_CUSTOM)
        store("CUSTOM_FONT_FILE_NAME", "gone.ttf")
        val fontManager = restart()
        pay()
        // A custom type whose file is missing publishes the default set, recognised by its regular
        // clock typeface. In the background it also rewrites the stored type to NIAGARA_PRO.
        val set = await(fontManager.mainFontState) { it.clock.typeface == FontResources.getFont(app, R.font.josefin_sans_regular) }
        assertEquals(fontManager.defaultFontSet(), set)
        eventually { stored("FONT_TYPE") == FontManager.FONT_TYPE_NIAGARA_PRO }
    }

    @Test
    fun setCustomFontStoresScalesPostsAndPublishes() {
        val fontManager = fontManager()
        val file = File(app.filesDir, "fonts/Bold_Font.ttf").also { bold.copyTo(it) }
        val typeface = Typeface.createFromFile(file)

        // While unpaid, setCustomFont throws IllegalArgumentException and stores no file name.
        assertThrows(IllegalArgumentException::class.java) { fontManager.setCustomFont(file, typeface) }
        assertNull(stored("CUSTOM_FONT_FILE_NAME"))

        pay()
        val events = mutableListOf<String>()
        // The Unconfined dispatcher runs the collector on the emitting thread, which lets the
        // events list be checked right after setCustomFont returns.
        val collector = CoroutineScope(Dispatchers.Unconfined).launch {
            app.dependencies.eventBus.events.collect { events += it }
        }
        fontManager.setCustomFont(file, typeface)
        val scales = boldScales()
        // Bold is wider than the regular face, so its main scale is below 1.
        assertTrue("bold is wider than the default", scales.main < 1f)
        assertEquals(scales.main, stored("FONT_SCALE"))
        assertEquals(scales.clock, stored("FONT_SCALE_CLOCK"))
        assertEquals(listOf("font_changed"), events)
        val set = await(fontManager.mainFontState) { it.bold.scale == scales.main }
        // The upper style reuses the main typeface with scales.upper.
        assertEquals(TextStyle(set.main.typeface, scales.upper), set.upper)
        // The display name comes from the file name Bold_Font.ttf, with the underscore as a space
        // and no extension.
        assertEquals("Bold Font", fontManager.getFontName())
        collector.cancel()
    }

    @Test
    fun setRemoteFontDownloadsStoresAndPublishes() {
        serve("fonts/Serif/1.ttf")
        val fontManager = fontManager()
        pay()
        // Downloading Serif stores its scales in FontDescriptorDao, stores type 4 and publishes a
        // set with the scaled main and clock styles.
        runBlocking { fontManager.setRemoteFont(serif) }
        val scales = boldScales()
        assertEquals(scales, runBlocking { FontDescriptorDao(app).getScales("Serif", "1") })
        assertEquals(4, stored("FONT_TYPE"))
        assertEquals(scales.clock, await(fontManager.mainFontState) { it.main.scale == scales.main }.clock.scale)
        assertEquals("Serif", fontManager.getFontName())

        // With the server stopped, setting Serif again still succeeds. An unknown font fails with
        // ServerConnectionException and leaves the stored remote id at Serif/1.
        server.stop(0)
        runBlocking { fontManager.setRemoteFont(serif) }
        val missing = runCatching { runBlocking { fontManager.setRemoteFont(RemoteFont("Missing", "1")) } }
        assertTrue(missing.exceptionOrNull() is ServerConnectionException)
        assertEquals("Serif/1", stored("REMOTE_FONT_ID"))
    }

    @Test
    fun clockRemoteFontIsPaidOnly() {
        serve("fonts/Serif/1.ttf")
        val fontManager = fontManager()
        // A MAIN_FONT_SCALE of 2 multiplies the clock scale, so the paid clock style reaches 2 ×
        // the bold clock scale.
        store("MAIN_FONT_SCALE", 2f)
        runBlocking { fontManager.setClockRemoteFont(serif) }
        // While unpaid, the clock remote font is not applied and loadClockStyle gives null.
        assertNull(runBlocking { fontManager.loadClockStyle() })

        pay()
        runBlocking { fontManager.setClockRemoteFont(serif) }
        // The unpaid call's update may still be loading too, so the typeface may be another copy.
        val scale = await(fontManager.clockFontState) { it.scale == 2f * boldScales().clock }.scale
        // currentClockStyle catches up with the published scale later, so it is polled.
        eventually { fontManager.currentClockStyle().scale == scale }
    }

    @Test
    fun fontNameOfEachType() {
        val fontManager = fontManager()
        // Names by type: unset gives Default, 0 gives System, and a paid NIAGARA_PRO gives
        // Premium. Type 4 takes the name part of REMOTE_FONT_ID with underscores as spaces, so
        // Work_Sans/3 gives Work Sans.
        assertEquals("Default", fontManager.getFontName())
        store("FONT_TYPE", 0)
        assertEquals("System", fontManager.getFontName())
        pay()
        store("FONT_TYPE", FontManager.FONT_TYPE_NIAGARA_PRO)
        assertEquals("Premium", fontManager.getFontName())
        store("FONT_TYPE", 4)
        store("REMOTE_FONT_ID", "Work_Sans/3")
        assertEquals("Work Sans", fontManager.getFontName())
    }

    @Test
    fun mainScaleChangeRebuildsTheSet() {
        val fontManager = fontManager()
        store("MAIN_FONT_SCALE", 1.5f)
        // Storing MAIN_FONT_SCALE alone rebuilds the published set with a main scale of 1.5.
        assertEquals(1.5f, await(fontManager.mainFontState) { it.main.scale != 1f }.main.scale)

        val typeface = Typeface.createFromFile(bold)
        // applyFontScales returns true the first time for this typeface and false when the same
        // typeface is applied again.
        assertTrue(fontManager.applyFontScales(typeface))
        assertFalse(fontManager.applyFontScales(typeface))
    }

    @Test
    fun paidChangeRefreshesTypeThree() {
        store("FONT_TYPE", FontManager.FONT_TYPE_NIAGARA_PRO)
        val fontManager = restart()
        pay()
        // Becoming paid republishes the default set for a stored NIAGARA_PRO type.
        assertEquals(fontManager.defaultFontSet(), await(fontManager.mainFontState) { it == fontManager.defaultFontSet() })
    }

    @Test
    fun legacyClockStyleIsMigratedAtStart() {
        serve("fonts/clock/3.ttf")
        // At start, a stored legacy CLOCK_STYLE of 3 is migrated using the served
        // fonts/clock/3.ttf: the old key is removed and CLOCK_REMOTE_FONT_ID becomes clock/3.
        // Style 5 has no served file, so a ServerConnectionException is logged and the old key
        // stays.
        store("CLOCK_STYLE", 3)
        restart()
        eventually { stored("CLOCK_STYLE") == null }
        assertEquals("clock/3", stored("CLOCK_REMOTE_FONT_ID"))

        store("CLOCK_STYLE", 5)
        restart()
        eventually { ShadowLog.getLogs().any { it.throwable is ServerConnectionException } }
        assertEquals(5, stored("CLOCK_STYLE"))
    }

    @Test
    fun remoteFontsNeedTheCatalogWhenUnpaid() {
        // While unpaid, remote type 4 becomes available only once fonts/catalog.txt is served and
        // a restart has read it.
        assertFalse(fontManager().isFontTypeAvailable(4))
        serve("fonts/catalog.txt", "Serif/1\n")
        val fontManager = restart()
        eventually { fontManager.isFontTypeAvailable(4) }
    }
}
