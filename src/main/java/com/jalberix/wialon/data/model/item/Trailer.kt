package com.jalberix.wialon.data.model.item

/**
 * A trailer assigned to a unit; [id] is the trailer's code.
 */
data class Trailer(val id: String?, val name: String?)
