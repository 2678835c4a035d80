package app.events

import app.bridge.ReloadSignal
import kotlinx.coroutines.flow.MutableStateFlow

/** Shared by every web view's bridge: the latest reload signal, which the pages hear of. */
object EventHub {
    val signals = MutableStateFlow<ReloadSignal?>(null)
}
