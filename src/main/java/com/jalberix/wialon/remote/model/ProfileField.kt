package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A profile field of a unit's "pflds": id, name and value.
 */
class ProfileField(
    @SerializedName("id") val id: Int?,
    @SerializedName("n") val name: String?,
    @SerializedName("v") val value: String?
)
