/*
 * Models one item event from the event stream. Its payload stays raw JSON because its shape
 * depends on the type, and it may be null.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/**
 * One event of /avl_evts: item [itemId], kind [type] ("u" data update, "m" new message, "d"
 * deleted) and its [data].
 */
class ItemEvent(
    @SerializedName("i") val itemId: Long,
    @SerializedName("t") val type: String?,
    @SerializedName("d") val data: JsonElement?
) {
    companion object {
        const val TYPE_DELETE = "d"
    }
}
