/*
 * Shows one unit's details as a list of sections and lets the user copy any entry to the
 * clipboard. The unit id and name are kept in args so the Bundle constructor can rebuild the
 * controller, and every load reads the id back from args. A load asks the presenter for sections.
 * onUpdateUnit and onSectionsLoaded pass the model through prepareSection into the shared
 * sectionsAdapter, while onUnitUpdated and the other callbacks patch counters, hardware, profile,
 * parameters and sensors in place. The progress bar hides the content until a load reports back.
 */
package com.jalberix.wialon.presentation.main.units.info

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.main.units.UnitChangeable
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.convertKmToMiles
import com.jalberix.wialon.presentation.support.convertMilesToKm
import com.jalberix.wialon.presentation.support.distanceFormat
import com.jalberix.wialon.presentation.support.setVisible
import kotlinx.android.synthetic.main.controller_unit_info.view.*

class UnitInfoController(private var unitId: Long, private var unitName: String?, isFromMap: Boolean = false)
    : BaseViewStateController<UnitInfoContract.ContractView, UnitInfoContract.Presenter, UnitInfoState>(),
        UnitInfoContract.ContractView, UnitChangeable{

    // A SectionChild copies its value under its title, a Section copies its value under its name,
    // and any other item copies an empty string with an empty title. With no attached activity the
    // clipboard lookup yields null, so nothing is copied, but the alert is still shown. Phone
    // calls only post an analytics event.
    private val sectionsAdapter =  SectionsAdapter(onItemClickListener = object : OnItemClickListener<Any> {
        override fun onItemClick(item: Any, v: View, position: Int) {
            val value: String
            var title = ""
            when (item){
                is SectionChild ->{
                    value = item.value
                    title = item.title
                }
                is Section ->{
                    value = item.value
                    title = item.name
                }
                else ->{
                    value = ""
                }
            }
            val clipboard =
                    activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText(title, value)
            clipboard?.setPrimaryClip(clip)
            showMessageAlert("\"$value\" ${activity?.getString(R.string.copied)?.toLowerCase()}")
        }
    }, onPhoneCall = {
        presenter.postAnalyticsEvent("path_unit_check_info")
    })

    // Set only by onUpdateUnit; onSectionsLoaded renders its model without storing it here.
    var unitModel: UnitModel? = null

    // Writing the constructor values into args lets the Bundle constructor below restore the same
    // unit under the same keys.
    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putBoolean("IsFromMap", isFromMap)
    }

    constructor(args: Bundle) : this(args.getLong("UnitId"), args.getString("UnitName"), args.getBoolean("IsFromMap"))

    // args are updated before loadSections because the load reads the id back from args. The old
    // items are cleared so that sections of the previous unit do not mix with the new ones. The
    // view must exist, because showProgressBar dereferences it.
    override fun changeUnit(unitId: Long, unitName: String) {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        this.unitId = unitId
        this.unitName = unitName
        showProgressBar(true)
        sectionsAdapter.sectionsItems.clear()
        presenter.loadSections(args.getLong("UnitId"))
    }

    override fun createPresenter(): UnitInfoContract.Presenter {
        return component.getUnitInfoPresenter()
    }

    // After a restore the sections are loaded again rather than taken from the saved state.
    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        showProgressBar(true)
        presenter.loadSections(args.getLong("UnitId"))
    }

    override fun onNewViewStateInstance() {
        showProgressBar(true)
        presenter.loadSections(args.getLong("UnitId"))
    }

    override fun createViewState(): UnitInfoState {
        return UnitInfoState()
    }

    // Does nothing without an attached activity. Otherwise it starts update notifications for the
    // current unit when active and stops them when not.
    override fun update(isActive: Boolean) {
        activity?.let {
            if (isActive) {
                presenter.receiveUnitsUpdateNotification(args.getLong("UnitId"))
            } else {
                presenter.disableUnitsUpdateNotification()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_unit_info, container, false)
        view.recyclerView.apply {
            val mLayoutManager = LinearLayoutManager(context)
            layoutManager = mLayoutManager
            adapter = sectionsAdapter
        }

        return view
    }

    // The progress bar and the content are always shown opposite each other, and both calls need a
    // created view.
    override fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.progressBar)
        setVisible(!show, view!!.content)
    }

    override fun onUpdateUnit(unitmodel: UnitModel) {
        unitModel = unitmodel
        prepareSection(unitmodel)
        showProgressBar(false)
    }

    // Unlike onUpdateUnit, this only patches counters, profile and parameters in the existing
    // sections and leaves unitModel unchanged. An engine-hours value of 12 shows as "12 h" and a
    // GPRS counter of 512 as "512 KB".
    override fun onUnitUpdated(counterModel: UnitModel) {
        sectionsAdapter.updateCounters(counterModel.getFormattedDistance(resources!!), "${counterModel.engineHoursCounter} " +
                "${activity?.getString(R.string.h) ?:"h"}", "${counterModel.gprsCounter} KB")
        sectionsAdapter.updateProfile(counterModel.profileFields?: listOf())
        sectionsAdapter.updateParameters(counterModel)
    }

    override fun onSectionsLoaded(unitModel: UnitModel?) {
        unitModel?.let {
            prepareSection(unitModel)
            sectionsAdapter.setData(listOf())
        }
        showProgressBar(false)
    }

    override fun onHwLoaded(hw: String) {
        sectionsAdapter.setHardwareDeviceType(hw)
    }

    private fun prepareSection(unitModel: UnitModel){
        // The negation wraps the whole and, so the block runs when at least one of the two maps
        // has entries. Custom fields go into the one list first, then admin fields.
        if (!unitModel.adminFields.isNullOrEmpty().and(unitModel.customFields.isNullOrEmpty())){
            val customFields = ArrayList<Pair<String, String>>()
            if (!unitModel.customFields.isNullOrEmpty()){
                unitModel.customFields!!.values.forEach {
                    val (value, key) = it
                    customFields.add(Pair(value, key))
                }
            }
            if (!unitModel.adminFields.isNullOrEmpty()){
                unitModel.adminFields!!.values.forEach {
                    val (value, key) = it
                    customFields.add(Pair(value, key))
                }
            }
            sectionsAdapter.addCustomFieldSection(customFields)
        }

        // uid must be non-null here, or the !! throws.
        sectionsAdapter.setUnitId(unitModel.uid!!)

        if (!unitModel.firstPhoneNumber.isNullOrEmpty()){
            sectionsAdapter.setFirstPhoneNumber(unitModel.firstPhoneNumber)
        }

        if (!unitModel.secondPhoneNumber.isNullOrEmpty()){
            sectionsAdapter.setSecondPhoneNumber(unitModel.secondPhoneNumber)
        }
        sectionsAdapter.setCounters(unitModel.getFormattedDistance(resources!!), "${unitModel.engineHoursCounter} " +
                "${activity?.getString(R.string.h) ?:"h"}", "${unitModel.gprsCounter} KB")
        if (!unitModel.parameters.isNullOrEmpty()){
            sectionsAdapter.updateParameters(unitModel)
        }
        if (!unitModel.trailer.isNullOrEmpty()){
            sectionsAdapter.updateTrailers(unitModel.trailer!!.map { it.first })
        }
        if (!unitModel.profileFields.isNullOrEmpty()){
            sectionsAdapter.updateProfile(unitModel.profileFields)
        }
        if (!unitModel.drivers.isNullOrEmpty()){
            sectionsAdapter.updateDrivers(unitModel.drivers!!)
        }
        // A missing measure system, altitude or position defaults to 0, so a unit without a
        // position shows 0 altitude and 0 satellites.
        sectionsAdapter.setAltitude(distanceFormat(unitModel.userMeasureSystem?: 0, unitModel.position?.altitude?.toInt()?: 0, activity!!.applicationContext))
        sectionsAdapter.setSatellites((unitModel.position?.satellitesCount?: 0).toString())
    }


    override fun onUpdateSensorsInfo(events: List<UnitEvent>){
        sectionsAdapter.updateSensorsInfo(events)
    }

    // Mileage is converted only between the groups 0/3 and 1/2. For example, a unit in system 0
    // with mileage 100 and a user in system 1 gives convertKmToMiles(100) with the mi suffix,
    // while 0 against 3 keeps the value. A null user system, or one outside both groups, gets the
    // mi suffix with no conversion.
    private fun UnitModel.getFormattedDistance(resources: Resources): String{
        var mileage = mileageCounter ?: 0L
        val builder = StringBuilder()
        val userMeasureSystem = userMeasureSystem
        val measureSystem = measureSystem
        val isUserMetric = userMeasureSystem == 0 || userMeasureSystem == 3
        val isUserImperial = userMeasureSystem == 1 || userMeasureSystem == 2
        val isMeasureImperial = measureSystem == 1 || measureSystem == 2
        val isMeasureMetric = measureSystem == 0 || measureSystem == 3
        // convert the mileage when the unit's measure system differs from the user's
        if (measureSystem != userMeasureSystem) {
            if (isUserMetric && isMeasureImperial || isMeasureMetric && isUserImperial) {
                mileage = if (isMeasureMetric) convertKmToMiles(mileage) else convertMilesToKm(mileage)
            }
        }
        builder.append(mileage)
                .append(" ")
                .append(
                        if (isUserMetric) {
                            resources.getString(R.string.km)
                        } else {
                            resources.getString(R.string.mi)
                        }
                )
        return builder.toString()
    }

}
