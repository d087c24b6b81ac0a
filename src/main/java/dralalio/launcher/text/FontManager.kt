/*
 * Builds the launcher's FontSet from the font type saved in SharedPreferences, plus a separate
 * clock TextStyle, and publishes each through a shared flow that replays its latest value. The
 * constructor blocks until both are computed once, then registers for preference and feature-flag
 * changes. Later changes go through refreshFonts, which either reruns updateFonts on the scope or,
 * when BuildFlags.exitProcessOnChange is set, ends the process, deferring that while the launcher
 * is visible. Remote fonts are read from the remote directory with scales taken from
 * fontDescriptorDao, and otherwise downloaded, measured and recorded. Premium status limits which
 * font types getFontType reports.
 */
package dralalio.launcher.text

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.edit
import app.core.BuildFlags
import app.core.DialogButtons
import app.core.EventBus
import app.core.FeatureFlags
import app.core.FeatureFlagsImpl
import app.core.FontDescriptor
import app.core.FontDescriptorDao
import app.core.FontDownloader
import app.core.FontFileLoader
import app.core.FontListener
import app.core.FontNames
import app.core.FontProvider
import app.core.FontResources
import app.core.FontScales
import app.core.FontSet
import app.core.FontSettings
import app.core.LoadedFont
import app.core.PreferenceEvent
import app.core.RemoteFontCatalog
import app.core.TextStyle
import app.core.logError
import app.core.typeFaceOrNull
import dralalio.launcher.R
import dralalio.launcher.util.SwitchCaseException
import dralalio.launcher.util.exception.ServerConnectionException
import java.io.File
import java.io.FileNotFoundException
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Loads and switches the launcher's fonts and publishes them as flows.
 */
