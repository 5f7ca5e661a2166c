/*
 * Mutable holder for a push registration; the constructor's appName parameter ends up in the name
 * property, which callers may change later.
 */
package com.jalberix.wialon.data.model.item

/**
 * A mobile application registered on the user for push notifications; [id] is null until the
 * server has stored it.
 */
class MobileAppData(
    var id: Long? = null,
    appName: String? = null,
    var registrationId: String? = null,
    var userName: String? = null,
    var userId: Long? = null,
    var appId: String? = null,
    var device: String? = null,
    var pushType: String? = null,
    var urlHash: Int? = null
) {
    var name: String? = appName
}
