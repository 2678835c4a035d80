package app

import android.net.Uri
import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getAllSemanticsNodes
import app.bridge.DomainManager
import app.bridge.JsBridgeManager
import app.bridge.ReloadSignals
import app.start.MainActivity
import app.webscreen.WebScreen
import app.webscreen.WebScreenModel
import com.openvision.come.R
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

/** Starts the app as its users do, and reads what it shows. */
object TestApp {
    /** Lets the given time pass, then runs what the app's threads have due, the splash threads' too. */
    fun idle(ms: Long = 100) {
        // The app's own threads finish what is due before the clock moves, so nothing they schedule lands past it.
        drain()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        drain()
    }

    private fun drain() = repeat(3) {
        ShadowLooper.getAllLoopers().filter { it != Looper.getMainLooper() && it.thread.isAlive }.forEach { runCatching { shadowOf(it).idle() } }
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Launches MainActivity; without the clip registered the splash fails and the web screen shows at once. */
    fun launch(withClip: Boolean = false): ActivityController<MainActivity> {
        // Static state outlives a test in Robolectric's sandbox: each start begins from the defaults.
        DomainManager.currentDomain = "demo-site.example"
        DomainManager.domains = listOf("demo-site.example")
        DomainManager.failureCounts.clear()
        ReloadSignals.pending.value = null
        freshComposeDispatcher()
        if (withClip) {
            val app = RuntimeEnvironment.getApplication()
            val clip = Uri.parse("android.resource://${app.packageName}/${R.raw.splash}")
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, clip), ShadowMediaPlayer.MediaInfo(1000, 0))
        }
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        launched = controller
        idle()
        return controller
    }

    private var launched: ActivityController<MainActivity>? = null

    /** Ends the test's app, so that its screen stops collecting the app-wide signals. */
    fun close() {
        launched?.let { runCatching { it.pause().stop().destroy() } }
        launched = null
    }

    /** Compose keeps the main thread's UI dispatcher across Robolectric's tests: point it at this test's Choreographer. */
    private fun freshComposeDispatcher() {
        fun set(target: Any, name: String, value: Any) = target.javaClass.getDeclaredField(name).apply { isAccessible = true }.set(target, value)
        val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        val choreographer = Choreographer.getInstance()
        set(dispatcher, "choreographer", choreographer)
        set(dispatcher, "scheduledFrameDispatch", false)
        set(dispatcher, "scheduledTrampolineDispatch", false)
        set(dispatcher.javaClass.getDeclaredField("frameClock").apply { isAccessible = true }.get(dispatcher), "choreographer", choreographer)
    }

    fun model(activity: MainActivity): WebScreenModel = (activity.stack!!.currentScreen as WebScreen).navigator.model!!

    /** Posts raw to the app as the page's bridge script does, and runs what it starts. */
    fun page(view: WebView, raw: String) {
        (shadowOf(view).getJavascriptInterface("ComeAppBridge") as JsBridgeManager.PageEntry).postMessage(raw)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun logs(tag: String): List<String> = ShadowLog.getLogsForTag(tag).map { it.msg }

    fun request(url: String, mainFrame: Boolean) = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders(): Map<String, String> = emptyMap()
    }

    fun nodes(activity: MainActivity): List<SemanticsNode> {
        fun find(v: View): View? = if (v is ViewRootForTest) v else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return (find(activity.window.decorView) as ViewRootForTest).semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
    }
}
