/*
 * Saves the loaded notification names on the presenter, then asks the presenter for server time
 * with timezone.
 */
package com.jalberix.wialon.presentation.notifications

internal class GetAllNamesSuccessHandler(
    private val presenter: NotificationPresenter
) : (List<String>) -> Unit {
    override fun invoke(listOfNames: List<String>) {
        presenter.notificationNames = listOfNames
        presenter.getServerTimeWithTimezone()
    }
}
