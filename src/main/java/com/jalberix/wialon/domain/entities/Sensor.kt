/*
 * Holds one sensor's fields as a data class; only unitId and sensorId are non-nullable, and every
 * property is a mutable var.
 */
package com.jalberix.wialon.domain.entities

data class Sensor(
    var unitId: Long,
    var sensorId: Long,
    var name: String?,
    var type: String?,
    var description: String?,
    var metrics: String?,
    var sensorFlags: Int?,
    var parameter :String?,
    var appearInPopup: Boolean?,
    var position: Int?,
    var value: String?,
    var calcFuel: Int?
)
