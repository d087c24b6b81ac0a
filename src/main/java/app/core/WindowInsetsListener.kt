package app.core

import android.view.View
import android.view.WindowInsets

interface WindowInsetsListener {
    fun applyWindowInsets(view: View, compat: WindowInsetsCompat): WindowInsetsCompat
}

/** Wraps the platform insets that a view is given. */
class WindowInsetsCompat(@JvmField val impl: WindowInsets)

interface ResultCallback {
    fun onResult(value: Any?)
}
