/*
 * Plays a two-step rubber-band effect on the layout: one animation at the given strength, a short
 * pause, then one at the opposite strength.
 */
package app.core

import dralalio.launcher.ui.RubberBandLayout
import kotlinx.coroutines.delay

internal class RubberBandAnimation(
        private val layout: RubberBandLayout,
        private val strength: Float
) {
	private companion object {
		private const val QUICK_DURATION = 160L
	}

	suspend fun run() {
		RubberBandLayout.controller(layout).animate(2) {
			strength = this@RubberBandAnimation.strength
		}.run(layout)

		delay(QUICK_DURATION)
		RubberBandLayout.controller(layout).animate(2) {
			strength = -this@RubberBandAnimation.strength
		}.run(layout)
	}
}
