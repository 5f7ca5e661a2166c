/*
 * Shows a unit's recorded video files for one calendar day, with a snapping strip of days above
 * the file list. A day tap asks the presenter for that day's files, which come back through
 * updateList. Days come back through fillCalendar. A tag picked in the tag picker comes back
 * through tagChosen, which filters the list adapter. The label is then refreshed with the tag name
 * and the number of shown items. The delete and tag picker screens are pushed on the parent
 * controller's router with fade transitions. The unit is stored in args so the Bundle constructor
 * can rebuild the controller.
 */
package com.jalberix.wialon.presentation.video.unitvideo.files

import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.main.units.history.Calendar
import com.jalberix.wialon.presentation.main.units.history.FilesCalendarAdapter
import com.jalberix.wialon.presentation.main.units.history.OnCalendarItemClickListener
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import com.jalberix.wialon.presentation.video.unitvideo.files.delete.DeleteVideoFilesController
import com.jalberix.wialon.presentation.video.unitvideo.playback.save.PlaybackTagChooseController

class VideoFilesController(
    private var unit: UnitModel?
) : BaseViewStateController<VideoFilesContract.ContractView, VideoFilesContract.Presenter, VideoFilesState>(),
    VideoFilesContract.ContractView, PlaybackTagChooseController.TagChosenListener {

    /**
     * Used when the controller is recreated from its args. A missing value, or one that is not a
     * UnitModel, gives a null unit, and the lifecycle hooks then skip the presenter.
     */
    constructor(args: Bundle) : this(args.getParcelable<Parcelable>("unit") as? UnitModel)

    private var dates = listOf<Calendar>()

    /**
     * Null means no filter, and the label then shows the "all" string. The value is also handed to
     * the picker so it opens with the current choice.
     */
    var selectedTag: String? = null

    private var videoItemsAdapter: VideoItemsAdapter? = null
    private var calendarAdapter: FilesCalendarAdapter? = null

    init {
        // Without this the Bundle constructor would find no unit after the controller is
        // recreated.
        args.putParcelable("unit", unit)
    }

    override fun isVisible(visible: Boolean) {
        super<VideoFilesContract.ContractView>.isVisible(visible)
    }

    fun onDeleteFilesClicked() {
        // Only the items currently shown after filtering go to the delete screen. The adapter
        // exists only after onCreateView, so a call before that throws.
        parentController?.router?.pushController(
            RouterTransaction.with(DeleteVideoFilesController(unit, videoItemsAdapter!!.shownItems))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    override fun updateList(items: List<VideoFilesItem>) {
        videoItemsAdapter?.update(items)
        // The label count depends on the adapter's shown items, so it is refreshed after every
        // list change.
        setTagNameAndUnitCount()
    }

    override fun fillCalendar(dates: List<Calendar>) {
        this.dates = dates
        calendarAdapter?.setData(dates)
        // Preselects the first day of each new list.
        calendarAdapter?.selectDay(0)
    }

    //region Lifecycle
    override fun onNewViewStateInstance() {
        // A new instance and a restored one both take this same entry, so the data is loaded again
        // either way.
        unit?.let { presenter.onNewViewStateInstance(it) }
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        unit?.let { presenter.onNewViewStateInstance(it) }
    }
    //endregion

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.controller_video_files, container, false)

        initCalendar(rootView.findViewById(R.id.calendarVideoFiles))

        val filesRecycler: RecyclerView = rootView.findViewById(R.id.filesRecycler)

        // Item taps open the preview through the presenter. A null unit throws here.
        videoItemsAdapter = VideoItemsAdapter(filesRecycler, object : OnItemClickListener<VideoFilesItem> {
            override fun onItemClick(item: VideoFilesItem, v: View, position: Int) {
                presenter.navigateToVideoFilesPreview(unit!!, item)
            }
        })

        with(rootView.findViewById<RecyclerView>(R.id.filesRecycler)) {
            layoutManager = LinearLayoutManager(context)
            adapter = videoItemsAdapter
        }

        rootView.findViewById<TextView>(R.id.tagsTextView).apply {
            // The label reads "all" until the first list update or tag choice rewrites it.
            text = activity!!.getString(R.string.all)
        }

        rootView.findViewById<CardView>(R.id.tagsButton).setOnClickListener {
            // Passing this as the listener makes the picker report back through tagChosen.
            parentController?.router?.pushController(
                RouterTransaction.with(
                    PlaybackTagChooseController(
                        this,
                        PlaybackTagChooseController.Mode.MODE_FILES,
                        selectedTag
                    )
                )
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true))
            )
        }

        return rootView
    }

    override fun tagChosen(tag: String) {
        selectedTag = tag
        // The label update that follows is delayed so it reads the count after the filter has run.
        videoItemsAdapter?.filter?.filter(tag)
        setTagNameAndUnitCount()
    }

    private fun setTagNameAndUnitCount() {
        val handler = Handler(Looper.getMainLooper())
        // Runs 300 ms later on the main thread. If the view is gone by then, the lookup is null
        // and nothing is written.
        handler.postDelayed({
            view?.findViewById<TextView>(R.id.tagsTextView)?.let {
                // Builds the tag's display name, or the "all" string, followed by the shown count,
                // for example "All (12)".
                it.text = StringBuilder()
                    .append(
                        NotificationType.values()
                            .find { it.type == selectedTag }
                            ?.run {
                                // The name comes from the NotificationType whose type equals the
                                // selected tag. A tag that matches no type falls back to the "all"
                                // string.
                                getNameForType(
                                    activity!!,
                                    this
                                )
                            }
                            ?: activity!!.getString(R.string.all)
                    ).append(" (").append(videoItemsAdapter?.shownItems?.size).append(')')
                    .toString()
            }
        }, 300)
    }

    private fun initCalendar(calendarRecycler: RecyclerView) {
        calendarAdapter =
            FilesCalendarAdapter(calendarRecycler, object : OnCalendarItemClickListener {
                override fun onItemClick(calendarDate: Calendar) {
                    // Each day tap asks the presenter for that day's files. A null unit throws
                    // here.
                    presenter.showVideoFilesList(unit!!, calendarDate)
                }
            })

        with(calendarRecycler) {
            layoutManager = ItemLayoutManager(context)
            adapter = calendarAdapter
        }

        // The snap helper settles a flung strip with one day aligned to the snap point.
        LinearSnapHelper().let {
            it.attachToRecyclerView(calendarRecycler)
            calendarRecycler.onFlingListener = it
        }

        calendarRecycler.addItemDecoration(object :
            androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: androidx.recyclerview.widget.RecyclerView,
                state: androidx.recyclerview.widget.RecyclerView.State
            ) {
                // Only the first and last items get an extra gap. With a single item, position 0
                // is also the last item and gets only the right-side gap.
                val position = parent.getChildViewHolder(view).adapterPosition
                val ITEMS_COUNT = state.itemCount
                if (position == 0 || position == ITEMS_COUNT - 1) {
                    val itemWidth =
                        resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                    val itemMargin =
                        resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                    // Example: a width of 1080, an item width of 120 and a margin of 16 give 540 −
                    // 60 − 8 = 472.
                    val offset =
                        calendarRecycler.width / 2 - itemWidth / 2 - itemMargin / 2
                    // The first item receives the gap on its right side, and the last item
                    // receives it on its left.
                    if (position == 0) {
                        outRect.right = offset
                    } else {
                        outRect.left = offset
                    }
                }
            }
        })
    }

    override fun createViewState() = VideoFilesState()

    /**
     * Nothing is read from the bundle, because data returns through the presenter reload in
     * onViewStateInstanceRestored.
     */
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
    }

    override fun onSaveViewState(view: View, outState: Bundle) {
    }

    override fun createPresenter(): VideoFilesContract.Presenter = component.getVideoFilesPresenter()

    /**
     * With no view this does nothing. When active, every item marked selected is dropped and the
     * rest are kept, but the tag label is not refreshed here.
     */
    override fun update(isActive: Boolean) {
        if (view == null) {
            return
        }
        if (isActive) {
            videoItemsAdapter?.let { adapter ->
                val oldItems = adapter.items
                val newItems = ArrayList(
                    oldItems.filter { !it.isSelected }
                )
                adapter.update(newItems)
            }
        }
    }

}
