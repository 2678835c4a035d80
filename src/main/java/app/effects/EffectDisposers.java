package app.effects;

import app.webscreen.WebScreenModel;

import androidx.compose.runtime.DisposableEffectResult;

/** What the web screen does when it leaves the composition: stops the watchdog and destroys the view. */
public final class EffectDisposers implements DisposableEffectResult {
    public final int id;
    public final WebScreenModel owner;

    public EffectDisposers(int id, WebScreenModel owner) {
        this.id = id;
        this.owner = owner;
    }

    @Override
    public final void dispose() {
        this.owner.webTracker.stopWatchdog();
        this.owner.webView.stopLoading();
        this.owner.webView.destroy();
    }
}
