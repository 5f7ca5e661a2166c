/*
 * Holds the mutable service base URLs and exposes them through UrlHelper.
 */
package com.jalberix.wialon.data

object UrlSource : UrlHelper {

    var serverAuthUrl = "https://primary.provider.example"
    var mainApiUrl = "https://primary.provider.example"
    var gisRenderUrl = "https://tiles.provider.example"
    private const val defaultGeocodeUrl = "https://geo.provider.example"
    var locatorUrl = "https://locator.provider.example"
    var videoApiUrl = "https://media.provider.example"

    //versions
    var ajaxVersion = ""
    var localVersion = ""

    var isInternalGis = false
    /**
     * Evaluated once when the object is initialized, while isInternalGis is still false, so it
     * starts as defaultGeocodeUrl plus /gis_geocode. Later changes to isInternalGis or mainApiUrl
     * do not alter it unless it is reassigned.
     */
    var gGeocodeUrl = "${if (isInternalGis) mainApiUrl else defaultGeocodeUrl}/gis_geocode"
    var customApiUrl: String? = null
    override fun getAuthUrl() = serverAuthUrl
    override fun getApiUrl() = mainApiUrl
    override fun getGisSearchUrl() = ""
    override fun getGisGeocodeUrl() = gGeocodeUrl
}
