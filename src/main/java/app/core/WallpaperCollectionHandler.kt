/*
 * Handles window insets and a returned image for the wallpaper collection screen. Inset handling
 * moves the header below the top system-bar inset and lifts the guideline and list padding above
 * the bottom inset. A returned Uri is loaded into the preview image asynchronously. The preview is
 * then shown and animated in with the load job's result.
 */
package app.core

import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import dralalio.launcher.R
import dralalio.launcher.theming.wallpapers.WallpaperCollectionActivity

internal class WallpaperCollectionHandler(
        @JvmField val activity: WallpaperCollectionActivity
) : WindowInsetsListener, ResultCallback {
	override fun applyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat {
		val systemBars = compat.impl.getInsets(WindowInsets.Type.systemBars())
		val navigationBars = systemBars.bottom
		val header = activity.header
		val params = header.layoutParams as ViewGroup.MarginLayoutParams
		// The margin is rebuilt from the base dimension on every pass, so repeated inset
		// dispatches do not add up.
		params.topMargin = activity.dimen(R.dimen.material36) + systemBars.top
		header.layoutParams = params
		activity.guideline.setGuidelineEnd(navigationBars)

		activity.recyclerView.also {
			val extraPadding = activity.dimen(R.dimen.material8)
			// Only the bottom padding changes. The other sides keep their current values.
			it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, navigationBars + extraPadding)
		}

		return compat
	}

	override fun onResult(value: Any?) {
		// A null result returns early and leaves all state unchanged.
		val uri = value as Uri? ?: return

		activity.loading = false
		activity.recyclerView.stopScroll()
		activity.adapter.loading = true
		val previewImage = activity.previewImage
		val imageLoader = ImageLoaderProvider.get(previewImage.context)
		val builder = ImageRequestBuilder(previewImage.context)
		builder.data = uri
		builder.target = ImageViewTarget(previewImage)
		builder.listener = WallpaperCollectionCallback(Log.WARN, activity)
		val request = builder.build()
		// Start loading the request asynchronously and bind it to its target
		val loader = imageLoader as DefaultImageLoader
		val disposable = RequestDisposables.create(
				request,
				CoroutineBuilders.async(
						loader.scope,
						loader.defaults.dispatcher.value,
						RequestExecution(loader, request, null, 0),
						2
				)
		)
		activity.previewImage.visibility = View.VISIBLE
		// The preview is made visible before the animation receives the result.
		activity.animateIn(disposable.job().result())
	}
}
