/*
 * Models a mobile app registration on a user in the server's short-key JSON. All fields default to
 * null, so a partial object can be built.
 */
package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A mobile application registered on a user ("mapps"): id, name, push registration id, the app's
 * settings ("as") and its custom properties ("cp"), the same shape user/update_mobile_app sends.
 */
class MobileAppModel(
    @SerializedName("id") val id: Long? = null,
    @SerializedName("n") val name: String? = null,
    @SerializedName("uid") val registrationId: String? = null,
    @SerializedName("as") val appSettings: AppSettings? = null,
    @SerializedName("cp") val customProperty: CustomProperty? = null
) {
    /**
     * Holds the app's id, its push type as text and the device.
     */
    class AppSettings(
        @SerializedName("appid") val appId: String?,
        @SerializedName("type") val pushType: String?,
        @SerializedName("device") val device: String?
    )

    /**
     * Ties the registration to a user by name and id, and also carries the url hash.
     */
    class CustomProperty(
        @SerializedName("un") val userName: String?,
        @SerializedName("ui") val userId: Long?,
        @SerializedName("uh") val urlHash: Int?
    )
}
