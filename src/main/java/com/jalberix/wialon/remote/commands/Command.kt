package com.jalberix.wialon.remote.commands

import com.google.gson.annotations.SerializedName

/**
 * A command of a unit's "cmds": name, command type, params, the access bits it needs and the link
 * type it is sent over.
 */
class Command(
    @SerializedName("n") val name: String?,
    @SerializedName("c") val commandType: String?,
    @SerializedName("p") val params: String?,
    @SerializedName("a") val accessLevel: Long,
    @SerializedName("l") val linkType: String?
)
