/*
 * Gives each key its own SaveableStateRegistry, seeded from the map saved when that key's content
 * last left the composition. While the content is shown, its registry sits in activeHolders; on
 * disposal the registry's values are saved into savedStates and the entry is removed, so coming
 * back restores them.
 */
package state

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.ReusableContent
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.LocalSaveableStateRegistry
import androidx.compose.runtime.saveable.SaveableStateRegistry
import java.util.concurrent.ConcurrentHashMap

/** Keeps each key's saveable state while its content is away, and provides it again when it comes back. */
class StateHolder {
    val savedStates = ConcurrentHashMap<String, Map<String, List<Any?>>>()
    val activeHolders = ConcurrentHashMap<String, SaveableStateRegistry>()

    @Composable
    fun SaveableStateProvider(key: String, content: @Composable () -> Unit) {
        // ReusableContent resets remembered state when the key changes, so a new registry is built
        // for the new key.
        ReusableContent(key) {
            val parent = LocalSaveableStateRegistry.current
            val registry = remember { SaveableStateRegistry(savedStates[key]) { parent?.canBeSaved(it) ?: true } }
            CompositionLocalProvider(LocalSaveableStateRegistry provides registry, content = content)
            DisposableEffect(key) {
                activeHolders[key] = registry
                onDispose {
                    savedStates[key] = registry.performSave()
                    activeHolders.remove(key)
                }
            }
        }
    }
}
