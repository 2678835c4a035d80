package app.monitor;

/** The page's back intercept: while enabled (until expiresAt on elapsedRealtime, null = never), back asks the page. */
public final class BackState {
    public final boolean enabled;
    public final Long expiresAt;

    public BackState() {
        this(false, null);
    }

    public BackState(boolean enabled, Long expiresAt) {
        this.enabled = enabled;
        this.expiresAt = expiresAt;
    }
}
