/*
 * Shows the Uris in EXTRA_WALLPAPERS as a two-column grid; a tap sets loading and passes the Uri
 * to a WallpaperCollectionHandler, which also receives the root view's window insets. animateIn
 * fades the preview in on the activity's main scope once a drawable arrives, and onDestroy cancels
 * that scope.
 */
package dralalio.launcher.theming.wallpapers

import android.app.Activity
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.WallpaperCollectionHandler
import app.core.WindowInsetsCompat
import dralalio.launcher.R
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/** Shows the wallpapers of a collection, the image Uris in [EXTRA_WALLPAPERS], and previews the one picked. */
class WallpaperCollectionActivity : Activity() {

    lateinit var header: View
    lateinit var guideline: Guideline
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: WallpaperAdapter
    lateinit var previewImage: ImageView

    /** Set while a picked wallpaper is being handed to the handler. */
    var loading = false

    /**
     * MainScope runs on the main thread, so animateIn can touch views; it lives until onDestroy.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallpaper_collection)
        // requireViewById throws if the layout lacks the id, so a missing view fails here rather
        // than later.
        header = requireViewById(R.id.header)
        guideline = requireViewById(R.id.guideline)
        recyclerView = requireViewById(R.id.wallpaper_list)
        previewImage = requireViewById(R.id.preview_image)

        val handler = WallpaperCollectionHandler(this)
        // A missing extra gives null, which orEmpty turns into an empty grid.
        val wallpapers = intent.getParcelableArrayListExtra<Uri>(EXTRA_WALLPAPERS).orEmpty()
        // This lambda sets the activity's loading flag, a separate field from the adapter's.
        adapter = WallpaperAdapter(wallpapers) {
            loading = true
            handler.onResult(it)
        }
        // Two equal columns; each cell fills its column's width.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        // The handler works on the wrapper, and impl unwraps its result back into the platform
        // insets the listener must return.
        requireViewById<View>(R.id.root).setOnApplyWindowInsetsListener { view, insets ->
            handler.applyWindowInsets(view, WindowInsetsCompat(insets)).impl
        }
    }

    override fun onDestroy() {
        // Cancelled before super, so fades still waiting in animateIn stop.
        scope.cancel()
        super.onDestroy()
    }

    /**
     * A dimension resource in whole pixels.
     */
    fun dimen(id: Int) = resources.getDimensionPixelSize(id)

    /** Fades the preview in once [result] holds its image. */
    fun animateIn(result: Deferred<Drawable?>) {
        // Hidden at once, so an old image does not show while the new one loads.
        previewImage.alpha = 0f
        scope.launch {
            // await suspends without blocking the main thread; a null result leaves the preview at
            // alpha 0.
            if (result.await() != null) previewImage.animate().alpha(1f)
        }
    }

    /** The wallpapers, each picked by a tap, unless a preview is [loading]. */
    class WallpaperAdapter(
        private val wallpapers: List<Uri>,
        private val onPick: (Uri) -> Unit
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * The adapter's own flag, which WallpaperCollectionCallback clears when a preview request
         * ends.
         */
        var loading = false

        override fun getItemCount() = wallpapers.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = ImageView(parent.context).apply {
                // Fixed height from wallpaper_height; CENTER_CROP fills the cell and trims the
                // overflow.
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, resources.getDimensionPixelSize(R.dimen.wallpaper_height))
                scaleType = ImageView.ScaleType.CENTER_CROP
            }
            // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val uri = wallpapers[position]
            (holder.itemView as ImageView).setImageURI(uri)
            // Set again on each bind, so a recycled view picks the Uri of its current position.
            holder.itemView.setOnClickListener {
                // Taps are ignored while the adapter's loading flag is true.
                if (!loading) onPick(uri)
            }
        }
    }

    companion object {
        const val EXTRA_WALLPAPERS = "dralalio.launcher.extra.WALLPAPERS"
    }
}
