/*
 * Builds the screen's UI from one WebScreenModel that Voyager keeps per screen, and hands that
 * model to the navigator after each composition. The model's UI state, its rebuild counter and the
 * app-wide pending reload signal are collected as Compose state, and effects tie the model's
 * lifetime, reloads and loading tracking to them. Layers stack in the Box in order: web view,
 * loading bar, centered error with retry, then any full-screen view on top.
 */
package app.webscreen

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import app.bridge.ReloadSignals
import app.navigation.AppNavigator
import app.navigation.RouteMapper
import app.screen.ScreenStack
import app.solnetec.BackPressHandler
import app.solnetec.LoadStateCollector
import app.solnetec.PageActions
import app.solnetec.SolneTecEffect
import app.solnetec.UrlLoadCollector
import app.solnetec.WebReloadJob
import app.util.UrlUtils
import app.webclient.WebFileChooser
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.core.screen.ScreenKey
import cafe.adriel.voyager.core.screen.uniqueScreenKey

/** The web screen for the entry page: its web view, loading bar, error with retry, a page's full-screen view, and back. */
class WebScreen(
    val entryUrl: String,
    @Transient val navigator: AppNavigator,
    @Transient val fileChooser: WebFileChooser,
    @Transient val exitState: MutableState<Long?>
) : Screen {
    override val key: ScreenKey = uniqueScreenKey

    /** The stack this screen is shown in; set by whoever builds the stack. */
    @Transient
    lateinit var stack: ScreenStack

    @Composable
    override fun Content() {
        val context = LocalContext.current
        // Created once for this screen's key and reused across recompositions, so the context and
        // entry URL of the first composition stay with it.
        val model = rememberScreenModel { WebScreenModel(context, entryUrl, navigator, RouteMapper, fileChooser) }
        SideEffect { navigator.model = model }
        val uiState = model.uiStateFlow.collectAsState() as androidx.compose.runtime.State<WebPageUiState>
        val rebuilds = model.retryCountFlow.collectAsState()
        val reloadSignal = ReloadSignals.pending.collectAsState()
        val state = uiState.value

        DisposableEffect(model) { SolneTecEffect(model, 0).f(this) as DisposableEffectResult }
        // Keyed on the signal's value: each new signal restarts the effect, which hands the model
        // and the signal to a WebReloadJob.
        LaunchedEffect(reloadSignal.value) { C4.A_2.q(this, null, WebReloadJob(model, RouteMapper, reloadSignal, null), 3) }
        // Runs again each time loading flips, passing the new value to the model.
        LaunchedEffect(state.loading) { model.trackPageLoading(state.loading) }
        BackHandler { BackPressHandler(model, stack, uiState, context, exitState).a() }

        Box(Modifier.fillMaxSize()) {
            // A rebuild raises the counter, and the new view takes the old one's place.
            key(rebuilds.value) {
                // Read inside the key block, so a rebuild picks up the model's new view; the
                // factory runs once per key value.
                val view = model.webView
                AndroidView(factory = { view }, modifier = Modifier.fillMaxSize())
            }
            if (state.loading) {
                LoadStateCollector(state.progress, UrlUtils, 0, 0).e(currentComposer, 0)
            }
            if (state.errorKind.isError) {
                Box(Modifier.align(Alignment.Center)) {
                    UrlLoadCollector(model.currentUrl, PageActions(model, 0), 0, 0).e(currentComposer, 0)
                }
            }
            // A page's full-screen view covers every layer above it; keying on the view makes a
            // new one replace the old AndroidView.
            state.customView?.let { custom ->
                key(custom) { AndroidView(factory = { custom }, modifier = Modifier.fillMaxSize()) }
            }
        }
    }
}
