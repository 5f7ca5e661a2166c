/*
 * Holds one latitude and longitude pair as immutable doubles.
 */
package com.jalberix.wialon.remote.model

data class AddressPosition(
    val lat: Double,
    val lon: Double
)
