/*
 * Gives every thread it creates the name SplashRelease, running the given task.
 */
package app.bridge;

import java.util.concurrent.ThreadFactory;

public final class ReleaseThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(Runnable runnable) {
        return new Thread(runnable, "SplashRelease");
    }
}
