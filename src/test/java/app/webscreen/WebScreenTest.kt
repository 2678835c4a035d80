/*
 * Exercises the web screen's model on a launched app: the traced first load, page tracking,
 * recovery by domain switch or rebuild, and the order of back-button handling. Web client and
 * chrome client callbacks are called by hand on the shadow web view. Their effects are read from
 * the model's UI state, its page tracker and the events the tracker logs. Several steps replace
 * model.webView, so each test reads the view again after a step that can rebuild it.
 */
package app.webscreen

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.RenderProcessGoneDetail
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceResponse
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import app.TestApp
import app.bridge.DomainManager
import app.bridge.ReloadSignals
import com.openvision.come.R
import core.SuspendBlock
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WebScreenTest {
    @After
    fun close() = TestApp.close()

    private val networkError = object : WebResourceError() {
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, the code for a host name that cannot be resolved.
        override fun getErrorCode() = -2
        override fun getDescription() = "net::ERR_NAME_NOT_RESOLVED"
    }

    /**
     * Lines logged under this tag that start with Event:, in logging order.
     */
    private fun events() = TestApp.logs("SolneTecTracker").filter { it.startsWith("Event: ") }

    /**
     * The cast makes a test fail at once if the screen is in some other UI state.
     */
    private fun ui(model: WebScreenModel) = model.uiState.value as WebPageUiState

    @Test
    fun loadsTracedAndReportsPageEvents() {
        val activity = TestApp.launch().get()
        val model = TestApp.model(activity)
        val view = model.webView
        val client = shadowOf(view).webViewClient
        val chrome = shadowOf(view).webChromeClient
        assertSame(model.webViewClientAdapter, client)
        assertSame(model.chromeClientAdapter, chrome)
        val traceId = model.webTracker.traceId
        assertEquals("https://demo-site.example/?traceId=$traceId", shadowOf(view).lastLoadedUrl)
        // Launch alone logs four webview_instance_lifecycle events, and the page-started event
        // carries the trace id from the URL.
        assertEquals(4, events().count { it.startsWith("Event: webview_instance_lifecycle") })
        assertTrue(events().any { it.startsWith("Event: webview_page_started") && it.contains(traceId) })

        val url = model.currentUrl
        client.onPageStarted(view, url, null)
        TestApp.idle()
        assertTrue("the loading bar shows", events().any { it.startsWith("Event: loading_page_view") })
        chrome.onProgressChanged(view, 60)
        client.onPageCommitVisible(view, url)
        // A 404 on a script subresource raises the script error count and the 4xx count, and sets
        // the last status.
        client.onReceivedHttpError(view, TestApp.request("https://demo-site.example/app.js", false), WebResourceResponse("text/plain", "utf-8", 404, "Not Found", emptyMap(), null))
        chrome.onConsoleMessage(ConsoleMessage("boom", "app.js", 1, ConsoleMessage.MessageLevel.ERROR))
        client.onPageFinished(view, url)
        TestApp.idle()
        assertTrue("and hides", events().any { it.startsWith("Event: loading_page_duration") })
        val page = model.webTracker.buildPageState()
        assertEquals("page_finished", page.getString("page_phase"))
        // Progress 60 is kept as the fraction 0.6.
        assertEquals(0.6f, ui(model).progress)
        assertTrue(page.getBoolean("content_visible"))
        assertEquals(1, page.getInt("subresource_script_http_error_count"))
        assertEquals(1, page.getInt("resource_http_4xx_count"))
        assertEquals(404, page.getInt("last_resource_http_status"))
        assertEquals(1, page.getInt("js_console_error_count"))
        assertTrue(ui(model).contentVisible && !ui(model).loading && ui(model).errorKind == WebErrorKind.NONE)

        var picked: Array<Uri>? = null
        // The chooser starts an activity for result, and the returned data URI reaches the page's
        // callback as a one-element array.
        chrome.onShowFileChooser(view, ValueCallback { picked = it }, null)
        val pick = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://docs/a.txt")))
        assertEquals(listOf(Uri.parse("content://docs/a.txt")), picked?.toList())
    }

    @Test
    fun networkErrorsSwitchDomainThenShowTheErrorWhoseRetryRebuilds() {
        val activity = TestApp.launch().get()
        DomainManager.domains = listOf("demo-site.example", "other.example")
        val model = TestApp.model(activity)
        val first = model.webView
        // A network error on the loaded page moves to the next domain in the list and rebuilds the
        // web view on it.
        shadowOf(first).webViewClient.onReceivedError(first, TestApp.request(model.currentUrl, true), networkError)
        assertEquals("other.example", DomainManager.currentDomain)
        assertNotSame(first, model.webView)
        assertTrue(shadowOf(model.webView).lastLoadedUrl.startsWith("https://other.example/?traceId="))
        assertTrue(events().any { it.startsWith("Event: webview_domain_switch") })

        val second = model.webView
        // With the list used up, the second error keeps the view and shows the network error
        // instead.
        shadowOf(second).webViewClient.onReceivedError(second, TestApp.request(model.currentUrl, true), networkError)
        assertSame("no domain is left", second, model.webView)
        assertEquals(WebErrorKind.NETWORK, ui(model).errorKind)

        TestApp.idle()
        // The Retry button is found in the Compose semantics tree by its text and clicked through
        // its OnClick action.
        val retry = TestApp.nodes(activity).single { it.config.getOrNull(SemanticsProperties.Text)?.firstOrNull()?.text == "Retry" }
        retry.config[SemanticsActions.OnClick].action!!.invoke()
        assertNotSame(second, model.webView)
        assertTrue(shadowOf(model.webView).lastLoadedUrl.contains("_t="))
        assertTrue(events().any { it.startsWith("Event: retry_page_button_click") })
    }

    @Test
    fun rendererGoneAndSilentPagesRebuild() {
        val model = TestApp.model(TestApp.launch().get())
        val first = model.webView
        shadowOf(first).webViewClient.onRenderProcessGone(first, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        val second = model.webView
        assertNotSame(first, second)

        // The page stays blank past the watchdog: the white-screen check, then one silent rebuild.
        TestApp.idle(model.webTracker.watchdogTimeoutMs)
        // Once the watchdog timeout passes, the page is probed with SuspendBlock.DOM_PROBE; a
        // complete document with an empty body counts as a white screen.
        assertEquals(SuspendBlock.DOM_PROBE, shadowOf(second).lastEvaluatedJavascript)
        shadowOf(second).lastEvaluatedJavascriptCallback.onReceiveValue("{\"readyState\":\"complete\",\"bodyChildren\":0,\"bodyTextLength\":0}")
        assertTrue(events().any { it.startsWith("Event: webview_white_screen_check") && it.contains("white_screen") })
        TestApp.idle()
        assertNotSame(second, model.webView)
    }

    @Test
    fun aHighRiskStartReloadsOnceWithTheRecoveryMarker() {
        // A renderer-gone time of now, written to app_prefs before launch, makes the start high
        // risk.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_prefs", 0).edit().putLong("web_renderer_gone_at", System.currentTimeMillis()).commit()
        val model = TestApp.model(TestApp.launch().get())
        assertTrue(model.entryInfo.highRisk)
        // After 3500 ms the page reloads with the _wr=1 marker.
        TestApp.idle(3500)
        assertTrue(shadowOf(model.webView).lastLoadedUrl.contains("_wr=1"))
    }

    @Test
    fun backHidesTheCustomViewThenPopsTheQueueThenLeavesWhenThePageConfirms() {
        val activity = TestApp.launch().get()
        val model = TestApp.model(activity)
        val view = model.webView
        fun back() = activity.onBackPressedDispatcher.onBackPressed().also { TestApp.idle() }
        var hidden = false
        shadowOf(view).webChromeClient.onShowCustomView(View(activity)) { hidden = true }
        TestApp.idle()
        // First press: the open custom view is hidden through its callback and cleared from the UI
        // state.
        back()
        assertTrue(hidden)
        assertNull(ui(model).customView)

        model.jsBridgeQueue.add("dialog")
        // Second press: with the custom view gone, the entry in the page's back queue is removed
        // and onNativeBack is sent.
        back()
        assertTrue(model.jsBridgeQueue.isEmpty())
        assertTrue(shadowOf(view).lastEvaluatedJavascript.contains("onNativeBack"))

        model.jsBridgeHandler.setIntercept(true, null, null)
        // With interception on, back sends onNativeExit and waits; the activity finishes only
        // after the page confirms with the pending exitRequestId.
        back()
        val requestId = model.jsBridgeHandler.exitRequestId
        assertTrue(shadowOf(view).lastEvaluatedJavascript.contains("\"onNativeExit\""))
        assertFalse(activity.isFinishing)
        TestApp.page(view, """{"id":"p1","type":"request","action":"confirmExitApp","payload":{"requestId":"$requestId"}}""")
        TestApp.idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aReloadSignalReloadsTheEntryUrlAndBackTwiceLeaves() {
        val activity = TestApp.launch().get()
        val model = TestApp.model(activity)
        ReloadSignals.record("admin_manual_reload", null)
        TestApp.idle()
        val loaded = shadowOf(model.webView).lastLoadedUrl
        // The reload goes to the entry URL with a _t parameter.
        assertTrue(loaded, loaded.startsWith("https://demo-site.example/?_t="))

        // With no custom view, queue or intercept, the first press only shows the press-again
        // toast and the second finishes.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(activity.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
