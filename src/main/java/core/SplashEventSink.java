/*
 * Receives splash events one at a time, each named by a string.
 */
package core;

public interface SplashEventSink {
    void onEvent(String name);
}
