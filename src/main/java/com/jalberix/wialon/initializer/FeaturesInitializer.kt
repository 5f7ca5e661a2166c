/*
 * Sets eleven switches in the shared Features object at start-up. Each write overwrites the
 * current value, so running this again after a switch has changed sets it back to true.
 */
package com.jalberix.wialon.initializer

import com.jalberix.wialon.data.Features

/**
 * Switches on the local half of each feature flag: this build offers every feature, so the server's (remote)
 * flags alone decide what is shown.
 */
class FeaturesInitializer : Initializer {

    override fun initialize() {
        Features.isShowGeoFencesEditorLocal = true
        Features.isShowDashboardLocal = true
        Features.isShowVideoLocal = true
        Features.isVideoBillingAvailableLocal = true
        Features.isGoogleServicesAvailable = true
        Features.isOwnGoogleServicesAvailable = true
        Features.isShowYandexMap = true
        Features.isShowReportsLocal = true
        Features.isNotificationsTabEnabledLocal = true
        Features.isSensorsAvailableLocal = true
        Features.isLocatorAvailable = true
    }
}
