/*
 * Serves as the success callback for status loads. It converts each status's units to presentation
 * models, appends them to a list shared with the caller, and then shows the whole accumulated
 * list.
 */
package com.jalberix.wialon.presentation.dashboard

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel

// Maps the loaded unit statuses to presentation models and shows them
internal class TypesWithUnitsHandler(
    private val presenter: DashboardPresenter,
    private val statusesWithUnits: MutableList<Pair<UnitStatus, List<UnitModel>>>
) : (Map<UnitStatus, List<Map.Entry<AppUnit, UnitState?>>>) -> Unit {
    override fun invoke(typesWithUnits: Map<UnitStatus, List<Map.Entry<AppUnit, UnitState?>>>) {
        typesWithUnits.forEach { entry ->
            val units = entry.value.map { (unit, unitState) ->
                unit.toPresentation(unitState)
            }
            this.statusesWithUnits.add(entry.key to units)
        }

        // Units are appended even when no view is attached. The view is updated only while
        // present, and it gets a copy of the list.
        presenter.view?.let { view ->
            view.showUnitsStatuses(statusesWithUnits.toList().map {
                it.first to it.second
            })
            view.hideStatusShimmer()
        }
    }
}
