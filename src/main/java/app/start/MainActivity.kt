package app.start

import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import app.bridge.AlphaVideoRegion
import app.bridge.SplashVideoConfig
import app.bridge.SplashVideoView
import app.entry.EntryUrlResolver
import app.navigation.AppNavigator
import app.navigation.RouteMapper
import app.screen.ScreenStack
import app.screen.StackOptions
import app.webclient.WebFileChooser
import app.webscreen.WebScreen
import com.openvision.come.R
import core.SplashCallbacks
import core.SplashEventSink
import report.SplashReporter
import state.StateHolder
import ui.SplashConfig

/** The launcher: the splash clip first, then the screen stack with the web screen for the entry URL. */
class MainActivity : ComponentActivity(), SplashCallbacks, SplashEventSink, SplashReporter {
    lateinit var fileChooser: WebFileChooser
    var splash: SplashVideoView? = null
    var stack: ScreenStack? = null
    val stateHolder = StateHolder()
    private var splashStarted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fileChooser = WebFileChooser(this)
        // The clip holds its colour in the left half of each frame and its alpha in the right half.
        val layout = SplashVideoConfig(AlphaVideoRegion(0f, 0f, 0.5f, 1f), AlphaVideoRegion(0.5f, 0f, 0.5f, 1f))
        val clip = Uri.parse("android.resource://$packageName/${R.raw.splash}")
        splash = SplashVideoView(this, clip, layout, this, SplashConfig(SPLASH_TIMEOUT_MS), this, this)
        setContentView(splash)
    }

    override fun onStarted() {
        splashStarted = true
    }

    override fun onCompleted() {
        if (splashStarted) showContent()
    }

    override fun onFailed(what: Int, extra: Int) = showContent()

    override fun onEvent(name: String) {
        Log.i("Splash", "event $name")
    }

    override fun reportStarted(startUptimeMs: Long) {
        Log.i("Splash", "started at $startUptimeMs")
    }

    /** Leaves the splash for the web screen, once. */
    fun showContent() {
        if (stack != null) return
        splash?.release()
        val screen = WebScreen(EntryUrlResolver.resolve(RouteMapper), AppNavigator(this), fileChooser, mutableStateOf<Long?>(null))
        val root = ScreenStack(listOf(screen), "root", stateHolder, StackOptions(), null)
        screen.stack = root
        stack = root
        setContent {
            val current = root.currentScreen
            root.renderScreen("root") { current.Content() }
            // A screen that left the stack lets go of its owners and saved state.
            DisposableEffect(current) { onDispose { if (current !in root.backStack.items) root.disposeScreen(current) } }
        }
    }

    companion object {
        const val SPLASH_TIMEOUT_MS = 8000L
    }
}
