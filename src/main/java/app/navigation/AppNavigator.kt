package app.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.webscreen.WebScreenModel

/** Shows a route: a web route in the web screen's current view, any other through the system. */
class AppNavigator(private val context: Context) {
    @JvmField
    var model: WebScreenModel? = null

    fun navigate(route: Route, replace: Boolean) {
        Log.i("webTrace", "navigate url=${route.url} web=${route.web} replace=$replace view=${model?.webView != null}")
        if (!route.web) {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(route.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return
        }
        val view = model?.webView ?: return
        view.loadUrl(route.url)
        if (replace) view.clearHistory()
    }
}
