/*
 * Builds and stores a unit's per-camera visibility settings and opens the camera and map settings
 * screens. When a new view state is created, checkUnitStreamsSetting merges the unit's current
 * camera list with any stored settings and writes the result back through saveUnitStreamsSettings.
 * The visibility dialog later reads those stored settings, so that merge must have run first for
 * the unit. Later changes from the view are saved as given through saveSettings.
 */
package com.jalberix.wialon.presentation.video.unitvideo

import com.jalberix.wialon.domain.entities.video.StreamCamera
import com.jalberix.wialon.domain.entities.video.UnitStreamsSettings
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.video.GetUnitStreamsSettings
import com.jalberix.wialon.domain.interactor.video.SaveUnitStreamsSettings
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import javax.inject.Inject

class UnitVideoPresenter @Inject constructor(
    private val subscriber: EventSubscriber,
    private val saveUnitStreamsSettings: SaveUnitStreamsSettings,
    private val getUnitStreamsSettings: GetUnitStreamsSettings,
    private val appNavigator: AppNavigator
) : BaseMvpPresenter<UnitVideoContract.ContractView>(subscriber), UnitVideoContract.Presenter {
    override fun onNewViewStateInstance(unitModel: UnitModel) {
        checkUnitStreamsSetting(unitModel)
    }


    override fun onVideoSettingsClick(unit: UnitModel) {
        // Requires unit.videoSettings to be non-null; the !! throws otherwise.
        appNavigator.showVideoCamerasSettings(unit.id, unit.videoSettings!!)
    }

    private fun checkUnitStreamsSetting(unit: UnitModel) {
        val unitStreamsSetting = getUnitStreamsSettings.getUnitStreamsSettings(unit.id)

        // Each camera entry is rebuilt from the unit's current camera list, so stored cameras that
        // the unit no longer lists are dropped on save.
        val unitStreamsSettings = UnitStreamsSettings()

        unit.videoSettings?.cameras?.forEachIndexed { _, cameraItem ->
            // Flag bit 1 sets both camera access values
            val streamCamera = StreamCamera(
                cameraItem.id, cameraItem.name,
                cameraItem.flags and VideoSettingsPresentation.FLAG_VISIBLE != 0,
                cameraItem.flags and VideoSettingsPresentation.FLAG_VISIBLE != 0
            )
            // A stored choice overrides the flag-derived visibility. For example, camera 3 with
            // FLAG_VISIBLE set but stored as hidden stays hidden.
            val curCamera = unitStreamsSetting?.camerasList?.find { cameraItem.id == it.id }
            if (curCamera != null) {
                streamCamera.isVisible = curCamera.isVisible
            }
            unitStreamsSettings.camerasList.add(streamCamera)
        }
        // With nothing stored, the main map defaults to visible.
        unitStreamsSettings.isMainMapVisible = unitStreamsSetting?.isMainMapVisible ?: true
        saveUnitStreamsSettings.saveUnitStreamsSettings(unit.id, unitStreamsSettings)
    }

    override fun saveSettings(unitId: Long, unitStreamsSettings: UnitStreamsSettings) {
        saveUnitStreamsSettings.saveUnitStreamsSettings(unitId, unitStreamsSettings)
    }

    override fun onCamerasAndMapVisibilitySettingsClicked(unitModel: UnitModel) {
        ifViewAttached {
            it.showCamerasAndMapVisibilitySettingsDialog(
                unitModel.id,
                getUnitStreamsSettings.getUnitStreamsSettings(unitModel.id)!!
            )
        }
    }

}
