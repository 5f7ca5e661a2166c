package com.jalberix.wialon.presentation.video.unitvideo.files.delete

import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Selecting and deleting video files of one unit.
 */
interface DeleteVideoFilesContract {
    interface ContractView : MvpView {
        fun updateList(items: List<VideoFilesItem>?)
        fun showProgress(show: Boolean)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun onNewViewStateInstance(unitModel: UnitModel, files: List<VideoFilesItem>?)
        /**
         * Deletes the selected items and shows the rest.
         */
        fun deleteFiles(videoItems: List<VideoFilesItem>)
    }
}
