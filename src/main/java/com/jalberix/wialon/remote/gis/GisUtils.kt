/*
 * Holds the defaults for geocoding requests: a constant of level flags and a mutable holder for
 * request parameters.
 */
package com.jalberix.wialon.remote.gis

/**
 * Settings of the gis_geocode request.
 */
object GisUtils {

    /**
     * Address levels of the default format: country, region, city, street, house.
     */
    private const val DEFAULT_LEVEL_FLAGS = 1255211008

    /**
     * [city_radius] and [dist_from_unit] are the search radii of the request, in the server's
     * units; the names follow the request fields.
     */
    class GeocodingParams {
        var flags: Int = DEFAULT_LEVEL_FLAGS
        var city_radius: Double = 10.0
        var dist_from_unit: Double = 5.0
    }

    /**
     * Gives callers the same flags value that a new GeocodingParams starts with.
     */
    fun getDefaultLevelFlags(): Int = DEFAULT_LEVEL_FLAGS
}
