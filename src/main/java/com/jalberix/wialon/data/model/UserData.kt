/*
 * Models a user item in two layers: id, name, property, access level, measure system and mobile
 * apps live in the inherited fields map behind private setters, while resourceId and the feature
 * flags are ordinary mutable properties outside that map. The full constructor fills both layers
 * and supplies defaults for every optional value. The three-argument constructor stores only the
 * id and one chosen field, so the getters with a non-null cast fail for any other field;
 * mobileApps alone reads a missing entry as null.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.model.item.ItemData
import com.jalberix.wialon.data.model.item.MobileAppData
import com.jalberix.wialon.data.model.item.UserPropertyData

class UserData : ItemData {

    /**
     * These plain properties are not in availableFields and are never written to fields.
     */
    var resourceId = 0L
    var isGoogleServicesAvailable = false
    var isYandexServicesAvailable = false
    var isOwnGoogleServicesAvailable = false
    var isMessagesAvailable = false
    var isLocatorAvailable = false
    var isDashboardAvailable = false
    var isReportsAvailable = false
    var isGeoFencesAvailable = false
    var isNotificationsAvailable = false
    var isPushAvailable = false
    var isSensorsAvailable = false
    var isVideoAvailable = false
    var isVideoBillingAvailable = false

    /**
     * These casts are non-null, so a missing entry throws instead of returning null; the full
     * constructor sets every such entry.
     */
    var id:Long
        get() = fields[Field.ID] as Long
        private set(value) {
            fields[Field.ID] = value
        }

    var name: String
        get() = fields[Field.NAME] as String
        private set(value) {
            fields[Field.NAME] = value
        }

    var property: UserPropertyData
        get() = fields[Field.PROPERTY] as UserPropertyData
        private set(value) {
            fields[Field.PROPERTY] = value
        }

    var userAccessLevel: Long
        get() = fields[Field.USER_ACCESS_LEVEL] as Long
        private set(value) {
            fields[Field.USER_ACCESS_LEVEL] = value
        }

    var measureUser:Int
        get() = fields[Field.MEASURE_SYSTEM] as Int
        private set(value) {
            fields[Field.MEASURE_SYSTEM] = value
        }

    var mobileApps: List<MobileAppData>?
        get() = fields[Field.MOBILE_APP] as List<MobileAppData>?
        private set(value) {
            fields[Field.MOBILE_APP] = value
        }


    override val availableFields = setOf(
        Field.ID,
        Field.NAME,
        Field.MEASURE_SYSTEM,
        Field.PROPERTY,
        Field.USER_ACCESS_LEVEL,
        Field.MOBILE_APP
    )

    constructor(
        id: Long,
        resourceId: Long,
        name: String,
        measureUser: Int,
        property: UserPropertyData? = null,
        isGoogleServicesAvailable: Boolean = false,
        isYandexServicesAvailable: Boolean = false,
        isOwnGoogleServicesAvailable: Boolean = false,
        isMessagesAvailable: Boolean = false,
        isLocatorAvailable: Boolean = false,
        isDashboardAvailable: Boolean = false,
        isReportsAvailable: Boolean = false,
        isGeoFencesAvailable: Boolean = false,
        isNotificationsAvailable: Boolean = false,
        isPushAvailable: Boolean = false,
        isSensorsAvailable: Boolean = false,
        isVideoAvailable: Boolean = false,
        isVideoBillingAvailable: Boolean = false,
        userAccessLevel: Long = 1L,
        mobileApps: MutableList<MobileAppData>? = null
    ) : super() {
        this.id = id
        this.resourceId = resourceId
        this.name = name
        // Substitutes a default property when none is given, so the non-null property getter
        // succeeds on objects from this constructor.
        this.property = property ?: UserPropertyData(null, true)
        this.measureUser = measureUser
        this.isGoogleServicesAvailable = isGoogleServicesAvailable
        this.isYandexServicesAvailable = isYandexServicesAvailable
        this.isOwnGoogleServicesAvailable = isOwnGoogleServicesAvailable
        this.isMessagesAvailable = isMessagesAvailable
        this.isLocatorAvailable = isLocatorAvailable
        this.isDashboardAvailable = isDashboardAvailable
        this.isReportsAvailable = isReportsAvailable
        this.isGeoFencesAvailable = isGeoFencesAvailable
        this.isNotificationsAvailable = isNotificationsAvailable
        this.isPushAvailable = isPushAvailable
        this.isSensorsAvailable = isSensorsAvailable
        this.userAccessLevel = userAccessLevel
        this.isVideoAvailable = isVideoAvailable
        this.isVideoBillingAvailable = isVideoBillingAvailable
        this.mobileApps = mobileApps
    }

    constructor(id: Long, field: Field, value: Any) : super() {
        this.id = id
        put(field, value)
        // As in the resource model, the value goes through put and is then written straight into
        // fields, so the matching getter returns it.
        fields[field] = value
    }
}
