/*
 * Maps the server's trigger names to enum constants, with fromString as the only lookup by exact
 * text.
 */
package com.jalberix.wialon.data.model

/**
 * Trigger of a notification that registered an event in a unit's history; [value] is the
 * server's control type name.
 */
enum class TriggerType(val value: String) {
    AVL_TRIGGER_GEOZONE("geozone"),
    AVL_TRIGGER_ADDRESS("address"),
    AVL_TRIGGER_SPEED("speed"),
    AVL_TRIGGER_SPEED_GIS("speed_gis"),
    AVL_TRIGGER_ALARM("alarm"),
    AVL_TRIGGER_DIGITAL_INPUT("digital_input"),
    AVL_TRIGGER_MSG_PARAM("msg_param"),
    AVL_TRIGGER_SENSOR_VALUE("sensor_value"),
    AVL_TRIGGER_OUTAGE("outage"),
    AVL_TRIGGER_INTERPOSITION("interposition"),
    AVL_TRIGGER_SMS("sms"),
    AVL_TRIGGER_MESSAGES_COUNTER("messages_counter"),
    AVL_TRIGGER_FUEL_FILLING("fuel_filling"),
    AVL_TRIGGER_FUEL_THEFT("fuel_theft"),
    AVL_TRIGGER_DRIVER("driver"),
    AVL_TRIGGER_TRAILER("trailer"),
    AVL_TRIGGER_ROUTE_CONTROL("route_control"),
    AVL_TRIGGER_SERVICE_INTERVALS("service_intervals"),
    AVL_TRIGGER_TAG("tag"),
    AVL_TRIGGER_TAG_ALARM("tag_alarm"),
    AVL_TRIGGER_IDLING("idling"),
    AVL_TRIGGER_DOWNTIME("downtime");

    companion object {
        /**
         * Scans the constants in declaration order and compares the text exactly, so "speed" gives
         * AVL_TRIGGER_SPEED, while "Speed" or an unknown name gives null, which the caller must
         * handle. values() builds a fresh array on every call.
         */
        fun fromString(value: String): TriggerType? = values().firstOrNull { it.value == value }
    }
}
