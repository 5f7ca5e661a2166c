/*
 * Builds clusterable map markers, either from a unit's position or as bare cluster points, with
 * display state kept in mutable fields outside the constructor.
 */
package com.jalberix.wialon.presentation.map.base.entities

import com.jalberix.wialon.presentation.map.base.clustering.ClusterItem
import com.jalberix.wialon.presentation.model.UnitModel

data class UnitMarker(
        override val id: Long,
        override var latitude: Double,
        override var longitude: Double,
        override var name: String,
        override var iconUrl: String?
): ClusterItem {

    companion object {

        /**
         * Requires unit.position to be non-null, else the !! throws; course, motion and rotation
         * are set after construction because they are not constructor fields.
         */
        fun createMarker(unit: UnitModel): UnitMarker {
            val marker = UnitMarker(
                id = unit.id,
                latitude = unit.position!!.latitude,
                longitude = unit.position!!.longitude,
                name = unit.name,
                iconUrl = unit.iconUrl
            )
            marker.course = unit.position!!.course
            // Any nonzero speed, negative included, counts as moving.
            marker.isMoving = unit.position!!.speed != 0
            // Only the value 1 turns rotation on; 0 or any other value leaves it off.
            marker.rotateIcon = unit.isIconRotate == 1
            marker.showDirection = unit.showDirection

            return marker
        }

        /**
         * Uses id 0 and an empty name.
         */
        fun createCluster(lat: Double, lng: Double, iconUrl: String? = null): UnitMarker {
            return UnitMarker(
                id = 0,
                latitude = lat,
                longitude = lng,
                name = "",
                iconUrl = iconUrl
            )
        }

    }

    override var clusterData: Any? = null
    var text: Any? = null
    var data: Any? = null
    var course: Int? = null
    var isMoving = false
    var rotateIcon = false
    var isActive = false
    var showDirection = false

}
