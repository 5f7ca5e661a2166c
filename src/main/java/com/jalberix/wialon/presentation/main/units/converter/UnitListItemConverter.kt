/*
 * Offers convert, which takes a domain AppUnit and returns nothing.
 */
package com.jalberix.wialon.presentation.main.units.converter

import com.jalberix.wialon.domain.entities.AppUnit

class UnitListItemConverter {
    fun convert(u: AppUnit) {

    }
}
