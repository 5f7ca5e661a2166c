/*
 * Wraps one EventMarkerData so an event's map objects travel together.
 */
package com.jalberix.wialon.presentation.map.base.entities

class EventMarker(val data: EventMarkerData)
