/*
 * Lets the user pick units or groups from a searchable list and hands the picked items back to a
 * target controller. Two selection lists live in selectedItems, and after each change both are
 * copied into the controller args so the Bundle constructor can rebuild them; isUnits decides
 * which list is active. Picking a chip calls presenter.loadItems, the presenter answers through
 * onItemsLoaded or onFailure, and ItemsAdapter shows those items filtered by the search query. Row
 * taps edit the active list, and the done button passes that list to the ItemsListener.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.toInt
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.support.RecyclerSelector
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.CheckableConstraintLayout
import com.jalberix.wialon.presentation.support.views.IconImageView
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import com.jalberix.wialon.presentation.support.views.SearchView

/**
 * The bound on T requires the listener to be a Controller that also implements ItemsListener, so
 * it can be stored as targetController and cast back when done is tapped.
 */
class SelectUnitsController<T> : BaseViewStateController<
    SelectUnitsContract.ContractView,
    SelectUnitsContract.Presenter,
    SelectUnitsState>, SelectUnitsContract.ContractView
        where
        T : Controller, T : SelectUnitsController.ItemsListener {

    interface ItemsListener {
        fun itemChanged(selectedItems: List<ItemModel>)
    }

    private val itemsAdapter = ItemsAdapter()
    // True while the units tab is active; setUnits also stores it in args under "isUnits".
    private var isUnits = true
    // key 1 holds the selected units, key 0 the selected groups
    private var selectedItems: MutableMap<Int, ArrayList<ItemModel>> = mutableMapOf(
            0 to arrayListOf(),
            1 to arrayListOf()
    )
    // Holds the id of the chip last handled; -1 matches neither chip id, so the first chip
    // selection always passes the guard in onItemSelected.
    private var selectedTab: Long = -1

    // The initial selection goes only into the list for the given kind, and the other list starts
    // empty; both are then written to args.
    constructor(isUnit: Boolean, selectedItems: List<ItemModel>?, listener: T) : super() {
        selectedItems?.let {
            this.selectedItems[if (isUnit) 1 else 0]?.addAll(it)
        }
        setUnits(isUnit)
        args.putParcelableArrayList("selectedUnitItem", this.selectedItems[1])
        args.putParcelableArrayList("selectedGroupItem", this.selectedItems[0])
        // The done handler later casts this back to ItemsListener to deliver the result.
        targetController = listener
    }

    // Rebuilds both lists from args; a missing list key gives an empty list through orEmpty, and a
    // missing "isUnits" key reads as false.
    constructor(args: Bundle) : super(args) {
        selectedItems[0]?.addAll(args.getParcelableArrayList<ItemModel>("selectedGroupItem").orEmpty())
        selectedItems[1]?.addAll(args.getParcelableArrayList<ItemModel>("selectedUnitItem").orEmpty())
        setUnits(args.getBoolean("isUnits"))
    }

    // Writing to args as well as the field lets the active tab survive recreation through the
    // Bundle constructor.
    private fun setUnits(value: Boolean) {
        isUnits = value
        args.putBoolean("isUnits", value)
    }

    override fun createPresenter() = component.selectUnitsPresenter

    override fun createViewState() = SelectUnitsState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.controller_notification_select_units, container, false)
        with(rootView) {
            val toobar = findViewById<Toolbar>(R.id.toolbar)
            // Chip ids match the selectedItems keys: 1 for units, 0 for groups.
            findViewById<RecyclerSelector>(R.id.chips).apply {
                addItem(1, activity!!.getString(R.string.tab_units))
                addItem(0, activity!!.getString(R.string.tab_groups))
                onItemSelectedListener = (object : RecyclerSelector.OnItemSelectedListener {
                    override fun onItemSelected(itemId: Long) {
                        // Reselecting the current chip does nothing; a real change reloads, clears
                        // the search so the old query is not applied to the new list, and hides
                        // the keyboard.
                        if (selectedTab != itemId) {
                            presenter.loadItems(itemId == 1L)
                            setUnits(itemId == 1L)
                            selectedTab = itemId
                            rootView.findViewById<SearchView>(R.id.searchView).run { this.clear() }
                            hideKeyboard()
                        }
                    }
                })
            }
            toobar
                    .setNavigationOnClickListener {
                        activity?.onBackPressed()
                    }
            findViewById<RecyclerView>(R.id.recyclerView).run {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = itemsAdapter
                // Any change of scroll state, including the start of a drag, hides the keyboard.
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        hideKeyboard()
                    }
                })
            }
            // Each text change runs the adapter filter, which does its matching off the main
            // thread.
            findViewById<SearchView>(R.id.searchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
                override fun onQueryTextChanged(query: String) {
                    itemsAdapter.filter.filter(query)
                }
            })
            findViewById<ImageButton>(R.id.doneImageButton).apply {
                setOnClickListener {
                    hideKeyboard()
                    // The listener receives the same list instance this controller keeps editing,
                    // not a copy.
                    val listener: ItemsListener = targetController as ItemsListener
                    listener.itemChanged(selectedItems[if (isUnits) 1 else 0]!!)
                }
            }.let { setVisible(selectedItems[if (isUnits) 1 else 0]!!.isNotEmpty(), it) }
        }
        return rootView
    }


    // Shows the no-objects text and swaps the progress bar back for the list.
    override fun onFailure() {
        view?.findViewById<TextView>(R.id.noObjectsTextView)?.visible()
        showProgressBar(false)
    }

    override fun onItemsLoaded(items: MutableList<ItemModel>) {
        itemsAdapter.setData(items)
        // The no-objects text is visible only when the loaded list is empty.
        view?.findViewById<TextView>(R.id.noObjectsTextView)?.let { setVisible(items.isEmpty(), it) }
        showProgressBar(false)
    }

    // The progress bar stays up until onItemsLoaded or onFailure hides it; the chip selected here
    // is the one matching isUnits.
    override fun onNewViewStateInstance() {
        showProgressBar(true)
        view?.findViewById<RecyclerSelector>(R.id.chips)?.selectItem(toInt(isUnits).toLong())
    }

    // Acts exactly like onNewViewStateInstance; no loaded items are kept in the view state.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        showProgressBar(true)
        view?.findViewById<RecyclerSelector>(R.id.chips)?.selectItem(toInt(isUnits).toLong())
    }

    // The progress bar and the list are never visible together; both lookups require the view to
    // be attached.
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.findViewById<ProgressBar>(R.id.progressBar))
        setVisible(!show, view!!.findViewById<RecyclerView>(R.id.recyclerView))
    }

    // items holds the full loaded list and shownItems the filtered one; every position coming from
    // the view indexes shownItems.
    inner class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.ViewHolder>(), Filterable {
        private val items = mutableListOf<ItemModel>()
        var shownItems = listOf<ItemModel>()
        private val itemCheckedListener = OnItemCheckedListener()
        override fun getFilter(): Filter = resultFilter

        /**
         * items is changed under its lock because performFiltering copies it from the filter's
         * worker thread; shownItems is reset to the unfiltered list.
         */
        fun setData(items: MutableList<ItemModel>) {
            synchronized(this.items) {
                this.items.clear()
                this.items.addAll(items)
            }
            shownItems = items
            notifyDataSetChanged()
        }

        inner class OnItemCheckedListener {
            /**
             * Changes go to the list for the active kind, and remove and contains rely on
             * ItemModel's equals; both lists are then copied to args again.
             */
            fun onItemChecked(position: Int, isChecked: Boolean) {
                with(shownItems[position]) {
                    if (isChecked) {
                        this@SelectUnitsController.selectedItems[if (isUnits) 1 else 0]!!.add(this)
                    } else {
                        this@SelectUnitsController.selectedItems[if (isUnits) 1 else 0]!!.remove(this)
                    }
                    this@SelectUnitsController.args.putParcelableArrayList("selectedUnitItem", this@SelectUnitsController.selectedItems[1])
                    this@SelectUnitsController.args.putParcelableArrayList("selectedGroupItem", this@SelectUnitsController.selectedItems[0])
                    // For example, checking the first item takes the active list from 0 to 1
                    // entries and shows done, and unchecking it again takes it back to 0 and hides
                    // done.
                    setVisible(selectedItems[if (isUnits) 1 else 0]!!.isNotEmpty(), this@SelectUnitsController.view!!.findViewById<ImageButton>(R.id.doneImageButton))
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, i: Int) =
                ViewHolder(parent._inflate(R.layout.item_content_visibility))

        override fun getItemCount() = shownItems.size


        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            viewHolder.bind(shownItems[position])
        }

        /**
         * Matching ignores case on both sides, so the query "tr" keeps an item named "Truck 1"; a
         * null or empty query returns the items list itself rather than a copy.
         */
        private val resultFilter = object : Filter() {
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                var filteredList: MutableList<ItemModel>
                val filterResults = FilterResults()
                if (charSequence?.isEmpty() == false) {
                    filteredList = mutableListOf<ItemModel>()
                    // Iterates over a snapshot taken under the lock, so setData on the main thread
                    // cannot change the list mid-loop.
                    for (item: ItemModel in synchronized(items) { items.toList() }) {
                        if (item.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredList.add(item)
                        }
                    }
                    filterResults.values = filteredList
                    filterResults.count = filteredList.size

                } else {
                    filterResults.values = items
                    filterResults.count = items.size
                }
                return filterResults
            }

            // Runs on the main thread and replaces shownItems with the filtered or full list.
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                shownItems = filterResults.values as List<ItemModel>
                notifyDataSetChanged()
            }
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            /**
             * One listener per holder; it reads adapterPosition at click time, so a recycled
             * holder reports the row it currently shows.
             */
            init {
                with(v) {
                    findViewById<CheckableConstraintLayout>(R.id.checkableLayout).apply {
                        setOnCheckableClickListener(CheckableClickListener())
                    }
                }
            }

            private inner class CheckableClickListener : OnCheckableClickListener {
                override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                    itemCheckedListener.onItemChecked(adapterPosition, isChecked)
                }
            }

            lateinit var item: ItemModel

            fun bind(item: ItemModel) {
                this.item = item
                with(v) {
                    findViewById<CheckableConstraintLayout>(R.id.checkableLayout).apply {
                        // The checked state is recomputed from the active selection on every bind,
                        // so a recycled row does not keep a check from an earlier item.
                        isChecked = this@SelectUnitsController.selectedItems[if (isUnits) 1 else 0]!!.contains(item)
                    }
                    findViewById<IconImageView>(R.id.unitIconImageView).setIconUrl(item.iconUrl)
                    findViewById<TextView>(R.id.unitNameTextView).text = item.name
                }
            }
        }
    }

}
