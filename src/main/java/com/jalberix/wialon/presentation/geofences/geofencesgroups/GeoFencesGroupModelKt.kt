/*
 * Maps domain geofence groups to presentation models, turning a missing id list into an empty
 * list, missing visibility into false, and the member geofences into child rows.
 */
@file:JvmName("GeoFencesGroupModelKt")

package com.jalberix.wialon.presentation.geofences.geofencesgroups

import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.model.toPresentationModel

fun List<GeoFencesGroup>.toPresentation(): List<GeoFencesGroupModel> {
    return this.map { it.toPresentation() }
}

fun GeoFencesGroup.toPresentation(): GeoFencesGroupModel {
    // toMutableList gives the model its own list, so edits to it do not reach the domain group.
    return GeoFencesGroupModel(
        id = geoFencesGroupId,
        resourceId = resourceId,
        name = name,
        description = description,
        geoFencesIds = geoFencesIds?.toMutableList() ?: mutableListOf(),
        isVisible = this.isVisible ?: false,
        child = geoFences.toPresentationModel().toMutableList(),
    )
}
