/*
 * Lets the user pick which units or groups (chosen by isUnits) are visible, and switch the
 * monitoring mode. On a fresh view state it asks the presenter for the monitoring mode and the
 * checked ids. Once the push transition ends, it asks for all items. The presenter answers through
 * the ContractView callbacks, which fill contentAdapter and sync the select-all box. While the
 * monitoring switch is on, the list is covered and checking is disabled. The done button sends the
 * adapter's checked ids and the switch state to the presenter.
 */
package com.jalberix.wialon.presentation.main.visibility

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.SearchView
import kotlinx.android.synthetic.main.controller_content_visibility.view.*

class ContentVisibilityController : BaseViewStateController<ContentVisibilityContract.ContractView,
        ContentVisibilityContract.Presenter, ContentVisibilityState>, ContentVisibilityContract.ContractView {

    // True while the search query is non-empty; disableCheckBox then keeps select-all disabled
    // whatever the switch says.
    private var hasSearchChars = false

    private val contentAdapter = ContentVisibilityAdapter()

    private var isUnits = true

    // Writing the flag into args lets the Bundle constructor rebuild the same controller when it
    // is recreated.
    constructor(isUnits: Boolean) {
        this.isUnits = isUnits
        args.putBoolean(ARG_CONTENT_TYPE, isUnits)
    }

    constructor(args: Bundle) : super(args) {
        // Reads back the flag the first constructor stored under ARG_CONTENT_TYPE.
        isUnits = args.get(ARG_CONTENT_TYPE) as Boolean
    }

    override fun createPresenter(): ContentVisibilityContract.Presenter =
        component.getContentVisibilityPresenter()

    override fun createViewState() = ContentVisibilityState()

    override fun onNewViewStateInstance() {
        presenter.getMonitoringMode()
        presenter.getCheckedItemsIds(isUnits)
    }

    override fun onChangeEnded(changeHandler: ControllerChangeHandler, changeType: ControllerChangeType) {
        super.onChangeEnded(changeHandler, changeType)
        // Only PUSH_ENTER starts the load, so items are requested after the push animation and not
        // again when the screen is re-shown by a pop.
        if (changeType == ControllerChangeType.PUSH_ENTER) {
            presenter.loadAllItems(isUnits)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_content_visibility, container, false)
        initRecycler(view)
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        view.doneImageButton.setOnClickListener { onDoneImageButtonClick() }
        view.selectAllCheckBox.setOnCheckedChangeListener { _, isChecked -> onSelectAllChecked(isChecked) }
        view.searchView.setOnSearchQueryListener(SearchQueryListener())
        // Flipping the switch asks for the checked ids of the new mode, then locks or unlocks the
        // list to match.
        view.monitoringSwitch.setOnCheckedChangeListener { _, isChecked ->
            presenter.getCheckedItemsIds(isUnits, isHosting = isChecked)
            disableCheckBox(isChecked)
        }
        view.toolbar.title = if (isUnits) activity!!.getString(R.string.select_units)
        else activity!!.getString(R.string.select_groups)
        return view
    }

    private fun initRecycler(v: View) {
        contentAdapter.isAllItemsCheckedListener = (object : ContentVisibilityAdapter.IsAllItemsCheckedListener {
            override fun isAllItemsChecked(isAllItemsChecked: Boolean) {
                // The listener is detached while the box is set, so syncing from the adapter does
                // not call selectAll back into it.
                view?.selectAllCheckBox?.setOnCheckedChangeListener(null)
                view?.selectAllCheckBox?.isChecked = isAllItemsChecked
                view?.selectAllCheckBox?.setOnCheckedChangeListener { _, isChecked -> onSelectAllChecked(isChecked) }
            }
        })
        v.recyclerView.layoutManager = LinearLayoutManager(v.recyclerView.context)
        v.recyclerView.adapter = contentAdapter
        // Any scroll state change, including the start of a drag, hides the keyboard.
        v.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboard()
            }
        })
    }

    private fun disableCheckBox(isDisable: Boolean) {
        setVisible(isDisable, view!!.disableFrame)
        contentAdapter.isCheckEnable = !isDisable
        // While a search is active, select-all stays disabled even with monitoring off.
        if (hasSearchChars) {
            disableSelectAll(true)
        } else {
            disableSelectAll(isDisable)
        }

    }

    private fun disableSelectAll(isDisable: Boolean) {
        view?.selectAllCheckBox?.isEnabled = !isDisable

        // Disabled is shown by dimming to 0.4 alpha as well as by isEnabled.
        if (!isDisable) view?.selectAllCheckBox?.alpha = 1.0f
        else view?.selectAllCheckBox?.alpha = 0.4f
    }

    override fun onMonitoringIdsLoaded(list: List<Long>) {
        // For example, 5 ids against 5 adapter items checks the box. If this changes its state,
        // the select-all listener runs selectAll before setCheckedIds applies the list.
        view?.selectAllCheckBox?.isChecked = list.size == contentAdapter.getItemCount()
        contentAdapter.setCheckedIds(list)
    }

    override fun onMonitoringModeLoaded(isHosting: Boolean) {
        view?.monitoringSwitch?.isChecked = isHosting
        disableCheckBox(isHosting)
    }

    override fun onMonitoringModeNotFound() {
        showProgressBar(false)
    }

    override fun onBackPressed() {
        router.popCurrentController()
    }

    internal fun onSelectAllChecked(isChecked: Boolean) {
        contentAdapter.selectAll(isChecked)
    }

    private fun onDoneImageButtonClick() {
        hideKeyboard()
        val checkedItemsIds = contentAdapter.getCheckedItems()
        // The switch state is sent as the hosting flag, together with the ids.
        val isHosting = view?.monitoringSwitch?.isChecked
        presenter.updateMonitoringItems(checkedItemsIds, isUnits, isHosting!!)
    }

    override fun onItemLoaded(items: List<ContentVisibilityItem>) {
        // Compares the incoming item count with the adapter's current checked count, e.g. 8 items
        // and 8 checked gives a checked box.
        view?.selectAllCheckBox?.isChecked = items.size == contentAdapter.checkedItemCount
        contentAdapter.setData(items)
    }

    override fun showProgressBar(show: Boolean) {
        // The progress bar and the main content are shown alternately, never together.
        setVisible(show, view!!.progressBar)
        setVisible(!show, view!!.mainContentView)
    }

    override fun onDestroyView(view: View) {
        // contentAdapter is a field that outlives the view, so it is detached from the destroyed
        // RecyclerView here.
        view.recyclerView.adapter = null
        super.onDestroyView(view)
    }

    // Nothing to re-apply, because ContentVisibilityState stores nothing.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}


    private inner class SearchQueryListener : SearchView.OnSearchQueryListener {
        override fun onQueryTextChanged(query: String) {
            // An empty query also refreshes the adapter's item data after filtering.
            contentAdapter.filter.filter(query)
            if (query.isEmpty()) {
                contentAdapter.refreshItemData()
            }
            hasSearchChars = query.isNotEmpty()
        }
    }

    companion object {
        private const val ARG_CONTENT_TYPE = ".arg_content_type"
    }
}
