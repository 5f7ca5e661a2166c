/*
 * Presenter for a unit info screen: it loads a unit's sections, optional hardware type and live
 * sensor updates, and hands each result to the attached view. Loading runs as a chain of nested
 * callbacks: initialization, then the unit with its state, then the hardware lookup if the unit
 * has hardware. Live updates come from a UNIT_UPDATE subscription, which shares subscriberMapId
 * and updateUnitId with its listener. The subscription stays until disableUnitsUpdateNotification
 * or destroy cancels it.
 */
package com.jalberix.wialon.presentation.main.units.info

import com.jalberix.wialon.e
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetHardwareType
import com.jalberix.wialon.domain.interactor.GetUnitWithState
import com.jalberix.wialon.domain.interactor.UnitInfoInitialization
import com.jalberix.wialon.domain.interactor.UpdateSensorsInfo
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class UnitInfoPresenter @Inject constructor(
    private val subscriber: EventSubscriber,
    private val getUnit: GetUnitWithState,
    private val updateSensorsInfo: UpdateSensorsInfo,
    private val getHardware: GetHardwareType,
    private val prepareUnitInfo: UnitInfoInitialization,
    private val analyticsTrackScreen: AnalyticsTrackScreen,
    private val analyticsPostEvent: AnalyticsPostEvent
) : BaseMvpPresenter<UnitInfoContract.ContractView>(subscriber),
    UnitInfoContract.Presenter {

    private var firstStart = true
    private var subscriberMapId = ""
    private var updateUnitId = 0L

    override fun trackScreen() {
        super.trackScreen()
    }

    /**
     * The event is posted with an empty result callback, so the outcome is ignored.
     */
    override fun postAnalyticsEvent(name: String) {
        analyticsPostEvent.params(AnalyticsEvent(name)).execute {}
    }

    /**
     * On failure at any stage, e is called with a message and the view receives nothing.
     */
    override fun loadSections(unitId: Long, afterSessionRestore: Boolean) {
        // The callback re-runs this method with afterSessionRestore set to true, so a restored
        // session repeats the whole chain.
        onSessionRestored = {
            loadSections(unitId, true)
        }

        prepareUnitInfo.params(unitId, afterSessionRestore).execute {
            it.either(
                { e("prepare unit Failure") },
                {
                    getUnit.params(unitId).execute { result ->
                        result.either(
                            { e("Get unit Failure") },
                            { unit ->
                                if (unit.first.hardware != null) {
                                    // hardware is read again after the null check, so it needs the
                                    // non-null assertion here.
                                    getHardware.params(unit.first.hardware!!).execute { hw ->
                                        hw.either(
                                            { e("Load Hardware Failure") },
                                            {
                                                // Sections and hardware text reach the view
                                                // together, only after the hardware lookup succeeds.
                                                // If that lookup fails, the sections are not shown
                                                // either.
                                                ifViewAttached {
                                                    view -> view.onSectionsLoaded(unit.first.toPresentation(unit.second))
                                                    // A null hardware result is passed on as an empty
                                                    // string.
                                                    view.onHwLoaded(it?.toString() ?: "")
                                                }
                                            }
                                        )
                                    }
                                } else {
                                    ifViewAttached { view -> view.onSectionsLoaded(unit.first.toPresentation(unit.second)) }

                                }
                            }
                        )
                    }
                }
            )

        }
    }

    /**
     * Uses the same fetch as updateCountersAndProfile but reports through onUpdateUnit and calls e
     * on failure.
     */
    override fun getUnit(unitId: Long) {
        getUnit.params(unitId).execute { result ->
            result.either(
                { e("Get unit Failure") },
                { unit ->
                    ifViewAttached { view -> view.onUpdateUnit(unit.first.toPresentation(unit.second)) }
                }
            )
        }
    }

    /**
     * Failures are ignored here, so a failed refresh leaves the view's last data in place.
     */
    private fun updateCountersAndProfile(unitId: Long) {
        getUnit.params(unitId).execute { result ->
            result.either(
                {},
                { unit ->
                    ifViewAttached { view -> view.onUnitUpdated(unit.first.toPresentation(unit.second)) }
                }
            )
        }
    }

    private fun updateSensorsInfo(id: Long) {
        updateSensorsInfo.params(id).execute { result ->
            firstStart = false
            result.either(
                {},
                { unitsMap ->
                    ifViewAttached { it.onUpdateSensorsInfo(unitsMap) }
                }
            )
        }
    }

    override fun receiveUnitsUpdateNotification(id: Long) {
        updateUnitId = id
        updateSensorsInfo(id)
        // An empty id means no subscription is live, so repeated calls re-fetch sensors but
        // register at most one UNIT_UPDATE listener; the listener uses the id from the latest
        // call.
        if (subscriberMapId.isEmpty()) {
            subscriberMapId = subscriber.subscribe(
                Event.UNIT_UPDATE,
                {
                    // Each event starts two independent requests. Sensor and unit updates can
                    // reach the view in either order.
                    updateSensorsInfo(updateUnitId)
                    updateCountersAndProfile(updateUnitId)
                }
            )
        }
    }

    override fun disableUnitsUpdateNotification() {
        subscriber.unsubscribe(subscriberMapId)
        // Clearing the id lets the next receiveUnitsUpdateNotification register a fresh listener.
        subscriberMapId = ""
    }

    override fun destroy() {
        super.destroy()
        // Runs after the base teardown, so the listener is also removed when the presenter is
        // destroyed.
        disableUnitsUpdateNotification()
    }

}
