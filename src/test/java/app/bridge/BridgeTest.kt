/*
 * Tests the request and response protocol of the JavaScript bridge in both directions, on the web
 * view of a fully launched app. Native requests run webViewBridge.request in the manager's
 * coroutine scope and come back as deferreds. Page messages go in as raw JSON through
 * TestApp.page, and every answer is read from the last script the shadow web view evaluated. reply
 * ties a page answer to a native request by copying the request's id into meta.replyTo.
 */
package app.bridge

import android.app.Activity
import android.os.Looper
import app.TestApp
import app.webview.AppWebView
import java.time.Duration
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BridgeTest {
    @After
    fun close() = TestApp.close()

    // The app's own web view, made by createWebView and shown by the web screen.
    private val model = TestApp.model(TestApp.launch().get())
    private val view = model.webView
    private val manager = view.jsBridgeManager
    private val bridge = manager.webViewBridge

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun script() = shadowOf(view).lastEvaluatedJavascript
    private fun page(raw: String) = TestApp.page(view, raw)
    /**
     * Idling right after starting the coroutine lets the request script reach the web view before
     * the test reads or answers it; the default timeout is 1000 ms.
     */
    private fun ask(timeout: Long = 1000) = manager.scope.async { bridge.request("ping", mapOf("a" to 1), timeout) }.also { idle() }
    private fun reply(type: String) {
        // Takes the first id field of the last script, which is the id of the native request just
        // sent.
        val id = Regex("\"id\":\"([^\"]+)\"").find(script())!!.groupValues[1]
        page("""{"id":"w1","type":"$type","action":"ping","payload":"pong","meta":{"replyTo":"$id"}}""")
    }

    @Test
    fun nativeRequestReachesThePageAndResolvesWithItsResponse() {
        val answer = ask()
        assertTrue(script().contains("\"type\":\"request\",\"action\":\"ping\",\"payload\":{\"a\":1}"))
        reply("response")
        // getCompleted throws unless the deferred has already finished, so handling the page's
        // response must settle it.
        assertEquals("pong", answer.getCompleted())
    }

    @Test
    fun nativeRequestFailsOnAnErrorAndWhenNothingAnswers() {
        val failed = ask()
        reply("error")
        assertEquals("pong", (failed.getCompletionExceptionOrNull() as BridgeException).payload)
        val unanswered = ask(500)
        // The timeout follows the main looper's clock: advancing it by the 500 ms given fails the
        // request with TimeoutException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(unanswered.getCompletionExceptionOrNull() is TimeoutException)
    }

    @Test
    fun pageRequestsGetTheirHandlersReplyOrInvalidAction() {
        val handler = model.jsBridgeHandler
        page("""{"id":"w1","type":"request","action":"setIntercept","payload":{"enabled":true,"reason":"dialog"}}""")
        assertTrue(handler.backState.enabled)
        assertTrue(script().contains("\"type\":\"response\",\"action\":\"setIntercept\",\"payload\":{\"enabled\":true},\"meta\":{\"replyTo\":\"w1\"}"))
        page("""{"id":"w2","type":"request","action":"goBack"}""")
        // An action with no handler, here goBack, gets an error reply whose payload carries a
        // code, still addressed to the request's id.
        assertTrue(script().contains("\"type\":\"error\",\"action\":\"goBack\",\"payload\":{\"code\":4001,"))
        assertTrue(script().contains("\"meta\":{\"replyTo\":\"w2\"}"))
        // A handler that fails answers with an error too.
        page("""{"id":"w3","type":"request","action":"setIntercept"}""")
        assertTrue(script().contains("\"type\":\"error\",\"action\":\"setIntercept\""))
        assertTrue(script().contains("\"meta\":{\"replyTo\":\"w3\"}"))
        val before = script()
        // Input that is not JSON is dropped with no reply script.
        page("{not json")
        assertEquals(before, script())
    }

    @Test
    fun pageBackEntriesQueueUpAndReloadSignalsReachThePage() {
        // A page request with action add appends its payload to the model's back queue.
        page("""{"id":"w1","type":"request","action":"add","payload":"modal"}""")
        assertEquals(listOf("modal"), model.jsBridgeQueue)
        // Recording a reload signal sends an onReloadSignal event carrying the reason to the open
        // page once the main looper runs.
        ReloadSignals.record("admin", null)
        idle()
        assertTrue(script().contains("\"type\":\"event\",\"action\":\"onReloadSignal\""))
        assertTrue(script().contains("\"reason\":\"admin\""))
        // A later page does not hear of it.
        val later = AppWebView(view.context).also { (it.context as Activity).setContentView(it) }
        idle()
        assertNull(shadowOf(later).lastEvaluatedJavascript)
    }
}
