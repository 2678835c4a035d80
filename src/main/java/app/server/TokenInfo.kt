package app.server

/** An admin token and the time (ms) it expires. */
data class TokenInfo(@JvmField val token: String, @JvmField val expiresAt: Long)
