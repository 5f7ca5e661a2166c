package com.jalberix.wialon.remote.model.reports

import com.google.gson.annotations.SerializedName

/**
 * A report template as report/get_report_data returns it; [params] is the template's JSON text
 * ("p"), holding its bindings ("bind", "bindGr").
 */
class ReportTemplateDetailsModel(
    @SerializedName("id") val id: Long,
    @SerializedName("n") val name: String?,
    @SerializedName("ct") val templateType: String?,
    @SerializedName("p") val params: String?
)
