/*
 * Declares how the video files screen and its presenter talk. The presenter loads a unit's files
 * for a chosen calendar day. It pushes rows through updateList and available dates through
 * fillCalendar, and it opens a preview for one item.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.main.units.history.Calendar
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface VideoFilesContract {
    interface ContractView : BaseMvpView {
        fun updateList(items: List<VideoFilesItem>)
        fun fillCalendar(dates: List<Calendar>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun showVideoFilesList(unitModel: UnitModel, calendar: Calendar)
        fun navigateToVideoFilesPreview(unitModel: UnitModel, item: VideoFilesItem)
        /**
         * The unit here may be null, unlike in the other presenter calls.
         */
        fun onNewViewStateInstance(unitModel: UnitModel?)
    }
}
