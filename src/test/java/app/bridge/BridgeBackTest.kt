/*
 * Tests the back-button and exit side of the JavaScript bridge on a bare activity that holds one
 * AppWebView, with a JsBridgeHandler built on the view's bridge manager scope. Page messages are
 * fed in with TestApp.page, and native scripts are read back from the shadow web view's last
 * evaluated JavaScript. askToExit is the shared step: it makes exit-1 the pending request and
 * sends onNativeExit to the page, which the tests then confirm or answer with an error. The main
 * looper is paused, so posted work runs only when idle is called.
 */
package app.bridge

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import androidx.compose.runtime.mutableStateOf
import app.TestApp
import app.jobs.ExitBlock
import app.ui.BackExitAction
import app.webclient.JsBridgeHandler
import app.webview.AppWebView
import com.openvision.come.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BridgeBackTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val view = AppWebView(activity).also { activity.setContentView(it) }
    private val manager = view.jsBridgeManager
    private val handler = JsBridgeHandler(activity, manager.scope) { manager.webViewBridge }
    /**
     * Counts calls of the callback handed to ExitBlock: it stays 0 when the page confirms and
     * becomes 1 when the page answers the exit request with an error.
     */
    private var left = 0

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun page(raw: String) = TestApp.page(view, raw)
    private fun askToExit() {
        // Set before the request goes out, because the page's confirmation is checked against
        // exitRequestId.
        handler.exitRequestId = "exit-1"
        C4.A_2.q(manager.scope, null, ExitBlock(manager.webViewBridge, handler, "exit-1", { left++ }, null, 5), 3)
        idle()
        assertTrue(shadowOf(view).lastEvaluatedJavascript.contains("\"action\":\"onNativeExit\",\"payload\":{\"requestId\":\"exit-1\"}"))
    }

    @Test
    fun interceptKeepsItsDeadlineUntilCleared() {
        handler.setIntercept(true, "dialog", 5000L)
        // The Robolectric clock does not move between these calls, so the deadline is exactly now
        // plus the 5000 ms given.
        assertEquals(SystemClock.elapsedRealtime() + 5000, handler.backState.expiresAt)
        assertEquals(mapOf("enabled" to false), handler.clear())
        assertFalse(handler.backState.enabled)
    }

    @Test
    fun onlyThePendingExitRequestIsConfirmedAndLeaves() {
        manager.exitConfirmHandler = handler::confirmExitApp
        assertFalse(handler.confirmExitApp(null))
        askToExit()
        page("""{"id":"w1","type":"request","action":"confirmExitApp","payload":{"requestId":"exit-0"}}""")
        assertFalse(activity.isFinishing)
        page("""{"id":"w2","type":"request","action":"confirmExitApp","payload":{"requestId":"exit-1"}}""")
        assertTrue(activity.isFinishing)
        // The first confirmation uses the id up, so repeating it returns false.
        assertFalse(handler.confirmExitApp("exit-1"))
        // Running three seconds of posted work shows that a confirmed exit does not also run the
        // ExitBlock callback.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(0, left)
    }

    @Test
    fun aFailedExitRequestEndsTheInterceptAndLeavesAsWithoutABridge() {
        handler.setIntercept(true, "dialog", null)
        askToExit()
        // The native request's own id, taken from its script, is what the page's error reply must
        // name in replyTo.
        val id = Regex("\"id\":\"([^\"]+)\"").find(shadowOf(view).lastEvaluatedJavascript)!!.groupValues[1]
        page("""{"id":"w1","type":"error","action":"onNativeExit","meta":{"replyTo":"$id"}}""")
        assertEquals(1, left)
        assertFalse(handler.backState.enabled)
        assertNull(handler.exitRequestId)
    }

    @Test
    fun backExitActionLeavesOnTheSecondPress() {
        val action = BackExitAction(6, activity, mutableStateOf<Long?>(null))
        action.a()
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        action.a()
        assertTrue(activity.isFinishing)
    }
}
