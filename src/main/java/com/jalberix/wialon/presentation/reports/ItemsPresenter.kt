/*
 * Loads the items a report template can run on and hands them to the attached view. loadItems
 * first fetches every template, finds the one matching the given template's id and resourceId,
 * converts it, and stores it in selectedTempl. It then branches on that template's item type to
 * fetch units, unit groups, geofences or geofence groups. Each branch narrows the fetched list by
 * the template's bindings, falls back to the whole list when narrowing yields nothing, maps to
 * ItemModel, removes duplicates and sorts by name. Results and failures reach the view only
 * through ifViewAttached, so nothing is delivered while the view is detached.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.SimpleUnit
import com.jalberix.wialon.domain.interactor.SearchGroups
import com.jalberix.wialon.domain.interactor.SearchUnits
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFences
import com.jalberix.wialon.domain.interactor.geofence.GetGeoFencesGroups
import com.jalberix.wialon.domain.interactor.reports.GetTemplates
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.toPresentation
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

/**
 * Each use case is run through execute with a callback. The callback receives a value whose either
 * takes a failure handler first and a success handler second, and every failure handler here calls
 * onFailure.
 */
class ItemsPresenter @Inject constructor(
    private val getMonitoringUnits: SearchUnits,
    private val getMonitoringGroups: SearchGroups,
    private val getTemplates: GetTemplates,
    private val getGeoFencesGroups: GetGeoFencesGroups,
    private val getGeoFences: GetGeoFences
) : MvpBasePresenter<ItemsContract.ContractView>(), ItemsContract.Presenter {

    /**
     * The nested callbacks read this field when they run rather than a captured copy. A later
     * loadItems call that replaces it before they finish changes which bindings they filter by.
     */
    var selectedTempl: TemplateModel? = null

    /**
     * selectedTemplate supplies only the id and resourceId to look up. If it is null or matches no
     * fetched template, selectedTempl becomes null and no when branch applies, so the view
     * receives neither items nor onFailure.
     */
    override fun loadItems(selectedTemplate: TemplateModel?) {
        // A failure to fetch templates is reported to the view through onFailure.
        getTemplates.execute { templs ->
            templs.either({ ifViewAttached { it.onFailure() } }, { ilist ->
                val template = ilist.firstOrNull { it.id == selectedTemplate?.id && it.resourceId == selectedTemplate.resourceId }
                // The conversion to TemplateModel runs only when a match was found; otherwise the
                // field is set to null.
                selectedTempl = template?.let {
                    toPresentation(template)
                }
                when {
                    // Any item type other than the four handled here falls through silently, with
                    // no call to the view.
                    selectedTempl?.itemType == ItemType.UNITS -> {
                        // Groups are requested only after units load. A failure while loading
                        // groups is reported to the view through onFailure.
                        getMonitoringUnits.execute { either ->
                            either.either({ ifViewAttached { it.onFailure() } },
                            { units ->
                                getMonitoringGroups.execute { groupsEither ->
                                    groupsEither.either(
                                        {
                                            ifViewAttached { it.onFailure() }
                                        },
                                        { groups ->
                                            ifViewAttached {
                                                // The firstOrNull comparison acts as a membership
                                                // test on unitBindings. For example, bindings [3, 7]
                                                // and loaded unit ids 3 and 5 keep only unit 3. Null
                                                // bindings leave this value null.
                                                val unitsFilteredGroup = selectedTempl?.unitBindings?.let { idx ->
                                                    units.filter { unit -> idx.firstOrNull { it == unit.id } == unit.id }
                                                }

                                                // Each bound group id is looked up among the fetched
                                                // groups, and every unit id it lists is resolved
                                                // against the loaded units. Unknown group ids,
                                                // groups with null unitIds and unit ids missing from
                                                // units are skipped. A unit that belongs to two
                                                // bound groups is added twice.
                                                val unitsFilterGroups = selectedTempl?.unitsByGroupBindings?.let { idx ->
                                                    var result = mutableListOf<SimpleUnit>()
                                                    idx.forEach { i ->
                                                        val groupContainer = groups.firstOrNull { it.id == i }
                                                        groupContainer?.let {
                                                            groupContainer.unitIds?.forEach {
                                                                units.firstOrNull { o -> o.id == it }?.let { result.add(it) }
                                                            }
                                                        }
                                                    }
                                                    result
                                                }

                                                // Units chosen both directly and through a group can
                                                // appear more than once here; the distinct call
                                                // after mapping removes duplicates by ItemModel
                                                // equality.
                                                var res = mutableListOf<SimpleUnit>()
                                                if (unitsFilteredGroup != null) {
                                                    res.addAll(unitsFilteredGroup)
                                                }

                                                if (unitsFilterGroups != null) {
                                                    res.addAll(unitsFilterGroups)
                                                }

                                                // If neither binding list selected any unit, because
                                                // both are null or match nothing, every loaded unit
                                                // is shown. For example, unitBindings [9] with no
                                                // unit 9 and null group bindings yields the full
                                                // list.
                                                if (res.isEmpty()) res.addAll(units)

                                                // Each unit is tagged ItemType.UNITS. Sorting
                                                // compares names with NaturalOrderComparator, and a
                                                // new comparator instance is created for each
                                                // comparison.
                                                it.onItemsLoaded(res
                                                    .map { item ->
                                                        ItemModel(
                                                            id = item.id,
                                                            name = item.name,
                                                            iconUrl = item.iconUrl,
                                                            itemType = ItemType.UNITS
                                                        )
                                                    }
                                                    .distinct()
                                                    .sortedWith(
                                                        Comparator { a, b ->
                                                            NaturalOrderComparator().compare(a.name, b.name)
                                                        }
                                                    )
                                                )
                                            }
                                        }
                                    )
                                }
                            })
                        }
                    }
                    // Group items are filtered by groupsBindings against the group id and then
                    // converted through toPresentation before ItemModel.create.
                    selectedTempl?.itemType == ItemType.GROUPS -> {
                        getMonitoringGroups.execute { either ->
                            either.either({ ifViewAttached { it.onFailure() } },
                            { list ->
                                ifViewAttached {
                                    val grouFilter = selectedTempl?.groupsBindings?.let { idx ->
                                        list.filter { group -> idx.firstOrNull { it == group.id } == group.id }
                                    }
                                    // isNullOrEmpty covers both missing bindings and bindings that
                                    // match nothing. For example, bindings [4] with no group 4
                                    // shows every group.
                                    val res = if (grouFilter.isNullOrEmpty()) list else grouFilter
                                    it.onItemsLoaded(res
                                        .map { item -> ItemModel.create(item.toPresentation()) }
                                        .distinct()
                                        .sortedWith(Comparator { a, b ->
                                            NaturalOrderComparator().compare(a.name, b.name)
                                        }))
                                }
                            })
                        }
                    }
                    // Geofences are filtered with the same groupsBindings field as groups,
                    // compared against each geofence's id.
                    selectedTempl?.itemType == ItemType.GEOFENCES -> {
                        getGeoFences.execute { either ->
                            either.either({ ifViewAttached { it.onFailure() } },
                            { list ->
                                ifViewAttached {
                                    val grouFilter = selectedTempl?.groupsBindings?.let { idx ->
                                        list.filter { geoFence -> idx.firstOrNull { it == geoFence.id } == geoFence.id }
                                    }
                                    // As with groups, an empty or null filter result falls back to
                                    // the full geofence list.
                                    val res = if (grouFilter.isNullOrEmpty()) list else grouFilter
                                    it.onItemsLoaded(res
                                        .map { item -> ItemModel.create(item.toPresentation()) }
                                        .distinct()
                                        .sortedWith(Comparator { a, b ->
                                            NaturalOrderComparator().compare(a.name, b.name)
                                        }))
                                }
                            })
                        }
                    }
                    // Geofence groups are matched on geoFencesGroupId and passed to
                    // ItemModel.create directly, without a toPresentation step.
                    selectedTempl?.itemType == ItemType.GEOFENCES_GROUPS -> {
                        getGeoFencesGroups.execute { either -> either.either(
                            { ifViewAttached { it.onFailure() } }, { list ->
                                ifViewAttached {
                                    val grouFilter = selectedTempl?.groupsBindings?.let { idx ->
                                        list.filter { group -> idx.firstOrNull { it == group.geoFencesGroupId } == group.geoFencesGroupId }
                                    }
                                    // An empty or null filter result shows every fetched geofence
                                    // group, as in the other branches.
                                    val res = if (grouFilter.isNullOrEmpty()) list else grouFilter
                                    it.onItemsLoaded(res
                                        .map { item -> ItemModel.create(item) }
                                        .distinct()
                                        .sortedWith(Comparator { a, b ->
                                            NaturalOrderComparator().compare(a.name, b.name)
                                        }))
                                }
                            }
                        )}
                    }
                }
            }
            )
        }
    }

}
