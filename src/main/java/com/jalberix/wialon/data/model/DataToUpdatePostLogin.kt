/*
 * Bundles five result sets into one holder whose properties are all var, so each can be replaced
 * after construction.
 */
package com.jalberix.wialon.data.model

import com.jalberix.wialon.data.repository.reports.ReportTemplateData

data class DataToUpdatePostLogin(
    var locale: Pair<String, Int>,
    var dst: List<Pair<Long, Long>>,
    var userNotifications: List<UserNotificationModel>,
    var resourceData: List<ResourceData>,
    var reportsTemplates: List<ReportTemplateData>
)
