package app.core

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/** Publishes named events, such as a font change, to whoever collects [events]. */
class EventBus {
    private val eventFlow = MutableSharedFlow<String>(extraBufferCapacity = 64)
    val events = eventFlow.asSharedFlow()

    fun post(event: String) {
        eventFlow.tryEmit(event)
    }
}

/** One step of a 31-based hash: adds the hash of [value] to [hash], then multiplies. */
fun combineHash(value: String, hash: Int, multiplier: Int): Int = (hash + value.hashCode()) * multiplier
