/*
 * Defines the MVP contract for the notifications screen: a view interface that the presenter
 * drives, and a presenter interface that the view calls. The view shows the notification list,
 * named chips with badges, a progress bar, an empty-state message and the server time. It can also
 * append or prepend loaded messages. The presenter receives user events such as tab and chip
 * selection, item clicks and scrolling to the bottom of a named list. It also receives removal
 * requests, either by id or by notification name. Ids are passed as pairs of Longs.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.AnalyticsPresenter
import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface NotificationContract {

    interface ContractView : BaseMvpView {
        fun showNotificationList(notifications: List<NotificationMessage>)

        fun showNoNotificationsFound()
        fun hideNoNotificationsFound()

        fun showBadges(listOfNames: List<String>)

        fun selectFirstTabWithoutAction(name: String)

        fun onRestored()

        fun addNewNotifications(notifications: List<NotificationMessage>)

        fun showChipsItemsList(names: List<String>)

        fun showProgressBar(show: Boolean)

        fun showChips()
        fun hideChips()

        fun selectChipWithName(name: String)

        fun showNextNotifications(notifications: List<NotificationMessage>)

        /**
         * Adds loaded messages: at the top for new ones, otherwise after the loaded page.
         */
        fun addItemsToList(notifications: List<NotificationMessage>, toTop: Boolean = false)

        fun removeBadgeFromChip(chipName: String)

        fun setServerTime(time: ServerTime)

        fun selectFirstChip()
    }

    interface Presenter : MvpPresenter<ContractView>, AnalyticsPresenter {
        /**
         * The name is nullable, so start must also handle a launch that carries no name.
         */
        fun start(nameFromSystemNotification: String?)

        fun onAttach()

        fun onTabClicked(notificationName: String)

        fun markAllNotificationsAsRemovedExcept(ids: List<Pair<Long, Long>>)

        fun markNotificationsAsRemovedByNameExcept(selectedName: String,
                                                   map: List<Pair<Long, Long>>)

        fun markNotificationsAsRemoved(ids: List<Pair<Long, Long>>)

        fun markNotificationsAsRemovedByName(notificationName: String)

        fun markAllNotificationsAsRemoved()

        fun checkChipsAfterNotificationRemove()

        fun onItemClicked(notification: NotificationMessage)

        fun showNotificationSettings()

        fun onListScrolledToBottom(notificationName: String)

        fun setCurrentSelectedTab(tabName: String)
    }
}
