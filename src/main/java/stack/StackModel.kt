package stack

import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateListOf
import cafe.adriel.voyager.core.stack.StackEvent

/** A stack of items that never holds fewer than minSize; current is the top item. */
class StackModel<T>(items: List<T>, private val minSize: Int) {
    val items = mutableStateListOf<T>().apply { addAll(items) }

    val current: State<T> = derivedStateOf { this.items.last() }

    var lastEvent: StackEvent = StackEvent.Idle

    fun canPop(): Boolean = items.size > minSize
}
