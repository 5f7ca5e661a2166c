/*
 * Keeps global mutable feature switches in two sets, local ones defaulting to false and remote
 * ones defaulting to true, and derives each feature's state by ANDing them. Each feature has a
 * boolean query and an inline runner that calls the lambda only when the same condition holds, so
 * both forms must be changed together. With the defaults, every feature is off until its local
 * flag is set.
 */
package com.jalberix.wialon.data

object Features {
    var isShowGeoFencesEditorLocal = false
    var isShowDashboardLocal = false
    var isShowVideoLocal = false
    var isVideoBillingAvailableLocal = false
    /**
     * This flag, the own Google services flag, the Yandex map flag and the locator flag lack the
     * Local suffix, but they play the same role as the others in this block.
     */
    var isGoogleServicesAvailable = false
    var isOwnGoogleServicesAvailable = false
    var isShowYandexMap = false
    var isShowReportsLocal = false
    var isNotificationsTabEnabledLocal = false
    var isSensorsAvailableLocal = false
    var isLocatorAvailable = false

    //remote
    var isShowGeoFencesEditorRemote = true
    var isShowDashboardRemote = true
    var isShowVideoRemote = true
    var isVideoBillingAvailableRemote = true
    var isGoogleServicesAvailableRemote = true
    var isOwnGoogleServicesAvailableRemote = true
    var isShowYandexMapRemote = true
    var isShowReportsRemote = true
    /**
     * Notifications have two remote flags and no single remote switch; both must be true along
     * with the local tab flag.
     */
    var isGeneralNotificationsEnabledRemote = true
    var isMobileNotificationsEnabledRemote = true
    var isSensorsAvailableRemote = true
    var isLocatorAvailableRemote = true

    /**There are two blocks of flags: local and remote.
     * A feature is enabled only when both its local and remote flags are set.
     * */
    inline fun ifShowGeoFencesEditor(job: () -> Unit) {
        if (isShowGeoFencesEditorLocal && isShowGeoFencesEditorRemote)
            job()
    }

    fun isShowGeoFencesEditor() = isShowGeoFencesEditorLocal && isShowGeoFencesEditorRemote

    inline fun ifShowDashboard(job: () -> Unit) {
        if (isShowDashboardLocal && isShowDashboardRemote)
            job()
    }

    fun isShowDashboard() = isShowDashboardLocal && isShowDashboardRemote

    inline fun ifShowVideo(job: () -> Unit) {
        if (isShowVideoLocal && isShowVideoRemote)
            job()
    }

    /**
     * The operands are in the opposite order from ifShowVideo, which gives the same result because
     * both are plain boolean reads with no side effects.
     */
    fun isShowVideo() = isShowVideoRemote && isShowVideoLocal

    inline fun ifVideoBillingAvailable(job: () -> Unit) {
        if (isVideoBillingAvailableLocal && isVideoBillingAvailableRemote)
            job()
    }

    fun isVideoBillingAvailable() = isVideoBillingAvailableLocal && isVideoBillingAvailableRemote

    fun isGoogleServices() = isGoogleServicesAvailable && isGoogleServicesAvailableRemote

    inline fun ifGoogleServicesAvailable(job: () -> Unit) {
        if (isGoogleServicesAvailable && isGoogleServicesAvailableRemote)
            job()
    }

    fun isOwnGoogleServices() = isOwnGoogleServicesAvailable && isOwnGoogleServicesAvailableRemote

    inline fun ifOwnGoogleServicesAvailable(job: () -> Unit) {
        if (isOwnGoogleServicesAvailable && isOwnGoogleServicesAvailableRemote)
            job()
    }

    inline fun ifShowYandexMap(job: () -> Unit) {
        if (isShowYandexMap && isShowYandexMapRemote)
            job()
    }

    fun isNeedShowYandexMap() = isShowYandexMap && isShowYandexMapRemote

    inline fun ifShowReports(job: () -> Unit) {
        if (isShowReportsLocal && isShowReportsRemote)
            job()
    }

    fun isShowReports() = isShowReportsLocal && isShowReportsRemote

    inline fun ifNotificationsAvailable(job: () -> Unit) {
        // For example, with the local tab flag set and the mobile flag turned off remotely, the
        // job is skipped even though general notifications stay on.
        if (isNotificationsTabEnabledLocal && isMobileNotificationsEnabledRemote && isGeneralNotificationsEnabledRemote)
            job()
    }

    fun isNotificationsAvailable() =
        isNotificationsTabEnabledLocal && isMobileNotificationsEnabledRemote && isGeneralNotificationsEnabledRemote

    inline fun ifSensorsAvailable(job: () -> Unit) {
        if (isSensorsAvailableLocal && isSensorsAvailableRemote)
            job()
    }

    fun isSensorsAvailable() = isSensorsAvailableLocal && isSensorsAvailableRemote

    inline fun ifLocatorAvailable(job: () -> Unit) {
        if (isLocatorAvailable && isLocatorAvailableRemote)
            job()
    }

    fun isNeedToShowLocator() = isLocatorAvailable && isLocatorAvailableRemote
}
