/*
 * Runs RubberBandAnimation from a main-thread coroutine and advances Robolectric's looper clock to
 * read the child's scale after 100 ms and after 200 ms.
 */
package app.core

import android.os.Looper
import android.view.View
import dralalio.launcher.ui.RubberBandLayout
import java.time.Duration
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RubberBandAnimationTest {

    @Test
    fun stretchesThenComesBackToRest() {
        val layout = RubberBandLayout(RuntimeEnvironment.getApplication())
        val child = View(layout.context).also { layout.addView(it) }
        val looper = shadowOf(Looper.getMainLooper())

        val run = MainScope().launch { RubberBandAnimation(layout, 0.25f).run() }
        looper.idleFor(Duration.ofMillis(100))
        // After 100 ms the only child is scaled to 1 + 0.25. After another 100 ms it is back to 1
        // and the coroutine has finished.
        assertEquals(1.25f, child.scaleY)
        looper.idleFor(Duration.ofMillis(100))
        assertEquals(1f, child.scaleY)
        assertTrue(run.isCompleted)
    }
}
