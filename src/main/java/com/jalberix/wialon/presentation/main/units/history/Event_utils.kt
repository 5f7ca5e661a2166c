/*
 * Maps unit history events and notification trigger types to drawable and string resources, and
 * turns marker icons into bitmaps. createEventMarkerBitmap sends registered events to
 * createRegisteredEventMarkerBitmap, which chooses a pin from the trigger-type string; every other
 * event gets a marker chosen by its EventType. The EventType and TriggerType extensions only
 * return resource ids, for list icons in a normal or active state and for trigger labels, and need
 * no Context. Event types without a mapping come out as resource id 0.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.content.Context
import android.graphics.Bitmap

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.TriggerType
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.support.vectorDrawableToBitmap

/**
 * Registered events, plain or total, are matched on the raw int before fromInt, so they never
 * reach the when below; their icon comes from the trigger-type string instead. For example, an
 * event whose type equals EventType.REGISTERED_EVENT.value and whose triggerType equals
 * TriggerType.AVL_TRIGGER_SMS.value gets ic_pin_sms.
 */
fun createEventMarkerBitmap(context: Context, e: UnitEvent): Bitmap {
    return if (e.type == EventType.REGISTERED_EVENT.value || e.type == EventType.TOTAL_REGISTERED_EVENT.value) {
        createRegisteredEventMarkerBitmap(context, e.triggerType)
    } else {
        // fromInt converts the stored int. TRIP, TOTAL and IGNITION share the trip-start marker,
        // and SPEEDING uses a plain speed icon rather than a marker drawable; any type not listed
        // falls to 0, which is passed on to vectorDrawableToBitmap unchanged.
        val icon = when (EventType.fromInt(e.type)) {
            EventType.PARKING -> R.drawable.marker_parking
            EventType.FUELING -> R.drawable.marker_fueling
            EventType.THEFT -> R.drawable.marker_theft
            EventType.SPEEDING -> R.drawable.ic_speed_max
            EventType.TRIP,
            EventType.TOTAL,
            EventType.IGNITION -> R.drawable.marker_trip_start
            EventType.NOTIFICATION -> R.drawable.marker_notification
            else -> 0
        }
        // Both branches end in the same helper, so the two kinds of marker differ only in the
        // drawable id they pass.
        vectorDrawableToBitmap(context, icon)
    }
}

/**
 * Matches on the trigger type's string value rather than the enum, so e may be null or a string no
 * TriggerType carries; both fall through to the general notification pin. SPEED and SPEED_GIS
 * share one pin, as do IDLING and DOWNTIME.
 */
fun createRegisteredEventMarkerBitmap(context: Context, e: String?): Bitmap {
    @DrawableRes val iconId = when (e) {
        TriggerType.AVL_TRIGGER_DRIVER.value -> R.drawable.ic_pin_driver

        TriggerType.AVL_TRIGGER_TRAILER.value -> R.drawable.ic_pin_trailer

        TriggerType.AVL_TRIGGER_GEOZONE.value -> R.drawable.ic_pin_geozone

        TriggerType.AVL_TRIGGER_SPEED.value,
        TriggerType.AVL_TRIGGER_SPEED_GIS.value -> R.drawable.ic_pin_speed

        TriggerType.AVL_TRIGGER_ALARM.value -> R.drawable.ic_pin_sos

        TriggerType.AVL_TRIGGER_DIGITAL_INPUT.value -> R.drawable.ic_pin_digital_input

        TriggerType.AVL_TRIGGER_MSG_PARAM.value -> R.drawable.ic_pin_settings_message

        TriggerType.AVL_TRIGGER_SENSOR_VALUE.value -> R.drawable.ic_pin_sensor

        TriggerType.AVL_TRIGGER_OUTAGE.value -> R.drawable.ic_pin_no_connect

        TriggerType.AVL_TRIGGER_SMS.value -> R.drawable.ic_pin_sms

        TriggerType.AVL_TRIGGER_INTERPOSITION.value -> R.drawable.ic_pin_interposition

        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER.value -> R.drawable.ic_pin_max

        TriggerType.AVL_TRIGGER_ADDRESS.value -> R.drawable.ic_pin_address

        TriggerType.AVL_TRIGGER_FUEL_FILLING.value -> R.drawable.ic_pin_fuel

        TriggerType.AVL_TRIGGER_FUEL_THEFT.value -> R.drawable.ic_pin_theft

        TriggerType.AVL_TRIGGER_TAG.value -> R.drawable.ic_pin_passengers

        TriggerType.AVL_TRIGGER_TAG_ALARM.value -> R.drawable.ic_pin_tag_alarm

        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS.value -> R.drawable.ic_pin_settings

        TriggerType.AVL_TRIGGER_ROUTE_CONTROL.value -> R.drawable.ic_pin_map

        TriggerType.AVL_TRIGGER_IDLING.value,
        TriggerType.AVL_TRIGGER_DOWNTIME.value -> R.drawable.ic_pin_idling

        else -> R.drawable.ic_pin_ntf_event_general
    }
    return vectorDrawableToBitmap(context, iconId)
}