class FontManager(
    private val scope: CoroutineScope,
    private val context: Context,
    private val preferences: SharedPreferences,
    private val fontDescriptorDao: FontDescriptorDao,
    private val downloader: FontDownloader,
    private val featureFlags: FeatureFlags,
    private val fontFileLoader: FontFileLoader,
    private val eventBus: EventBus,
    private val remoteFontCatalog: RemoteFontCatalog
) : FontSettings, FontListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * visible and exitRequested matter only when exitProcessOnChange is set: a refresh requested
     * while visible sets exitRequested, and the exit then happens in setVisible(false).
     */
    private var visible = false
    private var exitRequested = false
    /**
     * Non-null only when a premium user's remote clock font loaded; while null the clock follows
     * fontSet.clock.
     */
    private var clockStyle: TextStyle? = null
    /**
     * Assigned by updateFonts inside the init block's runBlocking, before currentClockStyle or any
     * listener can read it.
     */
    private lateinit var fontSet: FontSet

    /**
     * Custom font files may sit in fontsDir or noBackupDir; setCustomFont rejects files in any
     * other directory.
     */
    private val fontsDir = File(context.filesDir, "fonts")
    private val noBackupDir = File(fontsDir, NO_BACKUP_DATA_DIRECTORY_NAME)

    /**
     * Holds downloaded remote fonts under RemoteFont.fileName(), the same name loadLocalFont looks
     * up later.
     */
    private val remoteDir = File(fontsDir, REMOTE_DATA_DIRECTORY_NAME)

    /**
     * With replay 1, a collector that subscribes late still receives the most recent set.
     */
    private val mainFontFlow = MutableSharedFlow<FontSet>(replay = 1)
    val mainFontState = mainFontFlow.asSharedFlow()
    private val clockFontFlow = MutableSharedFlow<TextStyle>(replay = 1)
    val clockFontState = clockFontFlow.asSharedFlow()

    private val fontProvider: FontProvider = FontProvider(context)
    /**
     * Reference typeface that FontScales.calculate measures other fonts against.
     */
    private val defaultTypeface: Typeface? = FontResources.getFont(context, R.font.josefin_sans_regular)
    private val exitProcessOnChange = BuildFlags.exitProcessOnChange

    /**
     * runBlocking holds the constructing thread until both fonts exist, which for a premium clock
     * font can include a download through loadRemoteFont; listeners are registered only
     * afterwards, so no refresh runs before fontSet is set.
     */
    init {
        runBlocking {
            updateFonts()
            updateClockFont()
        }
        DialogButtons.observe(featureFlags, this)
        preferences.registerOnSharedPreferenceChangeListener(this)
        // 0 is the default and means nothing to migrate; values 1 to 5 are moved to the remote
        // clock font off the constructing thread.
        val legacyClockStyle = preferences.getInt(KEY_CLOCK_STYLE, 0)
        if (legacyClockStyle in 1..5) {
            scope.launch {
                migrateClockStyle(legacyClockStyle)
            }
        }
    }

    /**
     * Requires featureFlags to be a FeatureFlagsImpl; any other implementation makes this cast
     * throw.
     */
    private fun isPremium(): Boolean = (featureFlags as FeatureFlagsImpl).currentStatus().isPremium

    /**
     * Downloads to remoteDir using the server path "fonts/<name>/<id>.ttf", for example
     * "fonts/clock/3.ttf" for name "clock" and id "3". A missing file, or a typeface equal to
     * Typeface.DEFAULT, counts as failure. Scales are saved in the DAO so later starts can load
     * the file locally without measuring it again.
     */
    private suspend fun downloadRemoteFont(font: RemoteFont): Result<LoadedFont> {
        val destination = File(remoteDir, font.fileName())
        val path = "fonts/${font.name}/${font.id}.ttf"
        val download = downloader.download(path, destination, true)
        download.exceptionOrNull()?.let { return Result.failure(it as ServerConnectionException) }
        val typefaceResult = if (!destination.exists()) {
            Result.failure(FileNotFoundException())
        } else {
            runCatching {
                Typeface.createFromFile(destination).takeIf { it != Typeface.DEFAULT }
                    ?: error("Failed to load typeface")
            }
        }
        val typeface = typefaceResult.getOrElse { return Result.failure(it) }
        val scales = FontScales.calculate(typeface, defaultTypeface)
        fontDescriptorDao.insert(
            FontDescriptor(font.name, font.id, scales.main, scales.upper, scales.clock)
        )
        return Result.success(LoadedFont(font, destination, typeface, scales))
    }

    /**
     * Chooses a FontSet by font type, publishes it, and also republishes the clock style unless a
     * separate remote clock style is active.
     */
    private suspend fun updateFonts() {
        val newFontSet = when (getFontType()) {
            FONT_TYPE_SYSTEM -> systemFontSet()
            FONT_TYPE_CUSTOM -> {
                // Custom fonts are looked up first in fontsDir, then in noBackupDir; a missing
                // file or unreadable typeface yields null and the fallback below.
                val customFontSet = preferences.getString(KEY_CUSTOM_FONT_FILE_NAME, null)?.let { fileName ->
                    // Custom fonts live either in the backed up or in the no-backup directory
                    val file = File(fontsDir, fileName).takeIf { it.exists() }
                        ?: File(noBackupDir, fileName).takeIf { it.exists() }
                        ?: return@let null
                    val scale = getMainFontScale()
                    // Stored per-font scales are multiplied by the user's main scale, e.g. a font
                    // scale of 0.9 with a main scale of 1.2 gives 1.08.
                    val mainScale = preferences.getFloat(KEY_FONT_SCALE, 1.0f) * scale
                    val upperScale = preferences.getFloat(KEY_FONT_SCALE_UPPERCASE, 1.0f) * scale
                    val clockScale = preferences.getFloat(KEY_FONT_SCALE_CLOCK, 1.0f) * scale
                    val typeface = file.typeFaceOrNull() ?: return@let null
                    val boldTypeface = Typeface.create(typeface, Typeface.BOLD)
                    val main = TextStyle(typeface, mainScale)
                    val upper = TextStyle(typeface, upperScale)
                    val clock = TextStyle(typeface, clockScale)
                    val bold = TextStyle(boldTypeface, mainScale)
                    // Hybrid mode defaults to on and takes the first style from the provided
                    // typeface at the plain main scale; a missing resource falls back to the
                    // custom main style.
                    val first = if (preferences.getBoolean(KEY_CUSTOM_FONT_USE_HYBRID_MODE, true)) {
                        try {
                            TextStyle(fontProvider.typeface, scale)
                        } catch (e: Resources.NotFoundException) {
                            e.logError()
                            main
                        }
                    } else {
                        main
                    }
                    FontSet(first, main, main, bold, upper, clock)
                }
                // A custom font that can't be loaded switches the saved type to NIAGARA_PRO, so
                // later updates no longer look for that file.
                customFontSet ?: run {
                    setFontType(FONT_TYPE_NIAGARA_PRO)
                    defaultFontSet()
                }
            }
            // Any missing bundled resource drops the whole set to the system fonts.
            FONT_TYPE_DEFAULT -> try {
                val scale = getMainFontScale()
                val josefinSans = TextStyle(FontResources.getFont(fontProvider.context, R.font.josefin_sans), scale)
                val provided = TextStyle(fontProvider.typeface, scale)
                val workSansMedium = TextStyle(
                    FontResources.getFont(fontProvider.context, R.font.work_sans_medium),
                    scale
                )
                val bold = TextStyle(FontResources.getFont(fontProvider.context, R.font.josefin_sans_bold), scale)
                val light = TextStyle(FontResources.getFont(fontProvider.context, R.font.josefin_sans_light), scale)
                FontSet(provided, workSansMedium, josefinSans, bold, josefinSans, provided, light)
            } catch (e: Resources.NotFoundException) {
                e.logError()
                systemFontSet()
            }
            FONT_TYPE_NIAGARA_PRO -> defaultFontSet()
            // A failed remote load is handled the same way as a failed custom font: the saved type
            // is rewritten and the bundled set is used.
            FONT_TYPE_MANAGED_REMOTE -> loadRemoteFontSet() ?: run {
                setFontType(FONT_TYPE_NIAGARA_PRO)
                defaultFontSet()
            }
            else -> throw SwitchCaseException(getFontType())
        }
        fontSet = newFontSet
        mainFontFlow.tryEmit(fontSet)
        // A remote clock style takes priority, so the clock flow is left untouched while one is
        // set.
        if (clockStyle == null) {
            clockFontFlow.tryEmit(fontSet.clock)
        }
    }

    /**
     * Returns null unless the file exists, yields a typeface and has scales recorded in the DAO;
     * loadRemoteFont then falls back to downloading.
     */
    private suspend fun loadLocalFont(font: RemoteFont): LoadedFont? {
        val localFile = File(remoteDir, font.fileName()).takeIf { it.exists() } ?: return null
        val typeface = localFile.typeFaceOrNull() ?: return null
        val scales = fontDescriptorDao.getScales(font.name, font.id) ?: return null
        return LoadedFont(font, localFile, typeface, scales)
    }

    /**
     * Reloads the clock style and publishes it, or the current set's clock style if none loaded.
     */
    private suspend fun updateClockFont() {
        clockStyle = loadClockStyle()
        clockFontFlow.tryEmit(currentClockStyle())
    }

    /**
     * Non-premium users get null even with a clock font id saved. The size is the main scale times
     * the font's clock scale, e.g. 1.2 × 0.8 = 0.96.
     */
    suspend fun loadClockStyle(): TextStyle? {
        if (!isPremium()) {
            return null
        }
        val id = preferences.getString(KEY_CLOCK_REMOTE_FONT_ID, null) ?: return null
        val remoteFont = RemoteFont.fromId(id)
        val loaded = loadRemoteFont(remoteFont).getOrNull() ?: return null
        return TextStyle(
            loaded.typeface,
            getMainFontScale() * loaded.scales.clock
        )
    }

    fun getMainFontScale() = preferences.getFloat(KEY_MAIN_FONT_SCALE, 1.0f)

    fun defaultFontSet(): FontSet {
        return try {
            val scale = getMainFontScale()
            val regular = TextStyle(FontResources.getFont(fontProvider.context, R.font.josefin_sans_regular), scale)
            val josefinSans = TextStyle(FontResources.getFont(fontProvider.context, R.font.josefin_sans), scale)
            val provided = TextStyle(fontProvider.typeface, scale)
            val bold = TextStyle(FontResources.getFont(fontProvider.context, R.font.josefin_sans_bold), scale)
            val light = TextStyle(FontResources.getFont(fontProvider.context, R.font.josefin_sans_light), scale)
            FontSet(provided, josefinSans, josefinSans, bold, josefinSans, regular, light)
        } catch (e: Resources.NotFoundException) {
            e.logError()
            systemFontSet()
        }
    }

    /**
     * Returns the saved type only if available now; otherwise FONT_TYPE_DEFAULT, without rewriting
     * the preference. A non-premium user with type 1 saved gets 2.
     */
    fun getFontType() = preferences.getInt(KEY_FONT_TYPE, FONT_TYPE_DEFAULT)
        .takeIf { isFontTypeAvailable(it) }
        ?: FONT_TYPE_DEFAULT

    fun currentClockStyle(): TextStyle = clockStyle ?: fontSet.clock

    /**
     * Runs on the IO dispatcher and tries the local copy before any download.
     */
    private suspend fun loadRemoteFont(font: RemoteFont): Result<LoadedFont> =
        withContext(Dispatchers.IO) {
            loadLocalFont(font)?.let { Result.success(it) } ?: downloadRemoteFont(font)
        }

    /**
     * Premium users get true for every value; for others an unrecognised value throws
     * SwitchCaseException, and a managed remote font counts as available only while
     * remoteFontCatalog.current() is non-null.
     */
    fun isFontTypeAvailable(fontType: Int): Boolean {
        if (isPremium()) {
            return true
        }
        return when (fontType) {
            FONT_TYPE_SYSTEM, FONT_TYPE_DEFAULT -> true
            FONT_TYPE_CUSTOM, FONT_TYPE_NIAGARA_PRO -> false
            FONT_TYPE_MANAGED_REMOTE -> remoteFontCatalog.current() != null
            else -> throw SwitchCaseException(fontType)
        }
    }

    /**
     * Built only from platform typefaces, so it is also the last fallback when bundled font
     * resources are missing.
     */
    private fun systemFontSet(): FontSet {
        val scale = getMainFontScale()
        val regular = Typeface.DEFAULT
        val light = Typeface.create("sans-serif-light", Typeface.NORMAL)
        val regularStyle = TextStyle(regular, scale)
        val lightStyle = TextStyle(light, scale)
        val mediumStyle = TextStyle(Typeface.create("sans-serif-medium", Typeface.NORMAL), scale)
        return FontSet(regularStyle, regularStyle, regularStyle, mediumStyle, regularStyle, lightStyle)
    }

    /**
     * getOrThrow runs before anything is saved, so a failed load leaves preferences unchanged;
     * after saving, the event is posted and the fonts refreshed.
     */
    suspend fun setRemoteFont(remoteFont: RemoteFont) {
        loadRemoteFont(remoteFont).getOrThrow()
        preferences.edit {
            putString(KEY_REMOTE_FONT_ID, remoteFont.toString())
        }
        setFontType(FONT_TYPE_MANAGED_REMOTE)
        eventBus.post(EVENT_FONT)
        refreshFonts()
    }

    /**
     * Completes a deferred process exit once the launcher is hidden after a refresh was requested
     * while visible.
     */
    fun setVisible(visible: Boolean) {
        this.visible = visible
        if (exitProcessOnChange && !visible && exitRequested) {
            preferences.edit().commit()
            exitProcess(0)
        }
    }

    /**
     * With exitProcessOnChange, fonts are not rebuilt in place: the process exits now if hidden,
     * or when setVisible(false) is called later; otherwise updateFonts runs on the scope.
     */
    fun refreshFonts() {
        if (exitProcessOnChange) {
            if (!visible) {
                preferences.edit().commit()
                exitProcess(0)
            } else {
                exitRequested = true
            }
        } else {
            scope.launch {
                updateFonts()
            }
        }
    }

    /**
     * Builds a set from one remote typeface. With stored scales main 1.1, upper 0.9, clock 1.3 and
     * a main scale of 1.0, the styles get 1.1, 0.9 and 1.3, and bold reuses the main scale.
     */
    private suspend fun loadRemoteFontSet(): FontSet? {
        val id = preferences.getString(KEY_REMOTE_FONT_ID, null) ?: return null
        val remoteFont = RemoteFont.fromId(id)
        val loaded = loadRemoteFont(remoteFont).getOrNull() ?: return null
        val typeface = loaded.typeface
        val boldTypeface = Typeface.create(typeface, Typeface.BOLD)
        val scale = getMainFontScale()
        val scales = loaded.scales
        val mainScale = scales.main * scale
        val upperScale = scales.upper * scale
        val clockScale = scales.clock * scale
        val main = TextStyle(typeface, mainScale)
        val upper = TextStyle(typeface, upperScale)
        val clock = TextStyle(typeface, clockScale)
        val bold = TextStyle(boldTypeface, mainScale)
        return FontSet(main, main, main, bold, upper, clock)
    }

    /**
     * Saves the type only; callers call refreshFonts or rely on the running updateFonts to apply
     * it.
     */
    private fun setFontType(prefValue: Int) {
        assert(isFontTypeAvailable(getFontType()))
        preferences.edit { putInt(KEY_FONT_TYPE, prefValue) }
    }

    /**
     * Throws before saving if the font can't be loaded, which is what lets migrateClockStyle keep
     * the legacy key on failure. The clock update is launched, so this returns before the flow
     * changes.
     */
    suspend fun setClockRemoteFont(font: RemoteFont) {
        loadRemoteFont(font).getOrThrow()
        preferences.edit {
            putString(KEY_CLOCK_REMOTE_FONT_ID, font.toString())
        }
        scope.launch {
            updateClockFont()
        }
    }

    /**
     * Legacy clock style n is the remote clock font n; the legacy key is removed once that font is
     * set, and a failed load leaves it for a later start.
     */
    private suspend fun migrateClockStyle(legacyClockStyle: Int) {
        runCatching { setClockRemoteFont(RemoteFont(LEGACY_CLOCK_FONT_NAME, legacyClockStyle.toString())) }
            .onSuccess { preferences.edit { remove(KEY_CLOCK_STYLE) } }
            .onFailure { it.logError() }
    }

    /**
     * For a managed remote font the id must be saved; checkNotNull throws otherwise.
     */
    fun getFontName(): String {
        return when (getFontType()) {
            FONT_TYPE_SYSTEM -> context.getString(R.string.font_name_system)
            FONT_TYPE_CUSTOM -> FontNames.getName(
                context,
                preferences.getString(KEY_CUSTOM_FONT_FILE_NAME, null),
            )
            FONT_TYPE_DEFAULT -> context.getString(R.string.font_name_default_v2)
            FONT_TYPE_NIAGARA_PRO -> context.getString(R.string.font_family_niagara_pro)
            FONT_TYPE_MANAGED_REMOTE -> FontNames.getName(
                context,
                checkNotNull(preferences.getString(KEY_REMOTE_FONT_ID, null)).let { id ->
                    RemoteFont.fromId(id).name
                },
            )
            else -> throw SwitchCaseException(getFontType())
        }
    }

    /**
     * Returns true only when the measured scales differ from the saved ones (missing values count
     * as 1) and were written.
     */
    fun applyFontScales(typeface: Typeface): Boolean {
        val scales = FontScales.calculate(typeface, defaultTypeface)
        return if (scales != FontScales(
                preferences.getFloat(KEY_FONT_SCALE, 1f),
                preferences.getFloat(KEY_FONT_SCALE_UPPERCASE, 1f),
                preferences.getFloat(KEY_FONT_SCALE_CLOCK, 1f)
            )
        ) {
            preferences.edit {
                putFloat(KEY_FONT_SCALE, scales.main)
                putFloat(KEY_FONT_SCALE_UPPERCASE, scales.upper)
                putFloat(KEY_FONT_SCALE_CLOCK, scales.clock)
            }
            true
        } else {
            false
        }
    }

    /**
     * Only the main scale key triggers a refresh; font type or per-font scale writes rely on their
     * callers to refresh.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences, key: String?) {
        if (key == KEY_MAIN_FONT_SCALE) {
            refreshFonts()
        }
    }

    /**
     * Requires a premium user and a file directly inside fontsDir or noBackupDir. A
     * SecurityException while updating the modification time is logged and ignored. Type and
     * scales are saved before refreshFonts so the rebuild reads the new values.
     */
    fun setCustomFont(file: File, typeface: Typeface) {
        require(file.parentFile == fontsDir || file.parentFile == noBackupDir)
        require(isPremium())
        try {
            file.setLastModified(System.currentTimeMillis())
        } catch (e: SecurityException) {
            e.logError()
        }
        preferences.edit {
            putString(KEY_CUSTOM_FONT_FILE_NAME, file.name)
        }
        setFontType(FONT_TYPE_CUSTOM)
        applyFontScales(typeface)
        eventBus.post(EVENT_FONT)
        refreshFonts()
    }

    /**
     * Ignores events whose value is false, and refreshes only when the main font or a remote clock
     * font could change. It does nothing under exitProcessOnChange.
     */
    @Suppress("ReturnCount")
    override fun onFontSettingChanged(event: PreferenceEvent) {
        if (!event.value) return
        val fontType = getFontType()
        val usesCustomFont = fontType == FONT_TYPE_NIAGARA_PRO || fontType == FONT_TYPE_CUSTOM || fontType == FONT_TYPE_MANAGED_REMOTE
        val hasClockFont = preferences.getString(KEY_CLOCK_REMOTE_FONT_ID, null) != null
        if (!usesCustomFont && !hasClockFont) return
        if (exitProcessOnChange) return
        refreshFonts()
    }

    /**
     * The FONT_TYPE values are stored in preferences, so changing a number would make saved
     * settings mean another type.
     */
    companion object {
        private const val FONT_TYPE_SYSTEM = 0
        const val FONT_TYPE_CUSTOM = 1
        private const val FONT_TYPE_DEFAULT = 2
        const val FONT_TYPE_NIAGARA_PRO = 3
        private const val FONT_TYPE_MANAGED_REMOTE = 4
        private const val NO_BACKUP_DATA_DIRECTORY_NAME = "no-backup"
        private const val REMOTE_DATA_DIRECTORY_NAME = "remote"
        private const val EVENT_FONT = "font_changed"
        private const val LEGACY_CLOCK_FONT_NAME = "clock"

        private const val KEY_CLOCK_STYLE = "dralalio.launcher.key.CLOCK_STYLE"
        private const val KEY_CUSTOM_FONT_FILE_NAME = "dralalio.launcher.key.CUSTOM_FONT_FILE_NAME"
        private const val KEY_CUSTOM_FONT_USE_HYBRID_MODE = "dralalio.launcher.key.CUSTOM_FONT_USE_HYBRID_MODE"
        private const val KEY_FONT_SCALE = "dralalio.launcher.key.FONT_SCALE"
        private const val KEY_FONT_SCALE_UPPERCASE = "dralalio.launcher.key.FONT_SCALE_UPPERCASE"
        private const val KEY_FONT_SCALE_CLOCK = "dralalio.launcher.key.FONT_SCALE_CLOCK"
        private const val KEY_CLOCK_REMOTE_FONT_ID = "dralalio.launcher.key.CLOCK_REMOTE_FONT_ID"
        private const val KEY_REMOTE_FONT_ID = "dralalio.launcher.key.REMOTE_FONT_ID"
        private const val KEY_MAIN_FONT_SCALE = "dralalio.launcher.key.MAIN_FONT_SCALE"
        private const val KEY_FONT_TYPE = "dralalio.launcher.key.FONT_TYPE"
    }
}
