/*
 * Starts WallpaperCollectionActivity with PNG files written to a temporary folder and passed as
 * URIs in the launching intent. It then checks window-inset handling, picking a wallpaper into the
 * preview, and a file that can't be decoded. start idles the main looper so the list is bound
 * before a view holder is looked up. pick clicks a row, then waits until the adapter stops
 * loading.
 */
package dralalio.launcher.theming.wallpapers

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Insets
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import app.core.WallpaperCollectionHandler
import dralalio.launcher.R
import dralalio.launcher.eventually
import java.io.File
import java.nio.file.Files
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WallpaperCollectionActivityTest {

    private val folder = Files.createTempDirectory("wallpapers").toFile()

    private fun png(name: String, width: Int, height: Int): Uri {
        val file = File(folder, name)
        // Writes a blank ARGB bitmap of the given size as a PNG; only its width and height matter
        // to these tests.
        file.outputStream().use { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return Uri.fromFile(file)
    }

    private fun start(vararg wallpapers: Uri): WallpaperCollectionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WallpaperCollectionActivity::class.java)
            .putParcelableArrayListExtra(WallpaperCollectionActivity.EXTRA_WALLPAPERS, arrayListOf(*wallpapers))
        return Robolectric.buildActivity(WallpaperCollectionActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun WallpaperCollectionActivity.pick(position: Int) {
        // The !! throws if no view holder is bound at that position.
        recyclerView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        eventually { !adapter.loading }
    }

    @Test
    fun insetsMoveHeaderGuidelineAndListPadding() {
        val activity = start(png("a.png", 4, 4))
        val insets = WindowInsets.Builder()
            .setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 24, 0, 0))
            .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, 48))
            .build()
        // Dispatched from the root view, so the activity sees a 24 px status bar at the top and a
        // 48 px navigation bar at the bottom.
        activity.requireViewById<View>(R.id.root).dispatchApplyWindowInsets(insets)

        // The header's top margin is material36 plus the 24 px status bar. The guideline's end
        // equals the 48 px navigation bar, and the list's bottom padding is 48 plus material8.
        assertEquals(activity.dimen(R.dimen.material36) + 24, (activity.header.layoutParams as ViewGroup.MarginLayoutParams).topMargin)
        assertEquals(48, (activity.guideline.layoutParams as ConstraintLayout.LayoutParams).guideEnd)
        assertEquals(48 + activity.dimen(R.dimen.material8), activity.recyclerView.paddingBottom)
    }

    @Test
    fun pickingShowsTheWallpaperInThePreview() {
        val activity = start(png("a.png", 30, 20), png("b.png", 12, 18))
        // A null result passed to the handler leaves the preview hidden.
        WallpaperCollectionHandler(activity).onResult(null)
        assertEquals(View.GONE, activity.previewImage.visibility)

        // Picking position 1, the 12 × 18 image, and then a second of looper time leaves the
        // preview visible at full alpha. The preview bitmap keeps the file's own size.
        activity.pick(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(activity.loading)
        assertEquals(View.VISIBLE, activity.previewImage.visibility)
        assertEquals(1f, activity.previewImage.alpha)
        val bitmap = (activity.previewImage.drawable as BitmapDrawable).bitmap
        assertEquals(listOf(12, 18), listOf(bitmap.width, bitmap.height))
    }

    @Test
    fun unreadableWallpaperEndsLoadingWithoutImage() {
        // Text saved as a .png can't be decoded; picking it ends loading with no drawable and the
        // preview at alpha 0.
        val broken = File(folder, "broken.png").apply { writeText("not an image") }
        val activity = start(Uri.fromFile(broken))
        activity.pick(0)
        assertNull(activity.previewImage.drawable)
        assertEquals(0f, activity.previewImage.alpha)
    }
}
