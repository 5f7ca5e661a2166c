/*
 * Maps stored video and navigation-menu settings to their domain types by copying values through
 * the constructors.
 */
package com.jalberix.wialon.data.mapper

import com.jalberix.wialon.data.model.NavigationMenuItemData
import com.jalberix.wialon.data.repository.UnitStreamsSettingsData
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings

fun UnitStreamsSettingsData.toDomain(): UnitStreamsSettings = UnitStreamsSettings(isMapVisible, camerasList)

fun Collection<NavigationMenuItemData>.toDomain(): List<NavigationMenuItem> = map {
    // Copies the current values of the mutable fields, so later edits to the data items leave the
    // mapped list unchanged.
    NavigationMenuItem(it.id, it.position, it.isVisible, it.isVisibleAvailable, it.isAvailable)
}