/**
 * Normal-state icon for an event type in the list; pairs with toActiveIconRes, which covers the
 * same seven types. TOTAL and NOTIFICATION return the same drawable in both functions, so only
 * five types change look when active; any other type gives 0.
 */
@DrawableRes fun EventType.toIconRes(): Int {
    return when (this) {
        EventType.PARKING -> R.drawable.ic_parking
        EventType.FUELING -> R.drawable.ic_fuel_filling_normal
        EventType.THEFT -> R.drawable.ic_fuel_theft_normal
        EventType.TRIP -> R.drawable.ic_trip
        EventType.TOTAL -> R.drawable.ic_total
        EventType.IGNITION -> R.drawable.ic_ignition_normal
        EventType.NOTIFICATION -> R.drawable.marker_notification
        else -> 0
    }
}

/**
 * Active-state counterpart of toIconRes. When an event type gains an icon in one of the two
 * functions, add it to the other as well so that both states resolve.
 */
@DrawableRes fun EventType.toActiveIconRes(): Int {
    return when (this) {
        EventType.PARKING -> R.drawable.ic_parking_active
        EventType.FUELING -> R.drawable.ic_fuel_filling_active
        EventType.THEFT -> R.drawable.ic_fuel_theft_active
        EventType.TRIP -> R.drawable.ic_trip_active
        EventType.TOTAL -> R.drawable.ic_total
        EventType.IGNITION -> R.drawable.ic_ignition_active
        EventType.NOTIFICATION -> R.drawable.marker_notification
        else -> 0
    }
}

/**
 * The when is the returned expression and has no else, so the language requires it to cover every
 * TriggerType; a new constant will not compile until it gets a branch here and in toStringRes.
 * isActive selects the filled drawable, otherwise the outlined one.
 */
@DrawableRes fun TriggerType.toIconRes(isActive: Boolean): Int {
    return when (this) {
        TriggerType.AVL_TRIGGER_DRIVER ->
            if (isActive) {
                R.drawable.ic_reg_driver_filled
            } else {
                R.drawable.ic_reg_driver_outlined
            }
        TriggerType.AVL_TRIGGER_TRAILER ->
            if (isActive) {
                R.drawable.ic_reg_trailer_filled
            } else {
                R.drawable.ic_reg_trailer_outlined
            }
        TriggerType.AVL_TRIGGER_GEOZONE ->
            if (isActive) {
                R.drawable.ic_reg_geofence_filled
            } else {
                R.drawable.ic_reg_geofence_outlined
            }
        // SPEED and SPEED_GIS share one icon pair, the same grouping the marker pins use.
        TriggerType.AVL_TRIGGER_SPEED,
        TriggerType.AVL_TRIGGER_SPEED_GIS ->
            if (isActive) {
                R.drawable.ic_reg_event_speed_filled
            } else {
                R.drawable.ic_reg_event_speed_outlined
            }
        TriggerType.AVL_TRIGGER_ALARM ->
            if (isActive) {
                R.drawable.ic_reg_event_sos_filled
            } else {
                R.drawable.ic_reg_event_sos_outlined
            }
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT ->
            if (isActive) {
                R.drawable.ic_reg_digital_input_filled
            } else {
                R.drawable.ic_reg_digital_input_outlined
            }
        TriggerType.AVL_TRIGGER_MSG_PARAM ->
            if (isActive) {
                R.drawable.ic_reg_param_in_message_filled
            } else {
                R.drawable.ic_reg_param_in_message_outlined
            }
        TriggerType.AVL_TRIGGER_SENSOR_VALUE ->
            if (isActive) {
                R.drawable.ic_reg_sensor_value_filled
            } else {
                R.drawable.ic_reg_sensor_value_outlined
            }
        TriggerType.AVL_TRIGGER_OUTAGE ->
            if (isActive) {
                R.drawable.ic_reg_outage_filled
            } else {
                R.drawable.ic_reg_outage_outlined
            }
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL ->
            if (isActive) {
                R.drawable.ic_reg_route_filled
            } else {
                R.drawable.ic_reg_route_outlined
            }
        TriggerType.AVL_TRIGGER_SMS ->
            if (isActive) {
                R.drawable.ic_reg_sms_filled
            } else {
                R.drawable.ic_reg_sms_outlined
            }
        TriggerType.AVL_TRIGGER_INTERPOSITION ->
            if (isActive) {
                R.drawable.ic_reg_interposition_filled
            } else {
                R.drawable.ic_reg_interposition_outlined
            }
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER ->
            if (isActive) {
                R.drawable.ic_reg_messages_counter_filled
            } else {
                R.drawable.ic_reg_messages_counter_outlined
            }
        TriggerType.AVL_TRIGGER_ADDRESS ->
            if (isActive) {
                R.drawable.ic_reg_address_filled
            } else {
                R.drawable.ic_reg_address_outlined
            }
        TriggerType.AVL_TRIGGER_FUEL_FILLING ->
            if (isActive) {
                R.drawable.ic_reg_filling_filled
            } else {
                R.drawable.ic_reg_filling_outlined
            }
        TriggerType.AVL_TRIGGER_FUEL_THEFT ->
            if (isActive) {
                R.drawable.ic_reg_fuel_theft_filled
            } else {
                R.drawable.ic_reg_fuel_theft_outlined
            }
        TriggerType.AVL_TRIGGER_TAG ->
            if (isActive) {
                R.drawable.ic_reg_tag_filled
            } else {
                R.drawable.ic_reg_tag_outlined
            }
        TriggerType.AVL_TRIGGER_TAG_ALARM ->
            if (isActive) {
                R.drawable.ic_reg_tag_alarm_filled
            } else {
                R.drawable.ic_reg_tag_alarm_sos_outlined
            }
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS ->
            if (isActive) {
                R.drawable.ic_reg_maintenance_filled
            } else {
                R.drawable.ic_reg_maintenance_outlined
            }
        // IDLING and DOWNTIME share one icon pair, matching their shared pin and label.
        TriggerType.AVL_TRIGGER_IDLING,
        TriggerType.AVL_TRIGGER_DOWNTIME ->
            if (isActive) {
                R.drawable.ic_reg_idling_filled
            } else {
                R.drawable.ic_reg_idling_outlined
            }
    }
}

