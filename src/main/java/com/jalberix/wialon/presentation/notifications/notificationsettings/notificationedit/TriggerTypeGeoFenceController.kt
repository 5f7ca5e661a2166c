/*
 * Lets the user pick geofences and an inside-or-outside mode for a notification trigger, then
 * hands edited parameter JSON back to the target controller. Incoming params seed checkedItems,
 * which holds (resourceId, geofence id) pairs, and isInGeoFence. The presenter's geofences go into
 * ItemsAdapter, whose filter narrows rows by name. Row check clicks update the shared checkedItems
 * and the done button's visibility. Done merges the choices into the stored JSON and calls
 * parametersChanged on the target controller, which the type bounds require to implement
 * TriggerParameterListnerer.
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
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.toInt
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support.RecyclerSelector
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.CheckableConstraintLayout
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import com.jalberix.wialon.presentation.support.views.SearchView

class TriggerTypeGeoFenceController<T> : BaseViewStateController<TriggerTypeGeoFenceContract.ContractView,
    TriggerTypeGeoFenceContract.Presenter, TriggerTypeGeofenceState>, TriggerTypeGeoFenceContract.ContractView
        where T : Controller, T : TriggerParameterListnerer {

    // Raw JSON string, kept so the done handler can merge edits into it and keep keys this screen
    // does not edit.
    private var params: String

    // True means inside the geofence. In the params JSON, type 0 maps to true.
    private var isInGeoFence = true
    // Shared by parseParam, the adapter rows and the done handler. Lookups and removals compare
    // pairs by value.
    private val checkedItems = mutableListOf<Pair<Long, Long>>()
    private val itemsAdapter = ItemsAdapter()
    var geofences = listOf<GeoFenceDomainEntity>()

    // Bundle constructor used when the controller is recreated. It falls back to "{}" when no
    // params were stored.
    constructor(args: Bundle) : super(args) {
        params = args.getString("params") ?: "{}"
        parseParam(params)
    }

    // Params are also written into args so the Bundle constructor can rebuild this controller
    // later.
    constructor(params: String, listener: T) {
        args.putString("params", params)
        targetController = listener
        this.params = params
        parseParam(params)
    }

    // An empty string or the literal "null" leaves the defaults. geozone_ids is a comma-separated
    // string, and each entry is stripped of "gr" and split on "_". For example, "12_34,gr5_6"
    // yields (12,34) and (5,6). An entry with a missing or non-numeric part throws and is skipped
    // by the empty catch.
    private fun parseParam(params: String) {
        if (params.isNullOrEmpty() || params == "null") return
        val jobject = JsonParser().parse(params).asJsonObject
        if (jobject.has("geozone_ids")) {
            val geoIdsRaw = jobject.get("geozone_ids").asString
            geoIdsRaw.split(",").forEach {
                try {
                    val idsStr = it.replace("gr", "")
                    val first = idsStr.split("_").getOrNull(0)?.toLong()
                    val second = idsStr.split("_").getOrNull(1)?.toLong()
                    checkedItems.add(Pair(first!!, second!!))
                }catch (e: Exception){}
            }
        }
        // Type 0 selects inside, and any other integer selects outside.
        if (jobject.has("type")) {
            isInGeoFence = jobject.get("type").asInt == 0
        }
    }

    override fun createPresenter(): TriggerTypeGeoFenceContract.Presenter = component.getTriggerTypeGeoFencePresenter()

    override fun createViewState(): TriggerTypeGeofenceState = TriggerTypeGeofenceState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_notification_select_geofences, container, false)

        // Chip id 1 is inside and id 0 is outside. Selecting a chip only updates isInGeoFence,
        // which is read when done is pressed.
        view.findViewById<RecyclerSelector>(R.id.chips).apply {
            addItem(1, activity!!.getString(R.string.tab_in_geofence))
            addItem(0, activity!!.getString(R.string.tab_out_geofence))
            onItemSelectedListener = (object : RecyclerSelector.OnItemSelectedListener {
                override fun onItemSelected(itemId: Long) {
                    isInGeoFence = itemId == 1L
                }
            })
        }

        with(view.findViewById<Toolbar>(R.id.toolbar)) {
            setNavigationOnClickListener {
                activity?.onBackPressed()
            }
        }

        with(view.findViewById<RecyclerView>(R.id.recyclerView)) {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context)
            adapter = itemsAdapter

            // Any scroll state change hides the soft keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }

        with (view.findViewById<SearchView>(R.id.searchView)) {
            setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
                override fun onQueryTextChanged(query: String) {
                    itemsAdapter.filter.filter(query)
                }
            })
        }

        // Writes only checked pairs that also appear in the loaded geofences, in geofences order,
        // without any "gr" prefix. For example, if (12,34) and (5,6) are checked but only (12,34)
        // was loaded, the result is "12_34".
        view.findViewById<ImageButton>(R.id.doneImageButton).setOnClickListener {
            hideKeyboard()
            var array = ""
            geofences.forEach {
                if (checkedItems.contains(Pair(it.resourceId, it.id))) {
                    array += "${it.resourceId}_${it.id},"
                }
            }
            if (array.isNotEmpty()) {
                array = array.removeSuffix(",")
            }

            // Params are parsed again so that unknown keys survive. The defaults below are added
            // only when a key is missing.
            val paramObject: JsonObject = if (params.isNullOrEmpty() || params == "null") {
                JsonObject()
            } else {
                JsonParser().parse(params).asJsonObject
            }
            if (!paramObject.has("sensor_type")) paramObject.addProperty("sensor_type", "")
            if (!paramObject.has("sensor_name_mask")) paramObject.addProperty("sensor_name_mask", "")
            if (!paramObject.has("lower_bound")) paramObject.addProperty("lower_bound", 0)
            if (!paramObject.has("upper_bound")) paramObject.addProperty("upper_bound", 0)
            if (!paramObject.has("merge")) paramObject.addProperty("merge", 0)

            // geozone_ids and type are always replaced, unlike the other keys. Type is written
            // from the negation of isInGeoFence, matching parseParam's reading of 0 as inside.
            if (paramObject.has("geozone_ids")) paramObject.remove("geozone_ids")
            paramObject.addProperty("geozone_ids", array)

            if (paramObject.has("type")) paramObject.remove("type")
            paramObject.addProperty("type", toInt(!isInGeoFence))

            if (!paramObject.has("min_speed")) paramObject.addProperty("min_speed", 0)
            if (!paramObject.has("max_speed")) paramObject.addProperty("max_speed", 0)

            // lo is set only if absent: OR when inside is selected, AND when outside is selected.
            if (!paramObject.has("lo")) paramObject.addProperty("lo", if (isInGeoFence) "OR" else "AND")

            (targetController as TriggerParameterListnerer).parametersChanged(paramObject.toString())

        }
        // Done starts visible only if params already had checked entries.
        setVisible(checkedItems.isNotEmpty(), view.findViewById<ImageButton>(R.id.doneImageButton))
        return view
    }

    // On a restored view state, no load is requested here. The method shows the progress bar and
    // reselects the chip matching isInGeoFence.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        showProgressBar(true)
        view?.findViewById<RecyclerSelector>(R.id.chips)?.selectItem(toInt(isInGeoFence).toLong())
    }

    // On a fresh view state, the method selects the chip and asks the presenter to load. The
    // answer arrives in onGeoFencesLoaded or onFailure.
    override fun onNewViewStateInstance() {
        showProgressBar(true)
        view?.findViewById<RecyclerSelector>(R.id.chips)?.selectItem(toInt(isInGeoFence).toLong())
        presenter.loadGeoFences()
    }

    override fun onFailure() {
        view?.findViewById<TextView>(R.id.noObjectsTextView)?.visible()
        showProgressBar(false)
    }

    // geofences is stored even when empty, because the done handler checks checkedItems against
    // it.
    override fun onGeoFencesLoaded(items: List<GeoFenceDomainEntity>) {
        geofences = items
        if (items.isNotEmpty()) {
            itemsAdapter.setData(items)
        } else {
            view?.findViewById<TextView>(R.id.noObjectsTextView)?.visible()
        }
        showProgressBar(false)
    }

    // The progress bar and the list toggle in opposite directions. The view!! calls require an
    // attached view.
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.findViewById<ProgressBar>(R.id.progressBar))
        setVisible(!show, view!!.findViewById<RecyclerView>(R.id.recyclerView))
    }

    inner class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.ViewHolder>(), Filterable {

        /**
         * items is the full list. shownItems is the filtered subset that drives the count, binding
         * and check positions.
         */
        val items = mutableListOf<GeoFenceDomainEntity>()
        var shownItems = listOf<GeoFenceDomainEntity>()

        private val itemCheckedListener = OnItemCheckedListener()

        private val filter = object : Filter() {
            // Matching is a case-insensitive substring match on the name, and an empty query
            // restores the full list. Android's Filter runs this off the main thread and then
            // calls publishResults on the main thread.
            override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
                val filteredResults = Filter.FilterResults()
                if (charSequence.isNullOrEmpty()) {
                    filteredResults.values = items
                    filteredResults.count = items.size
                } else {
                    val filteredList = items.filter {
                        it.name.toLowerCase().contains(charSequence.toString().toLowerCase())
                    }
                    filteredResults.values = filteredList
                    filteredResults.count = filteredList.size
                }
                return filteredResults
            }

            override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
                shownItems = filterResults.values as List<GeoFenceDomainEntity>
                notifyDataSetChanged()
            }
        }

        override fun getFilter(): Filter {
            return filter
        }

        /**
         * items gets a copy, while shownItems references the passed list, so an active query is
         * not reapplied until the query changes again.
         */
        fun setData(items: List<GeoFenceDomainEntity>) {
            this.items.clear()
            this.items.addAll(items)
            shownItems = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsAdapter.ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_with_checkbox))
        }

        override fun getItemCount(): Int = shownItems.size

        override fun onBindViewHolder(holder: ItemsAdapter.ViewHolder, position: Int) {
            holder.bind(shownItems[position])
        }

        /**
         * The click listener is attached once per holder. bind only swaps the item and the check
         * state.
         */
        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            lateinit var item: GeoFenceDomainEntity

            init {
                v.findViewById<CheckableConstraintLayout>(R.id.checkableLayout).setOnCheckableClickListener(CheckableClickListener())
            }

            fun bind(item: GeoFenceDomainEntity) {
                this.item = item

                with(v) {
                    findViewById<TextView>(R.id.unitNameTextView).text = item.name
                    // The check state is recomputed from checkedItems on every bind so that
                    // recycled rows do not keep a stale state.
                    findViewById<CheckableConstraintLayout>(R.id.checkableLayout).isChecked = checkedItems.contains(Pair(item.resourceId, item.id))
                }
            }

            private inner class CheckableClickListener : OnCheckableClickListener {

                override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                    // adapterPosition indexes shownItems, so a check made while filtered maps to
                    // the filtered row, not the full list.
                    itemCheckedListener.onItemChecked(adapterPosition, isChecked)
                }
            }

        }

        inner class OnItemCheckedListener {

            /**
             * The method adds or removes the row's pair, then shows the done button only while at
             * least one pair remains checked.
             */
            fun onItemChecked(position: Int, isChecked: Boolean) {
                val item = shownItems[position]

                if (isChecked) {
                    checkedItems.add(Pair(item.resourceId, item.id))
                } else {
                    checkedItems.remove(Pair(item.resourceId, item.id))
                }
                setVisible(checkedItems.isNotEmpty(), view!!.findViewById<ImageButton>(R.id.doneImageButton))
            }

        }

    }
}
