package app.core

fun interface FontListener {
    fun onFontSettingChanged(event: PreferenceEvent)
}

class PreferenceEvent(val value: Boolean)

/** The font settings of the launcher. */
interface FontSettings

/** Loads font files for the launcher. */
class FontFileLoader
