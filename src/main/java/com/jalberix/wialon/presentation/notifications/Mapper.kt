package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.presentation.mapper.toDomain
import com.jalberix.wialon.presentation.mapper.toModel

fun Collection<NotificationTemplate>.toNotificationTemplateModel(): List<NotificationsTemplatesItemModel> {
    return this.map {
        it.toModel()
    }
}

/**
 * A null name or text becomes the literal "Error" in the model. userMeasureSistem is passed on as
 * userMeasureSystem.
 */
fun NotificationTemplate.toModel(): NotificationsTemplatesItemModel = NotificationsTemplatesItemModel(
        id,
        name ?: "Error",
        text ?: "Error",
        flags,
        items.toModel(),
        actions = actions,
        controlType = controlType,
        controlParameters = controlParameters,
        userMeasureSystem = userMeasureSistem
)

fun Collection<NotificationsTemplatesItemModel>.toDomain(): List<NotificationTemplate> {
    return this.map {
        it.toDomain()
    }
}

/**
 * The resource id is not carried by the model, so it is always set to 0 here, and userMeasureSistem
 * is dropped on the way back.
 */
fun NotificationsTemplatesItemModel.toDomain(): NotificationTemplate = NotificationTemplate(
        id,
        name,
        text,
        flags,
        items.toDomain(),
        actions = actions,
        controlType = controlType,
        resourceId = 0,
        controlParameters = controlParameters
)
