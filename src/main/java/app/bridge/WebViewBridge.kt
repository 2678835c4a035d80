/*
 * Carries JSON messages both ways between native code and the page in target. Native requests wait
 * for a reply, native events get none, and page messages arrive as raw strings through
 * handleMessage. Replies and timeouts meet in pendingRequests, where whoever removes an id first
 * settles that request. Page requests and events run the handlers for their action in coroutines
 * launched on scope.
 */
package app.bridge

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.openvision.come.model.BridgeCode
import com.openvision.come.model.BridgeMessage
import com.openvision.come.model.BridgeMeta
import java.io.Serializable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import app.webview.AppWebView

class WebViewBridge(
    private val target: AppWebView,
    private val scope: CoroutineScope
) {
    private val json = Gson()
    /**
     * Open native requests by message id. An entry stays until a reply arrives, the timeout fires
     * or the waiting caller leaves request.
     */
    private val pendingRequests = ConcurrentHashMap<String, PendingRequest>()
    private val handlers = ConcurrentHashMap<String, suspend (Any?) -> Any?>()
    private val idCounter = AtomicInteger(1)

    private val bridgeName = "ComeAppBridge"

    /**
     * Suspends until the page answers. A response returns its payload, an error throws
     * BridgeException, and no answer within timeoutMillis throws TimeoutException from the timer
     * job.
     */
    suspend fun request(action: String, payload: Any?, timeoutMillis: Long): Any? {
        val id = nextId()
        val deferred = CompletableDeferred<Any?>()
        val job = scope.launch {
            awaitTimeout(timeoutMillis, deferred, id, action)
        }
        pendingRequests[id] = PendingRequest(deferred, job)
        val meta = BridgeMeta(System.currentTimeMillis(), "native")
        sendToWeb(BridgeMessage(id = id, type = "request", action = action, payload = payload, meta = meta))
        return try {
            deferred.await()
        } finally {
            // Runs on every exit, caller cancellation included, so the entry is dropped and the
            // timer stopped even when no reply came.
            pendingRequests.remove(id)
            job.cancel()
        }
    }

    /** The page's requests and events for [action] run [handler]. */
    fun registerHandler(action: String, handler: suspend (Any?) -> Any?) {
        handlers[action] = handler
    }

    /**
     * The message gets an id, but nothing is stored under it, so any reply from the page finds no
     * entry and is ignored.
     */
    fun sendEvent(action: String, payload: Serializable?) {
        val id = nextId()
        val meta = BridgeMeta(System.currentTimeMillis(), "native")
        sendToWeb(BridgeMessage(id = id, type = "event", action = action, payload = payload, meta = meta))
    }

    /**
     * Joins the clock in base 36 with a counter: at 1000 ms and count 1 this gives "n-rs-1". The
     * counter keeps ids apart within one millisecond.
     */
    private fun nextId(): String = "n-${System.currentTimeMillis().toString(36)}-${idCounter.getAndIncrement()}"

    fun handleMessage(raw: String?) {
        // Null or empty input and malformed JSON are dropped, and any type outside the four
        // handled ones falls through doing nothing.
        if (raw.isNullOrEmpty()) return
        val message = try {
            json.fromJson<BridgeMessage>(raw, object : TypeToken<BridgeMessage>() {}.type)
        } catch (t: JsonSyntaxException) {
            println("Invalid JSON message from web: $raw")
            return
        }
        when (message.type) {
            "response", "error" -> resolvePending(message)
            "event" -> {
                val handler = handlers[message.action]
                if (handler != null) {
                    // Events with no handler are dropped, and events never get a reply, so a
                    // handler's failure is dropped too.
                    scope.launch { runCatching { handler(message.payload) } }
                }
            }
            "request" -> {
                // A request with no handler gets an INVALID_ACTION error right away, linked back
                // to it through replyTo.
                val handler = handlers[message.action] ?: run {
                    sendToWeb(
                        BridgeMessage(
                            id = nextId(),
                            type = "error",
                            action = message.action,
                            payload = mapOf("code" to BridgeCode.INVALID_ACTION.code, "message" to "No handler for action: ${message.action}"),
                            meta = BridgeMeta(replyTo = message.id)
                        )
                    )
                    return
                }
                scope.launch { runRequestHandler(handler, message) }
            }
        }
    }

    private fun resolvePending(message: BridgeMessage) {
        // Falls back to the message's own id when meta or replyTo is absent.
        val replyId = message.meta?.replyTo ?: message.id
        // Removing first lets only one of reply or timeout settle the deferred, and a late or
        // unknown reply just returns.
        val pending = pendingRequests.remove(replyId) ?: return
        val (sink, job) = pending
        job.cancel()
        if (message.type == "response") {
            sink.complete(message.payload)
        } else {
            sink.completeExceptionally(BridgeException(message.payload))
        }
    }

    // Fails the pending request if the web side does not answer in time.
    private suspend fun awaitTimeout(timeoutMillis: Long, deferred: CompletableDeferred<Any?>, id: String, action: String) {
        delay(timeoutMillis)
        if (pendingRequests.remove(id) != null) {
            deferred.completeExceptionally(TimeoutException("Request timed out: $action"))
        }
    }

    // Runs the registered handler and sends its result back as the response, or its failure as
    // an error.
    private suspend fun runRequestHandler(handler: suspend (Any?) -> Any?, message: BridgeMessage) {
        val result = try {
            handler(message.payload)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Unlike the no-handler reply, this payload has no code, only a message, which falls
            // back to the exception's class name.
            sendToWeb(
                BridgeMessage(
                    id = nextId(),
                    type = "error",
                    action = message.action,
                    payload = mapOf("message" to (e.message ?: e.javaClass.simpleName)),
                    meta = BridgeMeta(replyTo = message.id)
                )
            )
            return
        }
        sendToWeb(
            BridgeMessage(
                id = nextId(),
                type = "response",
                action = message.action,
                payload = result,
                meta = BridgeMeta(replyTo = message.id)
            )
        )
    }

    private fun sendToWeb(message: BridgeMessage) {
        val data = json.toJson(message)
        // The JSON is inlined as a literal. It goes to __ComeAppBridge__._handleMessage wrapped in
        // a MessageEvent when that exists, else to window.postMessage with origin '*'.
        val script = """
            (function() {
                const message = new MessageEvent('message', { data: $data });
                if (window.__${bridgeName}__ && typeof window.__${bridgeName}__._handleMessage === 'function') {
                    window.__${bridgeName}__._handleMessage(message);
                } else if (window.postMessage) {
                    window.postMessage($data, '*');
                }
            })();
        """.trimIndent()
        // Evaluation is queued through target.post, and the null callback discards the script's
        // result.
        target.post {
            target.evaluateJavascript(script, null)
        }
    }

}
