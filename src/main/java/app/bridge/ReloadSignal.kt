package app.bridge

/** A request to reload the web screen's entry page; entryUrl null means the resolved entry URL. */
data class ReloadSignal(@JvmField val id: Long, @JvmField val reason: String, @JvmField val entryUrl: String?)
