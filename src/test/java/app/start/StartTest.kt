/*
 * Runs the main activity end to end: the splash clip first, then the web screen inside a screen
 * stack with its lifecycle owners and saved state. TestApp.launch starts the activity,
 * TestApp.idle runs the looper, and TestApp.close runs after each test. The second test builds its
 * own stack on the launched web screen to check popping.
 */
package app.start

import androidx.lifecycle.Lifecycle
import app.TestApp
import app.screen.ScreenStack
import app.screen.StackOptions
import app.webscreen.WebScreen
import cafe.adriel.voyager.androidx.AndroidScreenLifecycleOwner
import lifecycle.ScreenRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import state.StateHolder

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @After
    fun close() = TestApp.close()

    @Test
    fun splashPlaysThenTheWebScreenLoadsInTheScreenStack() {
        val controller = TestApp.launch(withClip = true)
        val activity = controller.get()
        assertTrue(activity.splash!!.playStarted)
        assertNull("the web screen waits for the clip", activity.stack)
        // Advancing 1500 ms lets the splash end and the web screen load its traced URL.
        TestApp.idle(1500)
        val model = TestApp.model(activity)
        val loaded = shadowOf(model.webView).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("https://demo-site.example/?traceId="))
        assertTrue(TestApp.logs("webTrace").any { it.startsWith("initialLoad ") })

        val stack = activity.stack!!
        val screen = stack.currentScreen
        // Nested lifecycle owners are registered under the screen's key; the web screen has
        // exactly one, and it is resumed.
        val owner = ScreenRegistry.nestedOwners.map[screen.key]!!.values.single() as AndroidScreenLifecycleOwner
        assertEquals(Lifecycle.State.RESUMED, owner.lifecycle.currentState)
        // pop returns false and keeps the screen when only the root is left.
        assertFalse("the root screen stays", stack.pop())

        // The screen leaves the composition: its state is saved; disposing the screen drops it and its owners.
        controller.pause().stop().destroy()
        TestApp.idle()
        // Saved entries use the screen's key as a prefix, which is how both checks find them.
        assertTrue(activity.stateHolder.savedStates.keys.any { it.startsWith(screen.key) })
        stack.disposeScreen(screen)
        assertTrue(activity.stateHolder.savedStates.keys.none { it.startsWith(screen.key) })
        assertNull(ScreenRegistry.nestedOwners.map[screen.key])
    }

    @Test
    fun popLeavesTheScreenBelow() {
        val activity = TestApp.launch().get()
        val first = TestApp.model(activity).let { activity.stack!!.currentScreen as WebScreen }
        // A second web screen that shares the first one's navigator, file chooser and exit state,
        // placed on top of it.
        val second = WebScreen("https://other.example", first.navigator, first.fileChooser, first.exitState)
        val stack = ScreenStack(listOf(first, second), "test", StateHolder(), StackOptions(), null)
        assertSame(second, stack.currentScreen)
        assertTrue(stack.backStack.canPop())
        assertTrue(stack.pop())
        assertSame(first, stack.currentScreen)
        assertFalse(stack.pop())
        assertNotNull(stack.currentScreen)
    }
}
