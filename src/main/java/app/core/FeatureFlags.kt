package app.core

import java.util.concurrent.CopyOnWriteArrayList
import java.util.function.Consumer

interface FeatureFlags {
    /** [listener] gets the premium state each time it changes. */
    fun addPremiumListener(listener: Consumer<Boolean>)
}

/** The purchase state. It starts unpaid; only the store's report changes it. */
class FeatureFlagsImpl : FeatureFlags {
    data class Status(val isPremium: Boolean)

    @Volatile
    private var status = Status(isPremium = false)
    private val listeners = CopyOnWriteArrayList<Consumer<Boolean>>()

    fun currentStatus() = status

    fun setStatus(status: Status) {
        if (status == this.status) return
        this.status = status
        listeners.forEach { it.accept(status.isPremium) }
    }

    override fun addPremiumListener(listener: Consumer<Boolean>) {
        listeners += listener
    }
}

object BuildFlags {
    /** Whether a font change ends the process instead of rebuilding the fonts in place. */
    const val exitProcessOnChange = false
}
