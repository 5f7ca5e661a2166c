/*
 * Holds a unit group; because the two flags sit outside the constructor, copy() resets them to
 * false.
 */
package com.jalberix.wialon.domain.entities

/**
 * A group of units. The two flags are filled in later and are not part of equality, so a group
 * stays the same map key when they change.
 */
data class Group(
    val id: Long,
    val name: String,
    val iconUrl: String?,
    val unitIds: List<Long>
) {
    var hasCommands: Boolean = false
    var hasReportTemplates: Boolean = false
}
