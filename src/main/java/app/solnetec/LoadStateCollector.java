/*
 * Composable callback that redraws the loading bar using the progress and scroll state captured at
 * construction.
 */
package app.solnetec;

import app.util.UrlUtils;

public final class LoadStateCollector implements r4.e {
    public final int actionId;
    public final float progress;
    public final UrlUtils scrollState;

    public LoadStateCollector(float progress, UrlUtils scrollState, int mask, int actionId) {
        this.actionId = actionId;
        this.progress = progress;
        this.scrollState = scrollState;
    }

    /**
     * Both action ids draw the same loading bar. The changed argument is only cast to Integer, so
     * a value of any other type fails here. The flags passed on are always derived from 1, not
     * from that argument.
     */
    @Override
    public final Object e(Object composerArg, Object changed) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
        ((Integer) changed).getClass();
        switch (this.actionId) {
            case 0:
                UrlUtils.LoadingBar(this.progress, this.scrollState, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return e4.n_2.a;
            default:
                UrlUtils.LoadingBar(this.progress, this.scrollState, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return e4.n_2.a;
        }
    }
}
