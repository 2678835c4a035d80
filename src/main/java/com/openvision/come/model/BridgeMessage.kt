package com.openvision.come.model

/** One message between the app and the page, as JSON. */
data class BridgeMessage(
    val id: String,
    val type: String,
    val action: String,
    val payload: Any? = null,
    val meta: BridgeMeta? = null
)

data class BridgeMeta(
    val timestamp: Long? = null,
    val source: String? = null,
    val replyTo: String? = null
)

enum class BridgeCode(val code: Int) {
    INVALID_ACTION(4001)
}
