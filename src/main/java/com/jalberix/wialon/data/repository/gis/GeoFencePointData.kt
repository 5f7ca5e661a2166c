/*
 * Holds a point's x and y coordinates and a whole-number radius.
 */
package com.jalberix.wialon.data.repository.gis

data class GeoFencePointData (var x:Double,
                              var y:Double,
                              var radius:Long)
