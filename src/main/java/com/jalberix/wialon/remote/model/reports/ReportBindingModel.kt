package com.jalberix.wialon.remote.model.reports

/**
 * The items a report template is bound to, read from its params; null for no binding of a kind.
 */
class ReportBindingModel(
    var unitBindings: List<Long>?,
    var groupBindings: List<Long>?,
    var unitsByGroupBinding: List<Long>?,
    var geoFencesBinding: List<String>?,
    var geoFencesGroupBinding: List<String>?
)
