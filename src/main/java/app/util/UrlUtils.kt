package app.util

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.openvision.come.R

object UrlUtils {
    /** Trims the URL, gives it https:// when it has no scheme and "/" when it has no path. */
    @JvmStatic
    fun normalize(url: String): String {
        var result = url.trim()
        if (!result.contains("://")) result = "https://$result"
        val hostStart = result.indexOf("://") + 3
        val pathStart = result.indexOfAny(charArrayOf('/', '?', '#'), hostStart)
        return when {
            pathStart < 0 -> "$result/"
            result[pathStart] != '/' -> result.substring(0, pathStart) + "/" + result.substring(pathStart)
            else -> result
        }
    }

    /** Sets the query parameter key to value, replacing an earlier value and keeping the fragment. */
    @JvmStatic
    fun appendQuery(url: String, key: String, value: String): String {
        val fragment = url.substringAfter('#', "")
        val withoutFragment = url.substringBefore('#')
        val base = withoutFragment.substringBefore('?')
        val params = withoutFragment.substringAfter('?', "").split("&").filter { it.isNotEmpty() && !it.startsWith("$key=") }
        return base + "?" + (params + "$key=$value").joinToString("&") + (if (url.contains('#')) "#$fragment" else "")
    }

    @JvmStatic
    fun lastIndex(list: List<*>): Int = list.size - 1

    /** The thin bar across the top of the page while it loads. */
    @JvmStatic
    @Composable
    fun LoadingBar(progress: Float, utils: UrlUtils) {
        Box(Modifier.fillMaxWidth().height(3.dp).background(Color(0xFFE0E0E0))) {
            Box(Modifier.fillMaxWidth(progress.coerceIn(0.05f, 1f)).height(3.dp).background(Color(0xFF1E88E5)))
        }
    }

    /** The retry action shown with a load error: a clickable word. */
    @JvmStatic
    @Composable
    fun TextAction(url: String, onClick: r4.a_2) {
        BasicText(
            stringResource(R.string.retry),
            Modifier.semantics { contentDescription = url }.clickable { onClick.a() }.background(Color(0xFF1E88E5)).padding(16.dp),
            style = TextStyle(color = Color.White, fontSize = 18.sp)
        )
    }
}
