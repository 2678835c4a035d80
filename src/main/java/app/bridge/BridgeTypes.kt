package app.bridge

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Job

/** What an `error` reply from the page fails its request with. */
class BridgeException(val payload: Any?) : Exception("Bridge error: $payload")

/** A request waiting for the page's reply, and its timeout job. */
data class PendingRequest(val deferred: CompletableDeferred<Any?>, val job: Job)
