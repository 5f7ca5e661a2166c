/*
 * Lets the user pick a message parameter name from a searchable list loaded for the given unit
 * ids, then set the numeric bounds for it on a second screen. Both constructors parse the incoming
 * params JSON into lowLimit, highLimit, isInRange and paramName. On a first start the presenter
 * loads the list, and onMessagesLoaded or onFailure fills the adapter. Tapping a row or the done
 * button calls editParam, which records the name and pushes TriggerTypeParamInMessage. Its
 * parameterChanged callback pops that screen, merges the values into the original JSON and passes
 * the string to the target controller.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_notification_select_params_in_messages.view.*
import kotlinx.android.synthetic.main.item_template.view.*

class TriggerTypeParamInMessageController<T> : BaseViewStateController<TriggerTypeParamInMessageContract.ContractView,
        TriggerTypeParamInMessageContract.Presenter, TriggerTypeParamInMessageState>,
    TriggerTypeParamInMessage.MessageParameterListener,
        TriggerTypeParamInMessageContract.ContractView where T : Controller, T : TriggerParameterListnerer {

    companion object {
        /**
         * Bundle keys for the raw params string and the unit ids, so the Bundle constructor can
         * rebuild the controller after recreation.
         */
        private const val ARG_PARAMS = ".params"
        private const val ARG_UNITS_IDS = ".units_ids"
    }

    private val itemsAdapter: ItemsAdapter = ItemsAdapter()
    private lateinit var params: String
    private var unitsIds: List<Long> = emptyList()
    // These defaults (0..100, inside the range) stay in effect unless the params hold all of
    // lower_bound, upper_bound and type, and they are what the bounds screen opens with.
    private var lowLimit: Double = 0.0
    private var highLimit: Double = 100.0
    private var isInRange: Boolean = true
    // Current parameter name: rows whose name equals it show a check mark, and parameterChanged
    // writes it to "param".
    private var paramName: String = ""
    private var selectedParam: String = ""

    // Used when the controller is recreated from its args; a missing params entry becomes "{}",
    // which parses to an empty object and keeps the defaults.
    constructor(args: Bundle) : super(args) {
        params = args.getString(ARG_PARAMS) ?: "{}"
        unitsIds = args.getLongArray(ARG_UNITS_IDS)?.asList() ?: emptyList()
        parseParam(params)
    }

    // Writing both values into args lets the Bundle constructor restore them, and targetController
    // is where parameterChanged later sends the result.
    constructor(unitsIds: List<Long>, params: String, listener: T) : super() {
        this.params = params
        this.unitsIds = unitsIds
        args.putString(ARG_PARAMS, params)
        args.putLongArray(ARG_UNITS_IDS, unitsIds.toLongArray())
        targetController = listener
        parseParam(params)
    }

    // The empty string and the literal "null" skip parsing. Bounds are read as strings, then
    // converted, so {"lower_bound":"5","upper_bound":"20","type":1} gives 5.0, 20.0 and isInRange
    // false.
    private fun parseParam(params: String) {
        if (params.isNotEmpty() && !(params == "null")) {
            val jo = JsonParser().parse(params).asJsonObject
            if (jo.has("lower_bound") && jo.has("upper_bound") && jo.has("type")) {
                lowLimit = jo["lower_bound"].asString.toDouble()
                highLimit = jo["upper_bound"].asString.toDouble()
                // type 0 means the value must be inside the range
                isInRange = jo["type"].asInt == 0
            }
            if (jo.has("param")) {
                paramName = jo["param"].asString
            }
        }
    }

    override fun createPresenter() = component.triggerTypeMessageInParamPresenter
    override fun createViewState() = TriggerTypeParamInMessageState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedViewState: Bundle?): View {
        return inflater.inflate(R.layout.controller_notification_select_params_in_messages, container, false).apply {
            toolbar.setNavigationOnClickListener {
                activity?.onBackPressed()
            }
            recyclerView.setHasFixedSize(true)
            val llm = LinearLayoutManager(context)
            recyclerView.layoutManager = llm
            recyclerView.adapter = itemsAdapter
            // Any change in scroll state hides the keyboard, so it does not cover the list while
            // scrolling.
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
            // Every query change refilters the list, and the done button appears only for a
            // non-blank query, which lets the user enter a name that is not in the list.
            searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
                override fun onQueryTextChanged(query: String) {
                    itemsAdapter.filter.filter(query)
                    val isNotBlank = query.isNotBlank()
                    setVisible(isNotBlank, doneImageButton)
                }
            })
            doneImageButton.setOnClickListener {
                hideKeyboard()
                // The typed text becomes the parameter name, whether or not it matches a loaded
                // item.
                editParam(searchView.getText())
            }
            doneImageButton.invisible()
        }
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        showProgressBar(true)
    }

    // On failure the empty-state text is shown and the search field is still filled with the
    // current name, so it can be confirmed with the done button.
    override fun onFailure() {
        view?.noObjectsTextView?.visible()
        view?.searchView?.setText(paramName)
        showProgressBar(false)
    }

    override fun onMessagesLoaded(messages: List<Pair<String, String>>) {
        if (messages.isNotEmpty()) {
            itemsAdapter.setData(messages)
        } else {
            view?.noObjectsTextView?.visible()
        }
        view?.searchView?.setText(paramName)
        showProgressBar(false)
    }

    // Only a new view-state instance starts loading; the result comes back through
    // onMessagesLoaded or onFailure.
    override fun onNewViewStateInstance() {
        showProgressBar(true)
        presenter.loadMessages(unitsIds)
    }

    // Progress bar and list are shown one at a time; the view must be attached, because both
    // lookups use view!!.
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.progressBar)
        setVisible(!show, view!!.recyclerView)
    }

    // The name is stored before the push, so parameterChanged writes it; the refresh moves the
    // check mark to the new name.
    fun editParam(paramName: String) {
        this.paramName = paramName
        router.pushController(RouterTransaction.with(TriggerTypeParamInMessage(lowLimit,
                highLimit, isInRange, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
        itemsAdapter.notifyDataSetChanged()
    }


    // The original params string is parsed again, so keys other than those rewritten here survive.
    // kind and text_mask are added only when absent. For example, isInRange false stores type 1.
    override fun parameterChanged(lowValue: Double, highValue: Double, isInRange: Boolean) {
        router.popCurrentController()
        val jo: JsonObject =
                if (params.isNotEmpty() && !(params == "null")) {
                    JsonParser().parse(params).asJsonObject
                } else {
                    JsonObject()
                }
        if (jo.has("lower_bound")) jo.remove("lower_bound")
        jo.addProperty("lower_bound", lowValue)
        if (jo.has("upper_bound")) jo.remove("upper_bound")
        jo.addProperty("upper_bound", highValue)
        if (!jo.has("kind")) jo.addProperty("kind", 0)
        if (jo.has("type")) jo.remove("type")
        jo.addProperty("type", if (!isInRange) 1 else 0)
        if (!jo.has("text_mask")) jo.addProperty("text_mask", "")
        if (jo.has("param")) jo.remove("param")
        jo.addProperty("param", paramName)
        (targetController as TriggerParameterListnerer).parametersChanged(jo.toString())
    }

    // items holds the full loaded list and shownItems holds what the list currently displays;
    // filtering only replaces shownItems.
    inner class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.ViewHolder>(), Filterable {
        val items: MutableList<Pair<String, String>> = mutableListOf()
        var shownItems: List<Pair<String, String>> = emptyList()

        override fun getFilter(): Filter {
            return filter
        }

        private val filter = object : Filter() {

            // Case-insensitive substring match on the pair's first value: the query "Pwr" matches
            // "pwr_ext". A null or empty query returns the full list.
            override fun performFiltering(charSequence: CharSequence?): FilterResults {
                val filterResults = FilterResults()

                if (charSequence == null || charSequence.isEmpty()) {
                    filterResults.values = items
                    filterResults.count = items.size
                } else {
                    val filteredList: MutableList<Pair<String, String>> = arrayListOf()
                    items.forEach {
                        if (it.first.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                            filteredList.add(it)
                        }
                    }
                    filterResults.values = filteredList
                    filterResults.count = filteredList.size
                }

                return filterResults
            }

            // Swaps in the filtered list and redraws the rows.
            override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
                shownItems = filterResults.values as List<Pair<String, String>>
                notifyDataSetChanged()
            }
        }

        /**
         * Resets shownItems to the full list, so any earlier filter is dropped until the next
         * query.
         */
        fun setData(items: List<Pair<String, String>>) {
            this.items.clear()
            this.items.addAll(items)
            shownItems = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_template))
        }

        override fun getItemCount(): Int {
            return shownItems.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(shownItems[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            lateinit var item: Pair<String, String>

            init {
                // The listener is set once per holder and reads item at click time, so a recycled
                // holder reports the item it was last bound to.
                v.setOnClickListener { editParam(item.first) }
            }

            fun bind(item: Pair<String, String>) {
                this.item = item
                // Compared with the controller's current paramName on each bind, which is why
                // editParam refreshes the whole list.
                if (item.first == paramName)
                    v.checkImageView.visible()
                else v.checkImageView.invisible()
                v.templateTextView.text = item.first
            }
        }
    }
}
