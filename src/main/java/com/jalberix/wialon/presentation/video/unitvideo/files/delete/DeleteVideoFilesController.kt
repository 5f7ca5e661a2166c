/*
 * Lists a unit's video files with checkboxes and deletes the checked ones through its presenter.
 * The unit is put into args so the Bundle constructor can rebuild it, but the file list is kept
 * only in memory, so a controller rebuilt from args starts with null files. On a new or restored
 * view state it passes unit and files to the presenter, which sends a list back through
 * updateList. updateList sets the empty-state views and feeds the adapter, which onCreateView
 * creates in delete mode and whose shownItems the delete button sends for deletion.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files.delete

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.video.unitvideo.files.VideoItemsAdapter

class DeleteVideoFilesController : BaseViewStateController<DeleteVideoFilesContract.ContractView, DeleteVideoFilesContract.Presenter, DeleteVideoFilesState>, DeleteVideoFilesContract.ContractView {

    /**
     * Null when args held no UnitModel; then the presenter is never called and no list arrives.
     */
    private var unit: UnitModel?
    private var videoItemsAdapter: VideoItemsAdapter? = null
    /**
     * Latest list given to this controller; updateList replaces it and select-all works on it.
     */
    private var files: List<VideoFilesItem>? = null

    constructor(unit: UnitModel?, files: List<VideoFilesItem>?) : super() {
        this.unit = unit
        this.files = files
        args.putParcelable("unit", unit)
    }

    /**
     * Only the unit is kept in args, so files start as null here.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel, null)

    override fun updateList(items: List<VideoFilesItem>?) {
        view?.run {
            // Null and empty lists both hide select-all and delete and show the no-data text.
            findViewById<Group>(R.id.selectAllGroup).visibility = if (items.isNullOrEmpty()) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.noDataTextView).visibility = if (items.isNullOrEmpty()) View.VISIBLE else View.GONE
            findViewById<ImageView>(R.id.deleteButton).visibility = if (items.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // A null list changes only visibility; files and the adapter keep the previous list.
        items?.let {
            files = it
            videoItemsAdapter?.update(it)
        }
    }

    override fun onNewViewStateInstance() {
        unit?.let { unit ->
            presenter.onNewViewStateInstance(unit, files)
        }
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) { }

    override fun onSaveViewState(view: View, outState: Bundle) { }

    /**
     * A restored state takes the same presenter path as a new one, so the list is rebuilt from
     * files, not from a bundle, since the save and restore hooks store nothing.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        unit?.let { unit ->
            presenter.onNewViewStateInstance(unit, files)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_video_files_delete, container, false)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        view.findViewById<Toolbar>(R.id.toolbar).title = unit?.name
        view.findViewById<ImageView>(R.id.deleteButton).setOnClickListener {
            // Sends shownItems, only the rows that pass the current filter; the presenter then
            // keeps just those marked isSelected.
            presenter.deleteFiles(videoItemsAdapter?.shownItems!!)
        }
        // Applies to the latest list passed to updateList, then resets the adapter to that list.
        view.findViewById<CheckBox>(R.id.selectAllCheckBox).setOnCheckedChangeListener {
            _, isChecked ->
            files?.let { list ->
                list.forEach { it.isSelected = isChecked }
                videoItemsAdapter?.update(list)
            }
        }

        // Clicks only toggle selection, which the adapter handles itself in delete mode
        val itemClickListener = object : OnItemClickListener<VideoFilesItem> {
            override fun onItemClick(item: VideoFilesItem, view: View, position: Int) {
            }
        }
        // isDeleteMode is set before the adapter is attached, so the first bind already shows
        // checkboxes.
        videoItemsAdapter = VideoItemsAdapter(view.findViewById(R.id.filesRecycler), itemClickListener).apply {
            isDeleteMode = true
        }
        view.findViewById<RecyclerView>(R.id.filesRecycler).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = videoItemsAdapter
        }

        return view
    }

    override fun showProgress(show: Boolean) {
        view?.findViewById<FrameLayout>(R.id.deleteFilesProgressBar)?.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun createViewState(): DeleteVideoFilesState {
        return DeleteVideoFilesState()
    }

    override fun createPresenter(): DeleteVideoFilesContract.Presenter {
        return component.deleteVideoFilesPresenter
    }
}
