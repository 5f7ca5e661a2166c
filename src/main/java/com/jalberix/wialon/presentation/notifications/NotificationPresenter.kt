package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.notifications.GetAllNotificationNames
import com.jalberix.wialon.domain.interactor.notifications.GetNewNotificationMessages
import com.jalberix.wialon.domain.interactor.notifications.GetNextNotificationMessages
import com.jalberix.wialon.domain.interactor.notifications.GetUnreadNotificationNames
import com.jalberix.wialon.domain.interactor.notifications.MarkAllNotificationMessagesAsRead
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemoved
import com.jalberix.wialon.domain.interactor.notifications.MarkNotificationsRemovedExcept
import com.jalberix.wialon.domain.interactor.notifications.RefreshNotificationMessages
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import javax.inject.Inject

class NotificationPresenter @Inject constructor(
        subscriber: EventSubscriber,
        private val navigator: AppNavigator,
        private val refreshNotificationMessages: RefreshNotificationMessages,
        private val getNextNotificationMessages: GetNextNotificationMessages,
        private val getServerTimeWithZone: GetServerTimeWithZone,
        private val getAllNotificationNames: GetAllNotificationNames,
        private val getNewNotificationMessages: GetNewNotificationMessages,
        internal val markAllNotificationMessagesAsRead: MarkAllNotificationMessagesAsRead,
        private val markNotificationsRemoved: MarkNotificationsRemoved,
        private val markNotificationsRemovedExcept: MarkNotificationsRemovedExcept,
        private val getUnreadNotificationNames: GetUnreadNotificationNames,
        private val analyticsTrackScreen: AnalyticsTrackScreen,
        private val analyticsPostEvent: AnalyticsPostEvent)
    : BaseMvpPresenter<NotificationContract.ContractView>(subscriber), NotificationContract.Presenter {

    internal var currentSelectedTabName: String? = null
    internal var notificationNames: List<String>? = null
    internal var unreadNotificationNames: List<String>? = null
    internal var allNotifications: MutableList<NotificationMessage>? = null
    private var nameFromSystemNotification: String? = null

    override fun trackScreen() {
        analyticsTrackScreen
                .params("path_notifications")
                .execute {
                    it.either(
                            { print("track screen failure.\n") },
                            { print("track screen post success.\n") } )
                }
    }

    override fun setCurrentSelectedTab(tabName: String) {
        currentSelectedTabName = tabName
    }

    override fun markNotificationsAsRemoved(ids: List<Pair<Long, Long>>) {
        // Entries are matched by the pair (time, unit id). Messages with a null unit never match,
        // so they stay in the cache.
        ids.forEach { id ->
            allNotifications?.removeAll { notification ->
                notification.time == id.first && notification.unit?.id == id.second
            }
        }
        markNotificationsRemoved
                .params(ids)
                .execute {
                    it.either(
                            { failure ->
                                print("markNotificationsAsRemoved failure: $failure\n")
                                Unit
                            },
                            { success ->
                                print("markNotificationsAsRemoved success: $success\n")
                                Unit
                            })
                }
    }

    /**
     * @param ids List<Pair<Long, Long>> time, unitId
     */
    override fun markAllNotificationsAsRemovedExcept(ids: List<Pair<Long, Long>>) {
        // The kept messages are collected and only they are retained in the cache below.
        val messagesToNotRemove = mutableListOf<NotificationMessage>()
        ids.forEach { pair ->
            allNotifications?.filter { message ->
                message.time == pair.first && message.unit?.id == pair.second
            }?.let { messagesToNotRemove.addAll(it) }
        }
        allNotifications?.retainAll(messagesToNotRemove)
        markNotificationsRemovedExcept
                .params(ids)
                .execute {
                    it.either(
                            { failure ->
                                print("markAllNotificationsAsRemovedExcept failure: $failure\n")
                                Unit },
                            { success ->
                                print("markAllNotificationsAsRemovedExcept success: $success\n")
                                Unit
                            })
                }
    }

    override fun markNotificationsAsRemovedByNameExcept(selectedName: String, ids: List<Pair<Long, Long>>) {
        val messagesToNotRemove = mutableListOf<NotificationMessage>()
        ids.forEach { pair ->
            allNotifications?.filter { message ->
                message.notificationName == selectedName &&
                message.time == pair.first &&
                message.unit?.id == pair.second
            }?.let { messagesToNotRemove.addAll(it) }
        }
        allNotifications?.removeAll { it.notificationName == selectedName && it !in messagesToNotRemove }
        markNotificationsRemovedExcept
                .params(ids, selectedName)
                .execute {
                    it.either(
                            { failure ->
                                print("markNotificationsAsRemovedByNameExcept failure: $failure\n")
                                Unit },
                            { success ->
                                print("markNotificationsAsRemovedByNameExcept success: $success\n")
                                Unit
                            })
                }
    }

    override fun markNotificationsAsRemovedByName(notificationName: String) {
        allNotifications?.removeAll { it.notificationName == notificationName }
        markNotificationsRemoved
                .params(null, false, notificationName)
                .execute {
                    it.either(
                            { failure ->
                                print("markNotificationsAsRemovedByName: $failure\n")
                                Unit },
                            { success ->
                                print("markNotificationsAsRemovedByName: $success\n")
                                Unit
                            })
                }
    }

    override fun checkChipsAfterNotificationRemove() {
        getAllNotificationNames.execute {
            it.either(
                    { failure ->
                        print("checkChipsAfterNotificationRemove failure: $failure\n")
                    },
                    { success ->
                        print("checkChipsAfterNotificationRemove success: $success\n")
                        // Throws if notificationNames is null. Each name missing from the server
                        // result is appended, but the intersect below then keeps only names the
                        // server returned.
                        success.forEach { item ->
                            if (item !in notificationNames!!) {
                                notificationNames = notificationNames?.plus(item)!!
                            }
                        }
                        // Keeping only the intersection drops chips whose messages were all
                        // removed. For example, local [A, B] with server [A, C] becomes [A, C]
                        // after the loop, then [A, C] after the intersection.
                        notificationNames = notificationNames?.intersect(success)?.toList()?.sortedWith(Comparator { s1, s2 -> NaturalOrderComparator().compare(s1, s2) })
                        ifViewAttached { view ->
                            if (notificationNames != null) {
                                if (notificationNames!!.isEmpty()) {
                                    view.hideChips()
                                } else {
                                    // Selects the first chip in natural order, without firing its
                                    // tab action.
                                    view.selectFirstTabWithoutAction(notificationNames!![0])
                                }
                            } else {
                                view.hideChips()
                            }
                        }
                    })
        }
    }

    override fun markAllNotificationsAsRemoved() {
        allNotifications?.clear()
        markNotificationsRemoved
                .params(null, true)
                .execute {
                    it.either(
                            { failure ->
                                print("markAllNotificationsAsRemoved failure: $failure\n")
                                Unit },
                            { success ->
                                print("markAllNotificationsAsRemoved success: $success\n")
                                Unit
                            })
                }
    }

    private fun handleNotificationNames() {
        ifViewAttached { view ->
            if (notificationNames != null && notificationNames!!.isNotEmpty()) {
                view.showChipsItemsList(notificationNames!!.sortedWith(Comparator { s1, s2 -> NaturalOrderComparator().compare(s1, s2) }))
                view.showProgressBar(false)
            } else {
                view.showNoNotificationsFound()
                view.showProgressBar(false)
                view.hideChips()
            }
        }
    }

    internal fun handleData() {
        // A null name means the screen was not opened from a system notification, so the full list
        // is shown; an empty name is treated the same way below because shouldFilterByTab also
        // requires a non-empty name.
        val isNotFromSystemNotification = nameFromSystemNotification == null
        val shouldFilterByTab = !nameFromSystemNotification.isNullOrEmpty()
        ifViewAttached { view ->
            handleNotificationNames()
            if (isNotFromSystemNotification) {
                if (allNotifications != null && allNotifications!!.isNotEmpty()) {
                    view.hideNoNotificationsFound()
                    view.showNotificationList(allNotifications!!)
                    // With exactly one name, its chip is selected directly; otherwise the "show
                    // all" tab is.
                    if(notificationNames != null && notificationNames!!.size == 1) {
                        view.selectFirstTabWithoutAction(notificationNames!![0])
                    } else {
                        view.selectFirstTabWithoutAction(TAB_SHOW_ALL)
                    }
                    // The whole list is marked read as soon as it is displayed, but badges are not
                    // refreshed here.
                    markAllNotificationMessagesAsRead
                            .params(TAB_SHOW_ALL)
                            .execute {
                                it.either(
                                        { failure ->
                                            print("markAllAsRead failure: $failure\n")
                                            Unit
                                        },
                                        { success ->
                                            print("markAllAsRead success: $success\n")
                                            Unit
                                        })
                            }
                    view.showProgressBar(false)
                } else {
                    view.selectFirstTabWithoutAction(TAB_SHOW_ALL)
                    view.showNoNotificationsFound()
                    view.showProgressBar(false)
                }
            }
            // Runs after the list branch, so a chip named by a system notification wins over the
            // tab selected above. The name is cleared so a later reload through start() does not
            // select it again.
            if (shouldFilterByTab) {
                view.selectChipWithName(nameFromSystemNotification!!)
                // Cleared here because onAttach passes this field back into start() on session
                // restore and reconnect.
                nameFromSystemNotification = null
                view.showProgressBar(false)
            }
        }
    }

    /**
     * Order: messages are loaded first, then names, then the server time, then unread names.
     * handleData runs only after all four succeed, so a failure at any step leaves the progress bar showing.
     */
    override fun start(nameFromSystemNotification: String?) {
        this.nameFromSystemNotification = nameFromSystemNotification
        ifViewAttached { view -> view.showProgressBar(true) }
        refreshNotificationMessages
                .params(TAB_SHOW_ALL)
                .execute {
                    it.either(
                            { failure -> print("start failure: $failure\n") },
                            { success ->
                                print("start success: $success\n")
                                print("[Test info] [start] notification list is ${if (success.isEmpty()) "empty" else "not empty"}.\n")
                                allNotifications = success
                                getAllNotificationNames()
                            })
                }
    }

    internal fun getAllNotificationNames() {
        getAllNotificationNames.execute {
            it.either(
                    { failure -> print("getNotificationNames failure: $failure\n") },
                    { success ->
                        print("getNotificationNames success: $success\n")
                        notificationNames = success
                        getServerTimeWithTimezone()
                    })
        }
    }

    internal fun getServerTimeWithTimezone() {
        getServerTimeWithZone.execute {
            it.either(
                    { failure -> print("getServerTimeWithTimezone failure: $failure\n") },
                    { success ->
                        print("getServerTimeWithTimezone success: $success\n")
                        ifViewAttached { view ->
                            view.setServerTime(success)
                            getUnreadNotificationNames()
                        }
                    })
        }
    }

    internal fun getUnreadNotificationNames() {
        getUnreadNotificationNames.execute {
            it.either(
                    { failure -> print("getUnreadNotificationNames failure: $failure\n") },
                    { success ->
                        print("getUnreadNotificationNames success: $success\n")
                        unreadNotificationNames = success
                        updateBadges(unreadNotificationNames)
                        // The attach check is repeated here because handleData checks again
                        // internally; the view may detach while these requests are in flight.
                        ifViewAttached { view ->
                            handleData()
                        }
                    })
        }
    }

    override fun onListScrolledToBottom(notificationName: String) {
        getNextNotificationMessages
                .params(notificationName, LOAD_NEXT_NOTIFICATIONS_COUNT)
                .execute {
                    it.either(
                            { failure -> print("onListScrolledToBottom failure: $failure\n") },
                            { success ->
                                print("onListScrolledToBottom success: $success\n")
                                // Only the "show all" tab pages into the cached list; pages for a
                                // single name go to the view only and never enter
                                // allNotifications.
                                if (notificationName == TAB_SHOW_ALL) {
                                    allNotifications?.addAll(success)
                                    // Throws if allNotifications is still null, which is the case
                                    // when start() has not yet succeeded.
                                    updateNameListIfNeeded(allNotifications!!)
                                }
                                ifViewAttached { view -> view.addItemsToList(success) }
                            })
                }
    }

    override fun onTabClicked(notificationName: String) {
        analyticsPostEvent
                .params(AnalyticsEvent("path_notifications_filter"))
                .execute {
                    it.either(
                            { print("tabClicked event post failure.\n") },
                            { print("tabClicked event post success.\n") } )
                }
        // A cached list is reused only for the "show all" tab; any other tab, or an empty cache,
        // goes to the server again.
        if (notificationName == TAB_SHOW_ALL && !allNotifications.isNullOrEmpty()) {
            ifViewAttached { view ->
                view.showNotificationList(allNotifications!!)
                markAllNotificationMessagesAsRead
                        .params(notificationName)
                        .execute {
                            it.either(
                                    { failure ->
                                        print("markAllAsRead failure: $failure\n")
                                        Unit
                                    },
                                    { success ->
                                        print("markAllAsRead success: $success\n")
                                        // Badges are reloaded only after the read mark succeeds,
                                        // so they reflect the server's unread state.
                                        getBadges()
                                        Unit
                                    })
                        }
            }
        } else {
            if (notificationName == TAB_SHOW_ALL) {
                ifViewAttached { view -> view.showProgressBar(true) }
            }
            refreshNotificationMessages
                    .params(notificationName)
                    .execute {
                        it.either(
                                { failure ->
                                    print("tabClicked failure: $failure\n")
                                    Unit
                                },
                                { success ->
                                    print("tabClicked success: $success\n")
                                    print("[Test info] [tabClick] notification list is ${if (success.isEmpty()) "empty" else "not empty"}.\n")
                                    if (notificationName == TAB_SHOW_ALL) {
                                        // Replaces the cache, and
                                        // checkChipsAfterNotificationRemove then reconciles the
                                        // chips with the server's name list.
                                        allNotifications = success
                                        ifViewAttached { view ->
                                            view.showNotificationList(success)
                                            view.showProgressBar(false)
                                        }
                                        checkChipsAfterNotificationRemove()
                                    } else {
                                        markAllNotificationMessagesAsRead
                                                .params(notificationName)
                                                .execute { markAsReadResult ->
                                                    markAsReadResult.either(
                                                            { markAsReadFailure ->
                                                                print("markAllAsRead failure: $markAsReadFailure\n")
                                                                ifViewAttached { view ->
                                                                    view.showNotificationList(success)
                                                                }
                                                                Unit
                                                            },
                                                            { markAsReadSuccess ->
                                                                print("markAllAsRead success: $markAsReadSuccess\n")
                                                                // Items are shown whether or not the mark-as-read
                                                                // succeeds; badges are reloaded only on success.
                                                                ifViewAttached { view ->
                                                                    view.showNotificationList(success)
                                                                }
                                                                getBadges()
                                                                Unit
                                                            })
                                                }
                                    }
                                })
                    }
        }
    }

    override fun onAttach() {
        // Both reload paths resume the open tab if one was selected, and otherwise redo the first
        // load with the pending system-notification name.
        onSessionRestored = {
            if (!currentSelectedTabName.isNullOrEmpty()) {
                onTabClicked(currentSelectedTabName!!)
            } else {
                start(nameFromSystemNotification)
            }
        }
        subscribe(Event.CONNECTIVITY_RESTORED) {
            if (!currentSelectedTabName.isNullOrEmpty()) {
                onTabClicked(currentSelectedTabName!!)
            } else {
                start(nameFromSystemNotification)
            }
        }
        subscribe(Event.NEW_NOTIFICATION_MESSAGE_RECEIVED) {
            getNewNotificationMessages
                    .params(TAB_SHOW_ALL)
                    .execute {
                        it.either(
                                { failure -> print("getNewNotificationMessages failure: $failure\n") },
                                { success ->
                                    print("getNewNotificationMessages success: $success\n")
                                    ifViewAttached {
                                        // Inserted at index 0 so the newest messages stay at the
                                        // top, matching addItemsToList(success, true) below.
                                        allNotifications?.addAll(0, success)
                                        // Names stay null until the first getAllNotificationNames
                                        // success, and updateNameListIfNeeded dereferences them
                                        // with !!, so the full load is required here instead.
                                        if (notificationNames == null) {
                                            // Names were never loaded, so load all of them.
                                            getAllNotificationNames()
                                        } else {
                                            updateNameListIfNeeded(success)
                                        }
                                        if (currentSelectedTabName == TAB_SHOW_ALL) {
                                            it.addItemsToList(success, true)
                                        } else {
                                            // Only messages for the selected chip are added when
                                            // another tab is open; allNotifications still receives
                                            // every message above.
                                            it.addItemsToList(success.filter { message -> message.notificationName == currentSelectedTabName }, true)
                                        }
                                    }
                                })
                    }
        }
    }

    internal fun updateNameListIfNeeded(newNotifications: List<NotificationMessage>) {
        val namesToAdd = mutableListOf<String>()

        for (message in newNotifications) {
            // Throws if notificationNames is null, so callers must only reach this after names
            // were loaded.
            if (message.notificationName !in notificationNames!!) {
                message.notificationName?.let { namesToAdd.add(it) }
            }
        }

        // Returning early skips the badge request and chip redraw when every name is already
        // known.
        if (namesToAdd.isEmpty()) return

        // Sorted with the same natural order as handleNotificationNames, so the chips keep a
        // stable order after names are added.
        notificationNames = notificationNames?.plus(namesToAdd)?.sortedWith(Comparator { s1, s2 ->
            NaturalOrderComparator().compare(
                    s1,
                    s2
            )
        })
        getBadges()
        ifViewAttached { view ->
            view.showChipsItemsList(notificationNames!!)
            // Throws if no tab was ever selected, because currentSelectedTabName starts as null
            // and only setCurrentSelectedTab assigns it.
            view.selectChipWithName(currentSelectedTabName!!)
        }
    }

    internal fun getBadges() {
        getUnreadNotificationNames.execute {
            it.either(
                    { failure ->
                        print("getUnreadNotificationNames failure: $failure\n")
                    },
                    { success ->
                        print("getUnreadNotificationNames success: $success\n")
                        unreadNotificationNames = success
                        updateBadges(unreadNotificationNames)
                    })
        }
    }

    internal fun updateBadges(listOfNames: List<String>?) {
        ifViewAttached { view ->
            listOfNames?.find { name -> name == currentSelectedTabName }?.let {
                val names = listOfNames.toMutableList()
                names.remove(it)
                view.showBadges(names)
            } ?: view.showBadges(listOfNames.orEmpty())
        }
    }

    override fun onItemClicked(notification: NotificationMessage) {
        analyticsPostEvent
                .params(AnalyticsEvent("path_notifications_view"))
                .execute {
                    it.either(
                            { print("itemClicked event post failure.\n") },
                            { print("itemClicked event post success.\n") } )
                }
        // Messages without a unit are not opened; a missing icon URL is passed as an empty string.
        val unit = notification.unit ?: return
        // The map screen is used only when both coordinates are present.
        if (notification.latitude != null && notification.longitude != null) {
            navigator
                    .showNotificationDetailsMap(
                            unitId = unit.id,
                            unitName = unit.name,
                            lat = notification.latitude!!,
                            lon = notification.longitude!!,
                            notificationName = notification.notificationName ?: "",
                            text = notification.text ?: "",
                            formattedTime = notification.formattedTime,
                            iconUrl = unit.iconUrl ?: "")
        } else {
            navigator
                    .showNotificationDetails(
                            unitId = unit.id,
                            unitName = unit.name,
                            notificationName = notification.notificationName ?: "",
                            text = notification.text ?: "",
                            formattedTime = notification.formattedTime,
                            iconUrl = unit.iconUrl ?: "")
        }
    }

    override fun showNotificationSettings() {
        analyticsPostEvent
                .params(AnalyticsEvent("path_notifications_settings"))
                .execute {
                    it.either(
                            { print("showSettings event post failure.\n") },
                            { print("showSettings event post success.\n") } )
                }
        navigator.showNotificationSettings()
    }

    companion object {
        /**
         * The empty string stands for the "show all" tab, so comparisons against it are plain
         * string equality.
         */
        private const val TAB_SHOW_ALL = ""
        /**
         * Page size used when the list is scrolled to the bottom.
         */
        private const val LOAD_NEXT_NOTIFICATIONS_COUNT = 10
    }
}
