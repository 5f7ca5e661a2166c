/*
 * Stand-in for the app's own VTM map-view fork (not served): a marker item of the VTM ItemizedLayer that also
 * carries the app's object for it.
 */
package com.jalberix.vtm

import org.oscim.core.GeoPoint
import org.oscim.layers.marker.MarkerItem

/** A VTM [MarkerItem] with [data], the app object handed back when the marker is tapped. */
class AndroidMarker : MarkerItem {

    var data: Any? = null

    constructor(title: String, description: String, geoPoint: GeoPoint) : super(title, description, geoPoint)

    constructor(uid: Any, title: String, description: String, geoPoint: GeoPoint) :
        super(uid, title, description, geoPoint)
}
