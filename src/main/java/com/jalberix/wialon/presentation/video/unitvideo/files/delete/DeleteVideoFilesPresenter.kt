/*
 * Passes a video file list to the view and deletes the selected files for a stored unit.
 * onNewViewStateInstance must run before deleteFiles, since deleteFiles reads the lateinit
 * unitModel that it sets. Deletion turns the selected items into file names, runs the
 * DeleteVideoFile interactor, and on the handled result hides progress and shows only the items
 * that were not selected.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files.delete

import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.video.DeleteVideoFile
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesItem
import javax.inject.Inject

class DeleteVideoFilesPresenter @Inject constructor(
    private val subscriber: EventSubscriber,
    private val deleteVideoFile: DeleteVideoFile
) : BaseMvpPresenter<DeleteVideoFilesContract.ContractView>(subscriber), DeleteVideoFilesContract.Presenter {

    lateinit var unitModel: UnitModel

    override fun onNewViewStateInstance(unitModel: UnitModel, files: List<VideoFilesItem>?) {
        this.unitModel = unitModel
        ifViewAttached { view ->
            view.updateList(files)
        }
    }

    override fun deleteFiles(videoItems: List<VideoFilesItem>) {
        ifViewAttached { view ->
            view.showProgress(true)
            // File names are the last path segment of each video URL
            val list = videoItems.filter { it.isSelected }
                .map { it.videoModels.map { videoModel -> videoModel.url.split("/").last() } }.flatten()
            deleteVideoFile.params(list, unitModel.id).execute {
                // Only the second callback acts; the first does nothing.
                it.either({ }, {
                    view.showProgress(false)
                    // The remaining list comes from the items passed in, so items outside the
                    // current filter are left out of the view's new list.
                    view.updateList(videoItems.filterNot { item -> item.isSelected })
                })
            }
        }
    }

}
