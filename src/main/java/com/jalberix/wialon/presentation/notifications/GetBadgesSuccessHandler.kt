/*
 * Builds the unread-names list on the presenter and passes that list to updateBadges.
 */
package com.jalberix.wialon.presentation.notifications

internal class GetBadgesSuccessHandler(
    private val presenter: NotificationPresenter
) : (List<String>) -> Unit {
    override fun invoke(names: List<String>) {
        // With more than one notification name and some unread names, an empty string is put
        // first, so [a, b] becomes ["", a, b]. notificationNames must be non-null here, or !!
        // throws.
        if (presenter.notificationNames!!.size > 1 && names.isNotEmpty()) {
            val namesWithFirstEmpty = mutableListOf("")
            namesWithFirstEmpty.addAll(names)
            presenter.unreadNotificationNames = namesWithFirstEmpty
        } else {
            presenter.unreadNotificationNames = names.toMutableList()
        }
        presenter.updateBadges(presenter.unreadNotificationNames)
    }
}
