package app.core

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.widget.ImageView
import dralalio.launcher.theming.wallpapers.WallpaperCollectionActivity
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/** A request to show the image at [data] in [target]; [listener] hears when it ends. */
class ImageRequest(val data: Uri?, val target: ImageViewTarget?, val listener: Listener?) {
    fun interface Listener {
        /** Called on the main thread when the request ends; [drawable] is null when it failed. */
        fun onEnd(request: ImageRequest, drawable: Drawable?)
    }
}

class ImageRequestBuilder(context: Context) {
    var data: Uri? = null
    var target: ImageViewTarget? = null
    var listener: ImageRequest.Listener? = null

    fun build() = ImageRequest(data, target, listener)
}

class ImageViewTarget(val view: ImageView) {
    fun onSuccess(drawable: Drawable) = view.setImageDrawable(drawable)
}

/** Runs image requests: their coroutines live in [scope], and decode on [defaults]' dispatcher, the IO one. */
class DefaultImageLoader(val context: Context) {
    class Defaults(val dispatcher: Lazy<CoroutineDispatcher>)

    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    val defaults = Defaults(lazy { Dispatchers.IO })
}

object ImageLoaderProvider {
    private var loader: DefaultImageLoader? = null

    @Synchronized
    fun get(context: Context): DefaultImageLoader =
        loader ?: DefaultImageLoader(context.applicationContext).also { loader = it }
}

/**
 * Decodes the request's image, in [config] (the decoder's choice when null) at 1/[sampleSize] of
 * its size (0 or 1: full size), then shows it in the target and tells the listener on the main
 * thread.
 */
class RequestExecution(
    private val loader: DefaultImageLoader,
    private val request: ImageRequest,
    private val config: Bitmap.Config?,
    private val sampleSize: Int
) : suspend (CoroutineScope) -> Drawable? {

    override suspend fun invoke(scope: CoroutineScope): Drawable? {
        val options = BitmapFactory.Options().also {
            if (config != null) it.inPreferredConfig = config
            it.inSampleSize = sampleSize
        }
        val bitmap = runCatching {
            loader.context.contentResolver.openInputStream(request.data!!).use {
                BitmapFactory.decodeStream(it, null, options)
            }
        }.onFailure { it.logError() }.getOrNull()
        val drawable = bitmap?.let { BitmapDrawable(loader.context.resources, it) }
        withContext(Dispatchers.Main) {
            drawable?.let { request.target?.onSuccess(it) }
            request.listener?.onEnd(request, drawable)
        }
        return drawable
    }
}

object CoroutineBuilders {
    /** Starts [block] in [scope] on [context]; [start] is the ordinal of its CoroutineStart. */
    fun <T> async(
        scope: CoroutineScope,
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> T,
        start: Int
    ): Deferred<T> = scope.async(context, CoroutineStart.entries[start], block)
}

/** The running request, whose [result] is the drawable it showed, or null. */
class RequestJob(private val deferred: Deferred<Drawable?>) {
    fun result() = deferred
}

class RequestDisposable(val request: ImageRequest, private val job: RequestJob) {
    fun job() = job
}

object RequestDisposables {
    fun create(request: ImageRequest, deferred: Deferred<Drawable?>) = RequestDisposable(request, RequestJob(deferred))
}

/** Ends the collection's loading state when a preview request ends, and logs a failure at [logPriority]. */
class WallpaperCollectionCallback(
    private val logPriority: Int,
    private val activity: WallpaperCollectionActivity
) : ImageRequest.Listener {
    override fun onEnd(request: ImageRequest, drawable: Drawable?) {
        activity.adapter.loading = false
        if (drawable == null) Log.println(logPriority, "Launcher", "Failed to load ${request.data}")
    }
}
