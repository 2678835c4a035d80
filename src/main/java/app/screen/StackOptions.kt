package app.screen

import cafe.adriel.voyager.core.lifecycle.ScreenDisposable
import cafe.adriel.voyager.core.screen.Screen

/** How a screen stack is set up; the root stack takes the defaults. */
class StackOptions

/** Lets a screen's owner go when its screen leaves the stack. */
internal fun ScreenDisposable.dispose(screen: Screen) = onDispose(screen)
