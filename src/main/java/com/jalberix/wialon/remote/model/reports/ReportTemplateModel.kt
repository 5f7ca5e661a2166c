/*
 * Models a report template entry of a resource, with a default on every field.
 */
package com.jalberix.wialon.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * A report template of a resource's "rep": id, name and the item class it runs on ("ct", e.g.
 * "avl_unit"); [resourceId] is set from the resource it was read from.
 */
class ReportTemplateModel(
    @SerializedName("id") val id: Long = 0,
    @SerializedName("n") val name: String = "",
    @SerializedName("ct") val templateType: String? = null
) {
    /**
     * Stays null until the reader sets the owning resource.
     */
    var resourceId: Long? = null

    /**
     * createEmpty keeps only the id, so name stays an empty string.
     */
    companion object {
        /**
         * A template the server reported as removed: only its id is set.
         */
        fun createEmpty(id: Int) = ReportTemplateModel(id.toLong())
    }
}
