/*
 * Shows the units with video as a searchable list and passes taps and queries on to the presenter
 * and the adapter. On a new or restored view state, and each time update reports the screen
 * active, it asks the presenter for units and pushes a search hint to the listener. onUnitsLoaded
 * fills the adapter and the search field hint, and keeps a copy of the units in the view state. A
 * row tap starts navigation once, and clickProcessing blocks further taps until clickProcessed
 * clears it.
 */
package com.jalberix.wialon.presentation.video

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.SearchHintReadyListener
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon.presentation.video.VideoListContract.ContractView
import kotlinx.android.synthetic.main.controller_video.view.*

import java.util.ArrayList

class VideoListController : BaseViewStateController<ContractView, VideoListContract.Presenter, VideoListState>(),
        ContractView, FilterableController {
    lateinit var videoUnitsListAdapter: VideoUnitsListAdapter

    /**
     * Set while a row tap is being handled, so repeated taps do not navigate twice. It is cleared
     * by clickProcessed, or by update while an activity is present.
     */
    var clickProcessing: Boolean = false

    /**
     * While false, showProgressBar ignores every show or hide request from the presenter.
     */
    var showProgress = true
    var controllerReadyListener: SearchHintReadyListener? = null

    override fun isVisible(visible: Boolean) {
        // Uses ContractView's implementation of isVisible rather than another inherited one.
        super<ContractView>.isVisible(visible)
    }

    override fun createPresenter(): VideoListContract.Presenter =
            component.getVideoPresenter()

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // The progress bar appears only when the adapter has no rows; rows already on screen stay
        // visible while the list reloads.
        presenter.loadUnits(videoUnitsListAdapter.itemCount == 0)
        controllerReadyListener?.onSearchHintReady(getSearchHint(0))
    }

    override fun createViewState() = VideoListState()

    override fun update(isActive: Boolean) {
        if (activity != null) {
            clickProcessing = false
        }
        if (isActive) {
            controllerReadyListener?.onSearchHintReady(getSearchHint(0))
            // Refreshes the list quietly, without the progress bar, whenever the screen becomes
            // active.
            presenter.loadUnits(false)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.onAttach()
        presenter.trackScreen()
    }

    override fun onNewViewStateInstance() {
        presenter.loadUnits()
        controllerReadyListener?.onSearchHintReady(getSearchHint(0))
    }

    override fun onUnitsLoaded(units: List<UnitModel>) {
        view!!.noUnitsTextView.visibility = if (units.isEmpty()) View.VISIBLE else View.GONE
        videoUnitsListAdapter.setData(units)
        view?.searchView?.setHint(getSearchHint(units.size) ?: "")
        view?.unitsRecyclerView?.invalidate()
        // only the first 15 units are kept in the view state
        viewState?.setUnits(ArrayList(units.subList(0, if (units.size <= 15) units.size else 15)))
        controllerReadyListener?.onSearchHintReady(getSearchHint(units.size))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedViewState: Bundle?
    ): View {

        val view = inflater.inflate(R.layout.controller_video, container, false)

        videoUnitsListAdapter = VideoUnitsListAdapter(object : OnItemClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, position: Int) {
                // The adapter's holders always pass position 0, so this branch runs for every row
                // tap.
                if (position == 0) {
                    if (clickProcessing) return
                    clickProcessing = true
                    presenter.goToUnitVideo(item)
                }
            }
        })

        view.unitsRecyclerView.apply {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // After change animations are turned off, removing the animator altogether makes
            // filtering and reloads redraw rows without any animation.
            itemAnimator = null
            layoutManager = LinearLayoutManager(view.context)
            adapter = videoUnitsListAdapter
            // Scrapped holders of view type 0 are never dropped from the pool.
            recycledViewPool.setMaxRecycledViews(0, Integer.MAX_VALUE)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }

        view.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                // Each keystroke re-runs the adapter's filter over its data, the same as filter()
                // called from outside.
                videoUnitsListAdapter.filter.filter(query)
            }
        })

        return view
    }

    override fun clickProcessed() {
        clickProcessing = false
    }

    override fun showProgressBar(show: Boolean) {
        if (!showProgress) return
        setVisible(show, view!!.progressBar)
        if (show) {
            view!!.noUnitsTextView.gone()
        }
    }

    override fun filter(query: String) {
        videoUnitsListAdapter.filter.filter(query)
    }

    override fun getSearchHint(unitsSize: Int): String? {
        val hint = activity?.let {
            String.format(it.resources.getString(R.string.search_among_units), unitsSize)
        }
        // For zero units, every '0' character is removed from the formatted text, so the hint
        // shows no count. Without an activity the hint is null, and onUnitsLoaded then sets an
        // empty hint.
        return if (hint != null && unitsSize == 0) hint.replace("0", "") else hint
    }

    override fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?) {
        controllerReadyListener = searchHintReadyListener
    }
}
