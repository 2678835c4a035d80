/*
 * refresh replaces the single admin token with a random UUID that is valid for twelve hours from
 * now.
 */
package app.server;

import java.util.UUID;

/** The one admin token the API accepts, valid until expiresAtMs. */
public final class AdminTokens {
    public static final long LIFETIME_MS = 12 * 60 * 60 * 1000L;
    public static final Object lock = new Object();
    public static volatile String token;
    public static volatile long expiresAtMs;

    public static TokenInfo refresh() {
        TokenInfo info = new TokenInfo(UUID.randomUUID().toString(), System.currentTimeMillis() + LIFETIME_MS);
        // Both fields change under the lock, so a reader holding the lock sees a token together
        // with its own expiry.
        synchronized (lock) {
            token = info.token;
            expiresAtMs = info.expiresAt;
        }
        return info;
    }
}
