/*
 * Passes a unit's camera settings, as (id, flags, name) triples, to the UpdateUnitVideoSettings
 * interactor; the empty callback ignores the result.
 */
package com.jalberix.wialon.presentation.video.settings

import com.jalberix.wialon.domain.interactor.video.UpdateUnitVideoSettings
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class VideoSettingsPresenter @Inject constructor(
    private val updateVideoSettings: UpdateUnitVideoSettings) : MvpBasePresenter<VideoSettingsContract.ContractView>(), VideoSettingsContract.Presenter {

    override fun updateVideoSettings(unitId: Long, videoSettings: List<Triple<Int, Int, String>>) {
        updateVideoSettings.params(unitId, videoSettings).execute { }
    }
}
