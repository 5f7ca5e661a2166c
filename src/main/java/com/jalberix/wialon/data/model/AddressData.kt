/*
 * Immutable coordinate pair with a display name; equality compares all three fields.
 */
package com.jalberix.wialon.data.model

data class AddressData(val latitude: Double, val longitude: Double, val name: String)
