/*
 * Orders profile fields by the position of their names in a fixed list, so listed fields appear in
 * that list's order. The list entries and the lookup keys are both built from a name alone, so
 * only the name decides a match.
 */
package com.jalberix.wialon.presentation.main.units.info

import com.jalberix.wialon.presentation.model.ProfileFieldModel

/**
 * Comparator for fields to order as in wialon
 */
object ProfileFieldsComparator: Comparator<ProfileFieldModel> {

    private val orderedList = listOf(
        "vin",
        "vehicle_class",
        "registration_plate",
        "brand",
        "model",
        "year",
        "color",
        "vehicle_type",
        "comment",
        "engine_model",
        "engine_power",
        "engine_displacement",
        "primary_fuel_type",
        "cargo_type",
        "carrying_capacity",
        "width",
        "height",
        "depth",
        "effective_capacity",
        "gross_vehicle_weight",
        "axles"
    ).map { ProfileFieldModel(name = it)}

    override fun compare(o1: ProfileFieldModel?, o2: ProfileFieldModel?): Int {
        // A name not in the list, or a null field, gets index -1 and so sorts before every listed
        // field; two unlisted fields compare equal. For example, "vin" (index 0) against "year"
        // (index 5) gives a negative result, so "vin" comes first.
        return orderedList.indexOf(ProfileFieldModel(name = o1?.name)) compareTo  orderedList.indexOf(ProfileFieldModel(name = o2?.name))
    }
}
