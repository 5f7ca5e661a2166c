/*
 * Maps the server's control type names to enum constants; fromString scans the constants in
 * declaration order and returns the first whose name matches exactly, so matching is
 * case-sensitive and a null or unknown name gives null.
 */
package com.jalberix.wialon.domain.entities

/**
 * Kind of a notification's trigger; [type] is the control type name the server uses.
 */
enum class NotificationType(val type: String) {
    GEOFENCES("geozone"),
    ADDRESS("address"),
    SPEED("speed"),
    SPEED_GIS("speeding_gis"),
    SOS("alarm"),
    DIGITAL_INPUT("digital_input"),
    PARAMETER_IN_MESSAGE("msg_param"),
    SENSOR_VALUE("sensor_value"),
    OUTAGE("outage"),
    INTERPOSITION("interposition"),
    SMS("sms"),
    MESSAGES_COUNTER("messages_counter"),
    FUEL_FILLING("fuel_filling"),
    FUEL_THEFT("fuel_theft"),
    DRIVER("driver"),
    TRAILER("trailer"),
    ROUTE_CONTROL("route_control"),
    SERVICE_INTERVALS("service_intervals"),
    TAG("tag"),
    TAG_ALARM("tag_alarm"),
    IDLE("idle"),
    IDLING("idling"),
    DOWNTIME("downtime");

    /**
     * Each server name appears once, so at most one constant can match: fromString("alarm") gives
     * SOS, while fromString("Alarm") gives null.
     */
    companion object {
        /** The type with this server name, or null for an unknown or missing name. */
        fun fromString(type: String?): NotificationType? = values().firstOrNull { it.type == type }
    }
}
