/*
 * Shows a searchable list of units, groups, geofences or geofence groups, picked by the template's
 * item type, and hands the tapped item back to the controller that opened it. On a new or restored
 * view state it shows progress and asks the presenter to load. The presenter answers with
 * onItemsLoaded or onFailure, which fill the filterable adapter or show the empty message. The
 * selection, template and type travel in args so the Bundle constructor can rebuild the
 * controller.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.reports.ItemsContract.ContractView
import com.jalberix.wialon.presentation.reports.ItemsContract.Presenter
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.SearchView
import kotlinx.android.synthetic.main.controller_reports_items.view.*
import kotlinx.android.synthetic.main.item_report_object.view.*

class ItemsController<T> : BaseViewStateController<ContractView, Presenter, ItemsState>, ContractView where T : Controller, T : ItemsController.ItemsListener {
    // The previously chosen item; rows whose id and geofence resource id match it get the check
    // mark.
    private var selectedItem: ItemModel? = null
    private var selectedTemplate: TemplateModel? = null
    private val itemsAdapter = ItemsAdapter()
    // Name of an ItemType, kept as a String so it fits in args. It is UNITS when the template or
    // its type is null.
    private var itemType: String = ItemType.UNITS.name

    // The where clause makes the listener both a Controller, so it can be the target controller,
    // and an ItemsListener, which the row click casts to.
    constructor(selectedItem: ItemModel?, selectedTemplate: TemplateModel?, listener: T) : super() {
        this.selectedItem = selectedItem
        this.selectedTemplate = selectedTemplate
        itemType = selectedTemplate?.itemType?.name ?: ItemType.UNITS.name
        args.putParcelable(SELECTED_ITEM, selectedItem)
        args.putParcelable(SELECTED_TEMPLATE, selectedTemplate)
        args.putString(ITEM_TYPE, itemType)
        targetController = listener
    }

    // Used when the controller is rebuilt from saved args. It reads back the keys the other
    // constructor wrote, with UNITS as the fallback type.
    constructor(args: Bundle) : super(args) {
        selectedItem = args.getParcelable(SELECTED_ITEM)
        selectedTemplate = args.getParcelable(SELECTED_TEMPLATE)
        itemType = args.getString(ITEM_TYPE, ItemType.UNITS.name)

    }

    override fun createPresenter(): Presenter {
        return component.itemsPresenter as Presenter
    }

    override fun createViewState(): ItemsState = ItemsState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_reports_items, container, false)
        view.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        // valueOf throws IllegalArgumentException for a name that is not an ItemType constant.
        view.toolbar.title = when (ItemType.valueOf(itemType)) {
            ItemType.UNITS -> resources?.getString(R.string.reports_object)
            ItemType.GROUPS -> resources?.getString(R.string.group)
            ItemType.GEOFENCES -> resources?.getString(R.string.geofences)
            ItemType.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            else -> throw IllegalArgumentException("Invalid ItemType = $itemType")
        }
        view.recyclerView.setHasFixedSize(true)
        view.recyclerView.layoutManager = LinearLayoutManager(view.context)
        view.recyclerView.adapter = itemsAdapter
        // Any scroll state change, including the start of a drag, hides the keyboard opened by the
        // search field.
        view.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboard()
            }
        })

        view.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {

            override fun onQueryTextChanged(query: String) {
                // Filtering goes through the adapter's Filter, so the list narrows as the query
                // changes without asking the presenter again.
                itemsAdapter.filter.filter(query)
            }
        })
        return view
    }

    // ItemsState keeps nothing, so a restored view reloads exactly as a new one does.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        showProgressBar(true)
        presenter.loadItems(selectedTemplate)
    }

    override fun onFailure() {
        view?.let {
            view?.noObjectsTextView?.let {
                it.visible()
            }
        }
        showProgressBar(false)
    }

    // An empty list is not passed to the adapter; the no-objects text is shown instead.
    override fun onItemsLoaded(items: List<ItemModel>) {
        if (items.isNotEmpty()) {
            itemsAdapter.setData(items)
        } else {
            view?.let {
                view?.noObjectsTextView?.let {
                    it.visible()
                }
            }
        }
        showProgressBar(false)
    }

    override fun onNewViewStateInstance() {
        showProgressBar(true)
        presenter.loadItems(selectedTemplate)
    }

    // Shows either the progress bar or the list, never both. It dereferences view with !!, so call
    // it only while the view exists.
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.progressBar)
        setVisible(!show, view!!.recyclerView)
    }

    inner class ItemsAdapter : FilterableRecyclerAdapter<ItemsAdapter.ViewHolder, ItemModel>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_report_object))
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v), Bindable<ItemModel> {

            lateinit var item: ItemModel

            init {
                // Marks the row and passes the bound item to the target controller as the new
                // choice. It then pops this controller, returning to the listener.
                v.setOnClickListener {
                    hideKeyboard()
                    v.checkImageView.visible()
                    (targetController as ItemsListener).itemChanged(item)
                    router.popController(this@ItemsController)
                }
            }

            override fun bind(itemmodel: ItemModel, position: Int) {
                item = itemmodel
                if (selectedItem != null && item.id == selectedItem!!.id &&
                        item.geoFenceResourceId == selectedItem?.geoFenceResourceId) {
                    v.checkImageView.visible()
                } else {
                    v.checkImageView.invisible()
                }

                // Geofences without an icon URL get a drawable chosen by geoFenceType, using 0
                // when the type is unset. Other items load the URL, with the car drawable as the
                // default.
                if (item.itemType == ItemType.GEOFENCES && item.iconUrl == null) {
                    v.unitIconImageView.setImageDrawable(v.context.getDrawable(
                            GeoFenceWithVisibleState.getDrawableForGeoFenceType(item.geoFenceType ?: 0)))
                } else {
                    v.unitIconImageView.setUrlWithDefaultDrawable(item.iconUrl, R.drawable.ic_car_default,
                            v.context.getDimenPx(R.dimen.default_list_item_image_size))
                }
                // Geofence groups hide the icon and show the name in brackets, so Depots becomes [
                // Depots ].
                if (item.itemType == ItemType.GEOFENCES_GROUPS) {
                    v.unitIconImageView.gone()
                    v.unitNameTextView.text = "[ ${item.name} ]"
                } else {
                    v.unitIconImageView.visible()
                    v.unitNameTextView.text = item.name
                }
            }
        }
    }

    interface ItemsListener {
        fun itemChanged(currentItem: ItemModel)
    }

    companion object {
        private val SELECTED_ITEM = "selectedItemModel"
        private val SELECTED_TEMPLATE = "selectedTemplate"
        private val ITEM_TYPE = "itemType"
    }

}
