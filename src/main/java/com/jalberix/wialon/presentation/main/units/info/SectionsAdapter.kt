/*
 * Builds the grouped list for a unit's info screen from an insertion-ordered map of section slots,
 * where a null slot means that section is hidden. Each setter or update method fills, refreshes or
 * clears one slot. setData always rebuilds the adapter from the non-null slots in map order and
 * ignores the list passed to it. Only updateSensorsInfo, updateCounters and the non-blank branch
 * of the four connectivity setters call setData themselves; the other methods change the map and
 * show up on the next setData. Every method that reads strings needs context, so it must run after
 * the adapter is attached to a RecyclerView.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.model.ProfileFieldModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.grouprecyclerview.GroupRecyclerAdapter

/**
 * onItemClickListener goes to both child and root view holders, onExpandListener only to section
 * headers, and onPhoneCall only to child rows; the two lambdas may be null.
 */
class SectionsAdapter(private val onItemClickListener: OnItemClickListener<Any>,
                      private val onExpandListener: (() -> Unit)? = null,
                      private val onPhoneCall: (() -> Unit)? = null) :
    GroupRecyclerAdapter<Section, SectionChild, SectionViewHolder, SectionChildViewHolder>() {

    /**
     * Assigned only in onAttachedToRecyclerView; any builder method called before attachment
     * throws UninitializedPropertyAccessException when it reads this.
     */
    lateinit var context: Context
    /**
     * The linked map keeps insertion order, so sections always appear in this order no matter
     * which setter runs first; setters only replace values, they never add new keys.
     */
    var sectionsItems = linkedMapOf<Int, Section?>(
            R.string.custom_fields to null,
            R.string.sensors to null,
            R.string.profile to null,
            R.string.connectivity_settings to null,
            R.string.counters to null,
            R.string.message_params to null,
            R.string.trailers to null,
            R.string.drivers to null,
            R.string.altitude to null,
            R.string.satellites to null)

    /**
     * Cache of the connectivity rows in fixed display order; the shown code never sets an entry
     * back to null, so a row keeps its last value once it has been set.
     */
    private val connectivityChilds = linkedMapOf<Int, SectionChild?>(
            R.string.device_type to null,
            R.string.id to null,
            R.string.phone_number to null,
            R.string.second_phone_number to null)

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
    }

    override fun onCreateParentViewHolder(parentViewGroup: ViewGroup, viewType: Int): SectionViewHolder {
        val itemView = parentViewGroup._inflate(R.layout.item_section)
        return SectionViewHolder(itemView, onExpandListener)
    }

    override fun onCreateChildViewHolder(childViewGroup: ViewGroup, viewType: Int): SectionChildViewHolder {
        val itemView = childViewGroup._inflate(R.layout.item_section_child)
        return SectionChildViewHolder(itemView, onItemClickListener, onPhoneCall)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 gets the root layout and holder; every other type falls through to
        // GroupRecyclerAdapter's own parent/child handling.
        if (viewType == 2) {
            val itemView = viewGroup._inflate(R.layout.item_section_root)
            return SectionRootViewHolder(itemView, onItemClickListener)
        } else {
            return super.onCreateViewHolder(viewGroup, viewType)
        }
    }

    /**
     * Rows are ordered by NaturalOrderComparator on the pair's first element. An empty list leaves
     * any earlier custom-fields section in place rather than hiding it, and no setData call is
     * made here.
     */
    fun addCustomFieldSection(values: List<Pair<String, String>>) {
        val section = Section(context.getString(R.string.custom_fields), true)
        if (values.isNotEmpty()) {
            values.sortedWith(Comparator { x, y ->
                NaturalOrderComparator().compare(x.first, y.first)
            }).forEach { (first, second) ->
                section.child.add(SectionChild(first, second))
            }
            sectionsItems[R.string.custom_fields] = section
        }
    }

    // The passed items are ignored: the adapter always shows the non-empty sections.
    override fun setData(items: List<Section>, isSaveExpandedStates: Boolean) {
        // The expanded-state flag is also forced to true, so the caller's isSaveExpandedStates
        // value has no effect.
        super.setData(sectionsItems.values.filterNotNull(), true)
    }

    /**
     * An empty event list hides the sensors section; otherwise the section is created if needed
     * and rebuilt from scratch. Either way the adapter is refreshed at the end.
     */
    fun updateSensorsInfo(events: List<UnitEvent>) {
        if (events.isNotEmpty()) {
            if (sectionsItems[R.string.sensors] == null) {
                sectionsItems[R.string.sensors] = Section(context.getString(R.string.sensors), true)
            }
            // Because the children are cleared first, the id lookup below only finds rows added
            // earlier in this same loop, so events sharing an id collapse into one row that
            // carries the last event's value.
            sectionsItems[R.string.sensors]?.child?.clear()
            events.forEach {
                val child = sectionsItems[R.string.sensors]?.child?.firstOrNull { item -> item.id == it.id }
                if (child != null) {
                    with(child) {
                        // Throws NullPointerException if an event's value is null; the name is
                        // likewise forced when a new row is created.
                        value = it.value!!
                    }
                } else {
                    sectionsItems[R.string.sensors]?.child?.add(SectionChild(
                            it.name!!,
                            it.value!!,
                            id = it.id))
                }
            }
        } else if (sectionsItems[R.string.sensors] != null) {
            sectionsItems[R.string.sensors] = null
        }
        setData(emptyList())
    }

    /**
     * Altitude is a header-only section with its value on the section itself and no children.
     * Blank input hides it, and nothing is refreshed here.
     */
    fun setAltitude(altitude: String) {
        if (altitude.isNotBlank()) {
            if (sectionsItems[R.string.altitude] == null) {
                sectionsItems[R.string.altitude] = Section(context.getString(R.string.altitude), false, value = altitude)
            } else {
                sectionsItems[R.string.altitude]?.value = altitude
            }
        } else if (sectionsItems[R.string.altitude] != null) {
            sectionsItems[R.string.altitude] = null
        }
    }

    /**
     * Same pattern as setAltitude: non-blank creates or updates a childless section, blank hides
     * it, and there is no setData call.
     */
    fun setSatellites(satellites: String) {
        if (satellites.isNotBlank()) {
            if (sectionsItems[R.string.satellites] == null) {
                sectionsItems[R.string.satellites] = Section(context.getString(R.string.satellites), false, value = satellites)
            } else {
                sectionsItems[R.string.satellites]?.value = satellites
            }
        } else if (sectionsItems[R.string.satellites] != null) {
            sectionsItems[R.string.satellites] = null
        }
    }

    /**
     * The four connectivity setters share one pattern: store or update one cached row, then
     * rebuild the section's children from the whole cache and refresh. On blank input the section
     * is hidden only while the cache holds no rows at all; once any row is cached, blank input
     * leaves the section and the adapter unchanged.
     */
    fun setHardwareDeviceType(hw: String) {
        if (hw.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            // Clearing before addAll stops rows from being duplicated and keeps them in the
            // cache's fixed order however many setters run.
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.device_type] != null) {
                with(connectivityChilds[R.string.device_type]!!) {
                    value = hw
                }
            } else {
                connectivityChilds[R.string.device_type] = SectionChild(context.getString(R.string.device_type), hw)
            }

            sectionsItems[R.string.connectivity_settings]!!.child.addAll(connectivityChilds.values.filterNotNull())
            setData(emptyList())
        } else {
            if (connectivityChilds.values.filterNotNull().isEmpty() &&
                    sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Same flow as setHardwareDeviceType, for the id row.
     */
    fun setUnitId(unitId: String) {
        if (unitId.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.id] != null) {
                with(connectivityChilds[R.string.id]!!) {
                    value = unitId
                }
            } else {
                connectivityChilds[R.string.id] = SectionChild(context.getString(R.string.id), unitId)
            }

            sectionsItems[R.string.connectivity_settings]!!.child.addAll(connectivityChilds.values.filterNotNull())
            setData(emptyList())
        } else {
            if (connectivityChilds.values.filterNotNull().isEmpty() &&
                    sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Same flow as setHardwareDeviceType; the first phone row is created with isCall = true.
     */
    fun setFirstPhoneNumber(firstPhoneNumber: String) {
        if (firstPhoneNumber.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.phone_number] != null) {
                with(connectivityChilds[R.string.phone_number]!!) {
                    value = firstPhoneNumber
                }
            } else {
                // The isCall flag is set only when the row is first created; later calls change
                // only the value.
                connectivityChilds[R.string.phone_number] = SectionChild(context.getString(R.string.phone_number), firstPhoneNumber, isCall = true)
            }

            sectionsItems[R.string.connectivity_settings]!!.child.addAll(connectivityChilds.values.filterNotNull())
            setData(emptyList())
        } else {
            if (connectivityChilds.values.filterNotNull().isEmpty() &&
                    sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Same flow as setFirstPhoneNumber, for the second phone row, also created with isCall = true.
     */
    fun setSecondPhoneNumber(secondPhoneNumber: String) {
        if (secondPhoneNumber.isNotBlank()) {
            if (sectionsItems[R.string.connectivity_settings] == null) {
                sectionsItems[R.string.connectivity_settings] = Section(context.getString(R.string.connectivity_settings), true)
            }
            sectionsItems[R.string.connectivity_settings]!!.child.clear()
            if (connectivityChilds[R.string.second_phone_number] != null) {
                with(connectivityChilds[R.string.second_phone_number]!!) {
                    value = secondPhoneNumber
                }
            } else {
                connectivityChilds[R.string.second_phone_number] = SectionChild(context.getString(R.string.second_phone_number), secondPhoneNumber, isCall = true)
            }

            sectionsItems[R.string.connectivity_settings]!!.child.addAll(connectivityChilds.values.filterNotNull())
            setData(emptyList())
        } else {
            if (connectivityChilds.values.filterNotNull().isEmpty() &&
                    sectionsItems[R.string.connectivity_settings] != null) {
                sectionsItems[R.string.connectivity_settings] = null
            }
        }
    }

    /**
     * Builds a fresh counters section with one row per non-empty value and hides the section when
     * all three are empty. Unlike updateCounters, it does not refresh the adapter.
     */
    fun setCounters(mileage: String, engine: String, gprs: String) {
        val section = Section(context.getString(R.string.counters), true)
        if (mileage.isNotEmpty()) {
            section.child.add(SectionChild(context.getString(R.string.mileage), mileage))
        }
        if (engine.isNotEmpty()) {
            section.child.add(SectionChild(context.getString(R.string.engine_hours), engine))
        }
        if (gprs.isNotEmpty()) {
            section.child.add(SectionChild(context.getString(R.string.gprs_traffic_counter), gprs))
        }
        if (mileage.isNotEmpty() || engine.isNotEmpty() || gprs.isNotEmpty()) {
            sectionsItems[R.string.counters] = section
        } else {
            sectionsItems[R.string.counters] = null
        }
    }

    /**
     * Keeps a parameter only if its name is not empty or service-like and its time is within
     * 604800 seconds (7 × 24 × 3600) of the server time. Example: serverTimeInMs 1,000,000,000
     * gives 1,000,000 s; a time of 400,000 gives a difference of 600,000 and is kept, while
     * 395,000 gives 605,000 and is dropped. With a null server time the base is 0, so every
     * non-negative time passes.
     */
    fun updateParameters(unitModel: UnitModel) {
        unitModel.parameters?.let { parameters ->
            if (parameters.isNotEmpty()) {
                val timeInSeconds = (unitModel.serverTimeInMs ?: 0) / 1000
                // The regexes must match the whole name, so "in12" is dropped but "input" is kept.
                // toMap keeps the last value when names repeat, and the sorted map orders names by
                // NaturalOrderComparator.
                val map = parameters
                        .filter {
                            // skip service and I/O parameters and those older than 7 days
                            it.name.isNotEmpty() &&
                                    it.name != "name" &&
                                    it.name != "image" &&
                                    it.name != "speed" &&
                                    it.name != "posinfo" &&
                                    !it.name.matches(Regex("in\\d+")) &&
                                    !it.name.matches(Regex("out\\d+")) &&
                                    timeInSeconds - it.time < 604800L
                        }
                        .map { it.name to it.value }
                        .toMap()
                        .toSortedMap(Comparator { x, y ->
                            NaturalOrderComparator().compare(x, y)
                        })
                        .map { entry ->
                            entry.key to entry.value
                        }
                // If nothing survives the filter, the previous message-parameters section stays as
                // it was, because the overload is not called.
                if (map.isNotEmpty()) {
                    updateParameters(map)
                }
            }
        }
    }

    /**
     * Adds the pairs in the order given with no sorting; an empty list hides the section, and no
     * setData call is made.
     */
    fun updateParameters(parameters: List<Pair<String, String>>) {
        val section = Section(context.getString(R.string.message_params), true)
        if (parameters.isNotEmpty()) {
            parameters.forEach {
                section.child.add(SectionChild(it.first, it.second))
            }
            sectionsItems[R.string.message_params] = section
        } else {
            sectionsItems[R.string.message_params] = null
        }
    }

    /**
     * Each trailer becomes a row with an empty value string; an empty list hides the section.
     */
    fun updateTrailers(trailers: List<String>) {
        val section = Section(context.getString(R.string.trailers), true)
        if (trailers.isNotEmpty()) {
            trailers.forEach {
                section.child.add(SectionChild(it, ""))
            }
            sectionsItems[R.string.trailers] = section
        } else {
            sectionsItems[R.string.trailers] = null
        }
    }

    /**
     * Driver rows pass true as the third SectionChild argument, whereas profile rows pass false.
     */
    fun updateDrivers(drivers: List<Pair<String, String>>) {
        val section = Section(context.getString(R.string.drivers), true)
        if (drivers.isNotEmpty()) {
            drivers.forEach {
                section.child.add(SectionChild(it.first, it.second, true))
            }
            sectionsItems[R.string.drivers] = section
        } else {
            sectionsItems[R.string.drivers] = null
        }
    }

    /**
     * Unlike setCounters, this keeps the section even when all three values are empty, leaving a
     * header with no rows, and it always refreshes the adapter.
     */
    fun updateCounters(mileage: String, engine: String, gprs: String) {
        if (sectionsItems[R.string.counters] == null) {
            sectionsItems[R.string.counters] = Section(context.getString(R.string.counters), true)
        }
        sectionsItems[R.string.counters]?.child?.clear()
        if (mileage.isNotEmpty()) {
            sectionsItems[R.string.counters]?.child?.add(SectionChild(context.getString(R.string.mileage), mileage))
        }
        if (engine.isNotEmpty()) {
            sectionsItems[R.string.counters]?.child?.add(SectionChild(context.getString(R.string.engine_hours), engine))
        }
        if (gprs.isNotEmpty()) {
            sectionsItems[R.string.counters]?.child?.add(SectionChild(context.getString(R.string.gprs_traffic_counter), gprs))
        }
        setData(emptyList())
    }

    /**
     * Only fields whose original name matches a string resource in this package survive the filter
     * (getIdentifier returns 0 otherwise). The survivors are then ordered by
     * ProfileFieldsComparator.
     */
    fun updateProfile(profileFields: List<ProfileFieldModel>) {
        val sortedProfileFields = profileFields
                .filter { (context.resources?.getIdentifier(it.name, "string", context.packageName) ?: 0) != 0 }
                .sortedWith(ProfileFieldsComparator)
        val section = Section(context.getString(R.string.profile), true)
        if (sortedProfileFields.isNotEmpty()) {
            sortedProfileFields.forEach {
                val name = it.name
                val value = it.value
                // Fields with a null name or value are skipped; if every field is skipped, any
                // earlier profile section is kept rather than hidden.
                if (name != null && value != null) {
                    // Two names are looked up under a different resource: "vehicle_type" uses the
                    // "comment" string and "vehicle_class" uses "vehicle_type". The filter above
                    // still used the original name.
                    var resName = when (name) {
                        "vehicle_type" -> {
                            "comment"
                        }
                        "vehicle_class" -> {
                            "vehicle_type"
                        }
                        else -> name
                    }
                    // The raw name is used as the label only when context.resources is null.
                    resName = context.resources?.getIdentifier(resName, "string", context.packageName)?.let { resId ->
                        val unitResId = when (name) {
                            "height",
                            "depth",
                            "width" -> R.string.mm
                            "gross_vehicle_weight",
                            "carrying_capacity" -> R.string.t
                            "engine_displacement" -> R.string.ccm
                            "engine_power" -> R.string.kw
                            else -> null
                        }
                        // The label resource is formatted with a unit string as its argument, for
                        // example height with R.string.mm or engine_power with R.string.kw. Fields
                        // without a unit get an empty string argument.
                        context.getString(resId, unitResId?.let { unit -> context.getString(unit) } ?: "")
                    } ?: name
                    section.child.add(SectionChild(resName, value, false))
                }
            }
            // An empty result here leaves the existing profile slot untouched, while an empty
            // filtered list in the else branch clears it.
            if (section.child.isNotEmpty()) {
                sectionsItems[R.string.profile] = section
            }
        } else {
            sectionsItems[R.string.profile] = null
        }
    }
}
