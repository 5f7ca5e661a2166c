/*
 * Declares the MVP contract for video settings: the view gets a restore callback, and the
 * presenter saves a unit's settings as integer, integer, string triples.
 */
package com.jalberix.wialon.presentation.video.settings

import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class VideoSettingsContract {

    interface ContractView : BaseMvpView {
        fun onRestored()
    }

    interface Presenter : MvpPresenter<ContractView> {

        fun updateVideoSettings(unitId: Long, videoSettings: List<Triple<Int, Int, String>>)

    }
}
