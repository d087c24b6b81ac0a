/*
 * Drives IconPackDialog through a real AlertDialog on a Robolectric activity. configureDialog
 * fills a DialogBuilder, show() builds the dialog, and the tests then read its views and click its
 * check box and buttons. Both callbacks record what they receive in reached, so each click is
 * checked by the exact arguments it passed. Every test gets fresh fields, because JUnit creates a
 * new instance for each test.
 */
package app.core

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import dralalio.launcher.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class IconPackDialogTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val host = object : IconPackHost {}
    private val pack = IconPackInfo("Round icons")
    private val preview = ShortcutPreview("Mail")
    private val icon = ColorDrawable(Color.RED)
    /**
     * Ordered log of callback calls; a leading tag string names which callback ran, followed by
     * its arguments.
     */
    private val reached = mutableListOf<Any>()
    private val dialog = IconPackDialog(
        host, pack, "com.example.mail", preview, icon,
        { pack, preview -> reached.addAll(listOf("chosen", pack, preview)) },
        { pack, preview, packageName -> reached.addAll(listOf("declined", pack, preview, packageName)) }
    )

    /**
     * configureDialog must report DONE before the builder is shown. A caller can pass its own
     * builder to inspect its tag and arguments afterwards.
     */
    private fun show(builder: DialogBuilder = DialogBuilder(activity)): AlertDialog {
        assertEquals(DialogResult.DONE, dialog.configureDialog(builder))
        return builder.show()
    }

    @Test
    fun showsTitlePreviewSelectionAndButtons() {
        val builder = DialogBuilder(activity)
        val shown = show(builder)
        assertEquals("ICON_PACK", builder.tag)
        assertSame(host, builder.arguments.host)
        assertTrue(shown.isShowing)
        assertEquals(activity.getText(R.string.icon_pack_dialog_default_icon_title), shadowOf(shown).title)
        assertSame(icon, shown.requireViewById<ImageView>(R.id.preview_icon).drawable)
        assertEquals("Mail", shown.requireViewById<TextView>(R.id.preview_label).text.toString())
        // The selection check box is looked up by the plain id 21 and starts checked.
        assertTrue(shown.requireViewById<CheckBox>(21).isChecked)
        assertEquals(
            activity.getText(R.string.icon_pack_dialog_default_icon_button_positive),
            shown.getButton(DialogInterface.BUTTON_POSITIVE).text
        )
        assertEquals(
            activity.getText(R.string.icon_pack_dialog_default_icon_button_negative),
            shown.getButton(DialogInterface.BUTTON_NEGATIVE).text
        )
    }

    @Test
    fun buttonsAndSelectionReachWhatTheyName() {
        val shown = show()
        val selection = shown.requireViewById<CheckBox>(21)
        // Two clicks toggle the pack's selection for the package off and back on, so the check box
        // state reaches the pack.
        selection.performClick()
        assertFalse(pack.isSelected("com.example.mail"))
        selection.performClick()
        assertTrue(pack.isSelected("com.example.mail"))

        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(listOf("chosen", pack, preview), reached)
        // Clicking the positive button both calls the chosen callback and dismisses the dialog.
        assertFalse(shown.isShowing)

        reached.clear()
        // A second dialog is shown for the negative button because the first was dismissed. The
        // declined callback also receives the package name.
        show().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(listOf("declined", pack, preview, "com.example.mail"), reached)
    }

    @Test
    fun otherBuilderIsRefused() {
        // A plain AlertDialog.Builder is refused with ClassCastException, so configureDialog needs
        // a DialogBuilder.
        assertThrows(ClassCastException::class.java) { dialog.configureDialog(AlertDialog.Builder(activity)) }
    }
}
