package dralalio.launcher.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import kotlinx.coroutines.android.awaitFrame

/** A layout whose children are stretched vertically by [stretch]: at 0 they rest, at 0.1 they are 10 % taller. */
class RubberBandLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val controller = Controller()

    var stretch = 0f
        set(value) {
            field = value
            for (i in 0 until childCount) {
                getChildAt(i).apply {
                    pivotY = 0f
                    scaleY = 1f + value
                }
            }
        }

    class Spec {
        var strength = 0f
    }

    /** One pass: moves a layout's stretch by [strength] in [frames] equal steps, one a frame. */
    class Animation(private val frames: Int, private val strength: Float) {
        suspend fun run(layout: RubberBandLayout) {
            val start = layout.stretch
            for (frame in 1..frames) {
                awaitFrame()
                layout.stretch = start + strength * frame / frames
            }
        }
    }

    class Controller {
        fun animate(frames: Int, spec: Spec.() -> Unit) = Animation(frames, Spec().apply(spec).strength)
    }

    companion object {
        fun controller(layout: RubberBandLayout) = layout.controller
    }
}
