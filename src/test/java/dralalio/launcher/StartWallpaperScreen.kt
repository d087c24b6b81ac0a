package dralalio.launcher

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import dralalio.launcher.theming.wallpapers.WallpaperCollectionActivity
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the program under Robolectric, not a test: the Application from the manifest, then the
 * wallpaper screen on the image files of -Dimages (comma-separated), and writes a PNG of the
 * screen to -Dscreenshot. With -Dpick=N the Nth wallpaper is picked first. See the README.
 */
@RunWith(RobolectricTestRunner::class)
class StartWallpaperScreen {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication() as LauncherApplication
        val wallpapers = System.getProperty("images").split(',').map { Uri.fromFile(File(it).absoluteFile) }
        val intent = Intent(app, WallpaperCollectionActivity::class.java)
            .putParcelableArrayListExtra(WallpaperCollectionActivity.EXTRA_WALLPAPERS, ArrayList(wallpapers))
        val activity = Robolectric.buildActivity(WallpaperCollectionActivity::class.java, intent).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        looper.idle()
        System.getProperty("pick")?.let {
            activity.recyclerView.findViewHolderForAdapterPosition(it.toInt() - 1)!!.itemView.performClick()
            eventually { !activity.adapter.loading }
            looper.idleFor(Duration.ofSeconds(1))
        }

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val output = File(System.getProperty("screenshot", "screen.png"))
        output.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Started ${app.javaClass.simpleName}; ${wallpapers.size} wallpapers shown; screen written to $output")
    }
}
