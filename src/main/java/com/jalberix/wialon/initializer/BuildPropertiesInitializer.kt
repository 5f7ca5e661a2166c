/*
 * Copies the build's INTERNAL_GIS value into UrlSource.isInternalGis. Code that reads the flag
 * before this step runs sees its earlier value.
 */
package com.jalberix.wialon.initializer

import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.data.UrlSource

/**
 * Applies the build's settings: in the internal mode the account's own server answers the API, the
 * geocoding and the locator (see AccountDataRepository.getAccountTokenAndSetUrls).
 */
class BuildPropertiesInitializer : Initializer {

    override fun initialize() {
        UrlSource.isInternalGis = BuildConfig.INTERNAL_GIS
    }
}
