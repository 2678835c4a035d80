package report;

public interface SplashReporter {
    /** Playback began; startUptimeMs is SystemClock.uptimeMillis() at the start. */
    void reportStarted(long startUptimeMs);
}
