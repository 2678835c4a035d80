/*
 * Holds one navigation stack of screens, optionally nested under a parent stack, and ties each
 * rendered screen to saved UI state and lifecycle owners. renderScreen records every state key it
 * creates in keys and wraps content in the owners' providers. disposeScreen later disposes the
 * screen's registered owners and drops its keys, along with saved state that no holder is still
 * using.
 */
package app.screen

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import cafe.adriel.voyager.androidx.AndroidScreenLifecycleOwner
import kotlin.reflect.typeOf
import cafe.adriel.voyager.core.lifecycle.LocalNavigatorScreenLifecycleProvider
import cafe.adriel.voyager.core.lifecycle.MultipleProvideBeforeScreenContent
import lifecycle.ScreenRegistry
import cafe.adriel.voyager.core.lifecycle.DefaultScreenLifecycleOwner
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.concurrent.ThreadSafeMap
import cafe.adriel.voyager.core.concurrent.ThreadSafeSet
import stack.StackModel
import cafe.adriel.voyager.core.stack.StackEvent
import state.StateHolder

class ScreenStack(
    screens: List<Screen>,
    val name: String,
    private val stateHolder: StateHolder,
    options: StackOptions,
    val parent: ScreenStack?
) {

    // The stack must always hold at least one screen.
    @JvmField val backStack = StackModel<Screen>(screens, 1)

    /**
     * Keys handed out by renderScreen: screen key, screen name and an optional suffix, joined by
     * colons.
     */
    private val keys = ThreadSafeSet<String>()

    private val keyMap = ThreadSafeMap<String, ScreenStack>()

    /**
     * A root stack is at 0 and each nesting level adds one.
     */
    val depth: Int = parent?.let { it.depth + 1 } ?: 0

    fun disposeScreen(screen: Screen) {
        ScreenRegistry.owners.map.remove(screen.key)?.let {
            it.dispose(screen)
        }

        ScreenRegistry.nestedOwners.map.remove(screen.key)?.let { owners ->
            owners.forEach {
                it.value.dispose(screen)
            }
        }

        // Drops the saved state of every key that belongs to this screen.
        keys.filter { it.startsWith(screen.key) }
            .forEach {
                // Saved state is kept while a holder is active for the key, but the key leaves the
                // set either way.
                if (stateHolder.activeHolders.get(it) == null) {
                    stateHolder.savedStates.remove(it)
                }
                keys.remove(it)
            }
    }

    val currentScreen by derivedStateOf { backStack.current.value }

    /**
     * Returns false without changes when canPop refuses, otherwise removes the top screen and
     * records a Pop event.
     */
    fun pop(): Boolean {
        if (backStack.canPop()) {
            backStack.items.removeLast()
            backStack.lastEvent = StackEvent.Pop
            return true
        }
        return false
    }

    @SuppressLint("ComposableNaming")
    @Composable
    fun renderScreen(
        screenName: String,
        screen: Screen = currentScreen,
        content: @Composable () -> Unit
    ) {
        // For screen key "A" and screenName "main" this is "A:main", and a provider suffix "x"
        // gives "A:main:x".
        val key = screen.key + ":" + screenName
        keys.add(key)
        val screenOwner = remember(screen.key) { DefaultScreenLifecycleOwner }
        val ownerProvider = LocalNavigatorScreenLifecycleProvider.current
        // Keyed on screen.key, so the Android owner is looked up in ScreenRegistry, or created
        // there, once per screen rather than on every recomposition.
        val providedOwners = remember(screen.key) {
            listOf(
                ScreenRegistry.getOrCreate(screen, typeOf<AndroidScreenLifecycleOwner>()) { AndroidScreenLifecycleOwner.get(screen) }
                    as AndroidScreenLifecycleOwner
            )
        }
        val owners = remember(screenOwner, providedOwners) { listOf(screenOwner) + providedOwners }

        MultipleProvideBeforeScreenContent(
            owners,
            { suffix, inner ->
                val nestedKey = "$key:$suffix"
                keys.add(nestedKey)
                // Each provider's content gets its own saveable slot, apart from the screen
                // content saved under key.
                stateHolder.SaveableStateProvider(nestedKey, inner)
            }
        ) {
            stateHolder.SaveableStateProvider(key, content)
        }
    }
}
