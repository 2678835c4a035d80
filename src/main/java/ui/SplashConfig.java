package ui;

public final class SplashConfig {
    /** How long the clip may play, from its start, before the splash fails. */
    public final long timeoutMs;

    public SplashConfig(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
