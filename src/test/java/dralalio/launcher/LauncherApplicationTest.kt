/*
 * Checks that the application, once Robolectric has started it, holds a FontManager whose first
 * published main font set is the default one.
 */
package dralalio.launcher

import app.core.FontResources
import app.core.FontSet
import app.core.TextStyle
import dralalio.launcher.text.FontManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LauncherApplicationTest {

    @Test
    fun startHoldsFontManagerWithDefaultSet() {
        val app = RuntimeEnvironment.getApplication() as LauncherApplication
        val fontManager = app.dependencies.fontSettings as FontManager

        // Each expected style is a font resource at scale 1. The seven slots are compared in
        // FontSet's constructor order, and FontSet equality decides the match.
        fun style(id: Int) = TextStyle(FontResources.getFont(app, id), 1f)
        val expected = FontSet(
            style(R.font.josefin_sans), style(R.font.work_sans_medium), style(R.font.josefin_sans),
            style(R.font.josefin_sans_bold), style(R.font.josefin_sans), style(R.font.josefin_sans),
            style(R.font.josefin_sans_light)
        )
        assertEquals(expected, runBlocking { fontManager.mainFontState.first() })
    }
}
