package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A unit's last message ("lmsg"): its type ("ud" for data) and time in seconds.
 */
class MessageModel(
    @SerializedName("tp") val type: String?,
    @SerializedName("t") val time: Long?
)
