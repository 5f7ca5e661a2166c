/*
 * Sets out the Mosby MVP contract for the notification settings screen. The presenter loads
 * templates, a measure value and geofences, and passes each result back through a separate view
 * callback. The view sends user actions back to the presenter: creating a template, opening the
 * edit screen, or switching a template on or off. Results come back through view callbacks, not as
 * return values.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

class NotificationSettingsContract {

    interface ContractView : BaseMvpView {
        fun setNotificationTemplates(notificationTemplateModel: List<NotificationsTemplatesItemModel>)
        /**
         * Picks out one template by its notification id and resource id together, so the view can
         * change that template's switch without reloading the whole list.
         */
        fun setNotificationTemplatesEnabled(isEnabled: Boolean, notificationId: Long, resourceId: Long)
        fun notificationCreated()
        fun accessDenied()
        fun hasAccess()
        fun onRestored()
        fun onMeasureLoaded(measure: Int)
        fun onGeoFencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>)
    }

    /**
     * One implementation must meet both MvpPresenter, attached to ContractView, and
     * AnalyticsPresenter.
     */
    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        fun getNotificationsTemplates()
        fun isLocalVersionLowerThan2204(): Boolean
        fun createNewTemplate(notificationsTemplatesItemModel: NotificationsTemplatesItemModel)
        fun checkPushes(currentAppName: String, currentAppId: String, currentDevice: String)
        fun showEditScreen(template: NotificationsTemplatesItemModel)
        fun setNotificationEnable(template: NotificationsTemplatesItemModel, checked: Boolean)
        fun loadData()
    }
}
