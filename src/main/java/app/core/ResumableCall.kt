package app.core

suspend fun runResumableCall(
    isPrimary: Boolean,
    config: CallConfig,
    index: Int,
    payload: Payload,
    secondaryIndex: Int,
    context: CallContext,
): Any? {
    // The primary path chooses between two handlers by the config's mode; otherwise the secondary
    // handler is used.
    val handler =
        if (isPrimary) {
            if (Selector.matches(config.mode)) config.payloadHandler
            else config.primaryHandler
        } else config.secondaryHandler
    // The handler comes from `config`; the parameters, including `index`, are passed through
    // unchanged.
    return handler.call(index, payload, secondaryIndex, context)
}
