package lifecycle

import cafe.adriel.voyager.core.concurrent.ThreadSafeMap
import cafe.adriel.voyager.core.lifecycle.ScreenDisposable
import cafe.adriel.voyager.core.screen.Screen
import kotlin.reflect.KType

/** A thread-safe map under the name the registry gives it. */
class OwnerMap<V> {
    val map = ThreadSafeMap<String, V>()
}

/** The lifecycle owners of each screen, by screen key: a screen-wide owner, and its owners by type. */
object ScreenRegistry {
    val owners = OwnerMap<ScreenDisposable>()
    val nestedOwners = OwnerMap<ThreadSafeMap<KType, ScreenDisposable>>()

    fun <T : ScreenDisposable> getOrCreate(screen: Screen, type: KType, factory: () -> T): ScreenDisposable {
        val byType = nestedOwners.map.getOrPut(screen.key) { ThreadSafeMap() }
        return byType.getOrPut(type) { factory() }
    }
}
