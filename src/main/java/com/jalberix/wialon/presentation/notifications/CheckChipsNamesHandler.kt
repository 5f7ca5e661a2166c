/*
 * Saves incoming notification names on the presenter and, only when a view is attached, renders
 * them. A non-empty list is shown as chips sorted in natural order, so "n2" comes before "n10",
 * and the first chip is selected. An empty list shows the no-notifications state and hides the
 * chips.
 */
package com.jalberix.wialon.presentation.notifications

import com.jalberix.wialon.domain.core.NaturalOrderComparator

internal class CheckChipsNamesHandler(
    private val presenter: NotificationPresenter
) : (List<String>) -> Unit {
    override fun invoke(listOfNames: List<String>) {
        // This is set before the view check, so the names are kept even when no view is attached.
        presenter.notificationNames = listOfNames
        presenter.view?.let { notificationsView ->
            presenter.notificationNames
                ?.takeIf { it.isNotEmpty() }
                ?.let { nonEmptyNames ->
                    // Sort notification names with numeric awareness
                    val sortedNames = nonEmptyNames.sortedWith(
                        Comparator { o1, o2 -> NaturalOrderComparator().compare(o1, o2) }
                    )
                    notificationsView.showChipsItemsList(sortedNames)
                    notificationsView.selectFirstChip()
                } ?: run {
                // Reached when the stored names are empty.
                notificationsView.showNoNotificationsFound()
                notificationsView.hideChips()
            }
        }
    }
}
