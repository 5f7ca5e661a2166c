package com.jalberix.wialon.data.model.item

/**
 * A driver assigned to a unit.
 */
data class Driver(val id: Long?, val name: String?, val phone: String?)
