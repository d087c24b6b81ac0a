package app.core

suspend fun runResumableCall(
    isPrimary: Boolean,
    config: CallConfig,
    index: Int,
    payload: Payload,
    secondaryIndex: Int,
    context: CallContext,
): Any? {
    // The primary path chooses between two handlers by the config's mode; otherwise `index` is used.
    val handler =
        if (isPrimary) {
            if (Selector.matches(config.mode)) config.payload
            else config.secondaryIndex
        } else config.index
    // The handler comes from `config`; the parameters, including `index`, are passed through
    // unchanged.
    return handler.call(index, payload, secondaryIndex, context)
}
