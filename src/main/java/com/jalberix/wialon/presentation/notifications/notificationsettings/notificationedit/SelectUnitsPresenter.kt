/*
 * Loads either monitoring units or monitoring groups for a selection list and passes them to the
 * attached view as name-sorted ItemModel objects. The single call, loadItems, picks the source,
 * runs its search, and sends either the list or onFailure to the view. Results reach the view only
 * through ifViewAttached, so a result that arrives while no view is attached is dropped.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.interactor.SearchGroups
import com.jalberix.wialon.domain.interactor.SearchUnits
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.ItemModel
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class SelectUnitsPresenter @Inject constructor(
    private val getMonitoringUnits: SearchUnits,
    private val getMonitoringGroups: SearchGroups
): MvpBasePresenter<SelectUnitsContract.ContractView>(), SelectUnitsContract.Presenter {

    /**
     * The flag picks the source: true runs the unit search, false runs the group search. The two
     * branches share the same failure handling and sorting.
     */
    override fun loadItems(isUnits: Boolean) {
        if (isUnits) {
            getMonitoringUnits.execute {
                it.either(
                    {
                        // The error value is ignored, and the view only learns that loading
                        // failed.
                        ifViewAttached {
                            it.onFailure()
                        }
                    },
                    { unitEntities ->
                        ifViewAttached { view ->
                            val items = unitEntities.map {
                                // Units are mapped field by field into ItemModel, with the last
                                // constructor argument fixed to false for every item.
                                ItemModel(
                                    it.id,
                                    it.name,
                                    it.iconUrl,
                                    false
                                )
                            }.sortedWith(Comparator { s1, s2 -> NaturalOrderComparator().compare(s1.name, s2.name) })
                            // Sorting compares names with a new NaturalOrderComparator on each
                            // comparison. toMutableList hands the view a new list that it may
                            // change.
                            view.onItemsLoaded(items.toMutableList())
                        }
                    })
            }
        } else {
            getMonitoringGroups.execute {
                it.either(
                    {
                        ifViewAttached {
                            it.onFailure()
                        }
                    },
                    { groups ->
                        ifViewAttached { view ->
                            val items = groups.map {
                                // Groups are first converted with toPresentation and then wrapped,
                                // unlike units, which are mapped field by field.
                                ItemModel(it.toPresentation())
                            }.sortedWith(Comparator { s1, s2 -> NaturalOrderComparator().compare(s1.name, s2.name) })
                            view.onItemsLoaded(items.toMutableList())
                        }
                    })
            }
        }
    }
}
