package app.core

fun interface CallHandler {
    suspend fun call(index: Int, payload: Payload, secondaryIndex: Int, context: CallContext): Any?
}

/** The handlers of a resumable call, by the path it takes (see runResumableCall). */
class CallConfig(
    val mode: Int,
    val payloadHandler: CallHandler,
    val primaryHandler: CallHandler,
    val secondaryHandler: CallHandler,
)

class Payload

class CallContext

object Selector {
    const val MODE_PAYLOAD = 1

    fun matches(mode: Int) = mode == MODE_PAYLOAD
}
