package app.webscreen

import android.view.View

/** What the web screen shows: load progress, loading, the error (or loading) kind, content visibility, a page's full-screen view. */
data class WebPageUiState(
    @JvmField val progress: Float,
    @JvmField val loading: Boolean,
    @JvmField val errorKind: WebErrorKind,
    @JvmField val contentVisible: Boolean,
    @JvmField val customView: View?
) {
    companion object {
        /** copy for Java callers: each bit of mask keeps that field (bit 0 progress ... bit 4 customView). */
        @JvmStatic
        fun copy(state: WebPageUiState, progress: Float, loading: Boolean, errorKind: WebErrorKind?, contentVisible: Boolean, customView: View?, mask: Int) =
            WebPageUiState(
                if ((mask and 1) != 0) state.progress else progress,
                if ((mask and 2) != 0) state.loading else loading,
                if ((mask and 4) != 0) state.errorKind else errorKind!!,
                if ((mask and 8) != 0) state.contentVisible else contentVisible,
                if ((mask and 16) != 0) state.customView else customView
            )
    }
}

/** The page's state beside its progress: none, loading, or the error shown with a retry. */
enum class WebErrorKind {
    NONE, LOADING, NETWORK, HTTP, SSL, UNKNOWN;

    val isError: Boolean get() = this != NONE && this != LOADING
}