/**
 * Label resource for a trigger type, grouped like toIconRes, so SPEED with SPEED_GIS and IDLING
 * with DOWNTIME show the same text. It is exhaustive without an else in the same way.
 */
@StringRes fun TriggerType.toStringRes(): Int {
    return when (this) {
        TriggerType.AVL_TRIGGER_DRIVER -> R.string.notification_driver
        TriggerType.AVL_TRIGGER_TRAILER -> R.string.notification_trailer
        TriggerType.AVL_TRIGGER_GEOZONE -> R.string.notification_geofences_name
        TriggerType.AVL_TRIGGER_SPEED,
        TriggerType.AVL_TRIGGER_SPEED_GIS -> R.string.notification_speed
        TriggerType.AVL_TRIGGER_ALARM -> R.string.notification_alarm_name
        TriggerType.AVL_TRIGGER_DIGITAL_INPUT -> R.string.notification_digital_input
        TriggerType.AVL_TRIGGER_MSG_PARAM -> R.string.notification_param_in_msg_name
        TriggerType.AVL_TRIGGER_SENSOR_VALUE -> R.string.notification_sensor_value
        TriggerType.AVL_TRIGGER_OUTAGE -> R.string.notification_outage
        TriggerType.AVL_TRIGGER_ROUTE_CONTROL -> R.string.notification_route_control
        TriggerType.AVL_TRIGGER_SMS -> R.string.notification_sms
        TriggerType.AVL_TRIGGER_INTERPOSITION -> R.string.notification_interposition
        TriggerType.AVL_TRIGGER_MESSAGES_COUNTER -> R.string.notification_messages_counter
        TriggerType.AVL_TRIGGER_ADDRESS -> R.string.notification_address
        TriggerType.AVL_TRIGGER_FUEL_FILLING -> R.string.notification_fuel_filling
        TriggerType.AVL_TRIGGER_FUEL_THEFT -> R.string.notification_fuel_theft
        TriggerType.AVL_TRIGGER_TAG -> R.string.notification_tag
        TriggerType.AVL_TRIGGER_TAG_ALARM -> R.string.notification_tag_alarm
        TriggerType.AVL_TRIGGER_SERVICE_INTERVALS -> R.string.notification_service_intervals
        TriggerType.AVL_TRIGGER_IDLING,
        TriggerType.AVL_TRIGGER_DOWNTIME -> R.string.notification_idle_1
    }
}
