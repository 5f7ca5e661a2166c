/*
 * Immutable id and name pair, with an iconUrl that may be null.
 */
package com.jalberix.wialon.domain.entities

data class SimpleUnit(
    val id: Long,
    val name: String,
    val iconUrl: String?
)
