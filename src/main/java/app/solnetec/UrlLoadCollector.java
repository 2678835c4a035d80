/*
 * Composable callback that renders a text action for the stored URL and hands it the stored
 * callback; both action ids draw the same thing.
 */
package app.solnetec;

import app.util.UrlUtils;

public final class UrlLoadCollector implements r4.e {
    public final r4.a_2 callback;
    public final int actionId;
    public final String url;

    public UrlLoadCollector(String url, r4.a_2 callback, int mask, int actionId) {
        this.actionId = actionId;
        this.url = url;
        this.callback = callback;
    }

    /**
     * The changed argument is only cast to Integer; the flags passed on are always derived from 1.
     */
    @Override
    public final Object e(Object composerArg, Object changed) {
        androidx.compose.runtime.Composer composer = (androidx.compose.runtime.Composer) composerArg;
        ((Integer) changed).getClass();
        switch (this.actionId) {
            case 0:
                UrlUtils.TextAction(this.url, this.callback, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return e4.n_2.a;
            default:
                UrlUtils.TextAction(this.url, this.callback, composer, androidx.compose.runtime.RecomposeScopeImplKt.updateChangedFlags(1));
                return e4.n_2.a;
        }
    }
}
