/*
 * Loads one unit and its state, replaces the unit's vehicle_class profile value with a readable
 * name, and sets the report-template flag. The caller must call params before run.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState
import com.jalberix.wialon.domain.entities.reports.ItemType
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.ReportsRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetUnitWithState @Inject constructor(
    private val itemRepository: ItemRepository,
    private val reportsRepository: ReportsRepository,
    private val sessionRepository: SessionRepository
) : UseCase<@JvmSuppressWildcards Pair<AppUnit, UnitState?>>() {

    private var unitId: Long? = null

    fun params(unitId: Long): GetUnitWithState {
        this.unitId = unitId
        return this
    }

    override suspend fun run(): Either<Failure, Pair<AppUnit, UnitState?>> {
        // unitId!! throws if params was never called, because there is no fallback for a missing
        // id.
        val state = itemRepository.getUnitState(unitId!!)
        val unit = itemRepository.getUnit(unitId!!)

        if (!unit.profileFields.isNullOrEmpty()) {
            // The vehicle_class field stores a key. The type library maps that key to a name, and
            // the name is written back into the same field object.
            val fieldVehicleClass = unit.profileFields.firstOrNull { item -> item.name == "vehicle_class" }
            val vehicleClasses = sessionRepository.getTypeLibrary()
            val vehicleClass = vehicleClasses?.firstOrNull { item -> item.key == fieldVehicleClass?.value }
            // If the type library is null or has no matching key, the field's value is set to
            // null. Writing the name back also means a second pass would look up the name as if it
            // were a key.
            fieldVehicleClass?.value = vehicleClass?.name
        }
        val templates = reportsRepository.getCachedTemplates()
        // True when any template has type UNITS and no unit bindings, which applies it to this
        // unit.
        val checkTemplatesForUnits = templates?.firstOrNull { item -> (item.itemType == ItemType.UNITS && item.bindings?.unitBindings.isNullOrEmpty()) } != null
        val checkUnitInTemplates = templates?.firstOrNull { item -> (item.bindings?.unitBindings?.contains(unit.id) == true) } != null
        // A null or empty template list leaves hasReportTemplates unchanged. Otherwise one
        // matching template is enough to set it.
        if (!templates.isNullOrEmpty() && (checkUnitInTemplates || checkTemplatesForUnits)) {
            unit.hasReportTemplates = true
        }

        return right(Pair(unit, state))
    }
}
