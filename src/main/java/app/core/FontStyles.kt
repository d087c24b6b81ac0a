package app.core

import android.content.Context
import android.graphics.Paint
import android.graphics.Typeface
import dralalio.launcher.R
import dralalio.launcher.text.RemoteFont
import java.io.File

data class TextStyle(val typeface: Typeface, val scale: Float)

/** The styles the launcher draws its text with; without a light style, the main one serves. */
data class FontSet(
    val first: TextStyle,
    val main: TextStyle,
    val secondary: TextStyle,
    val bold: TextStyle,
    val upper: TextStyle,
    val clock: TextStyle,
    val light: TextStyle = main,
)

data class FontScales(val main: Float, val upper: Float, val clock: Float) {
    companion object {
        private const val LOWER_CASE = "abcdefghijklmnopqrstuvwxyz"
        private const val UPPER_CASE = "ABCDEFGHIJKLMNOPQRSTUVWXYZ"
        private const val CLOCK = "0123456789:"

        /** Scales that make text in [typeface] as wide as in [default], measured with Paint. */
        fun calculate(typeface: Typeface, default: Typeface?): FontScales {
            default ?: return FontScales(1f, 1f, 1f)
            val paint = Paint().apply { textSize = 100f }
            fun scale(text: String): Float {
                paint.typeface = default
                val target = paint.measureText(text)
                paint.typeface = typeface
                return target / paint.measureText(text)
            }
            return FontScales(scale(LOWER_CASE), scale(UPPER_CASE), scale(CLOCK))
        }
    }
}

data class LoadedFont(val font: RemoteFont, val file: File, val typeface: Typeface, val scales: FontScales)

object FontResources {
    fun getFont(context: Context, id: Int): Typeface = context.resources.getFont(id)
}

/** Gives the launcher's own bundled typeface; a missing resource throws Resources.NotFoundException. */
class FontProvider(val context: Context) {
    val typeface: Typeface
        get() = FontResources.getFont(context, R.font.josefin_sans)
}

object FontNames {
    /** The display name of a font file, or of a remote font's name: "Work_Sans-Medium.ttf" gives "Work Sans Medium". */
    fun getName(context: Context, name: String?): String =
        name?.removeSuffix(".ttf")?.removeSuffix(".otf")?.replace('_', ' ')?.replace('-', ' ')
            ?: context.getString(R.string.font_name_default_v2)
}

fun File.typeFaceOrNull(): Typeface? =
    runCatching { Typeface.createFromFile(this) }.getOrNull()?.takeIf { it != Typeface.DEFAULT }
