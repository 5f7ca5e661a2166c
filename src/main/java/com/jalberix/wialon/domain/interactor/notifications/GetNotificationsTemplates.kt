/*
 * Loads every notification template from the repository and returns them sorted by name with
 * NaturalOrderComparator, wrapped as a right value.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.NaturalOrderComparator
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.repository.NotificationRepository
import javax.inject.Inject

class GetNotificationsTemplates @Inject constructor(
    private val repository: NotificationRepository
) : UseCase<List<NotificationTemplate>>() {

    /**
     * A new comparator is built for each comparison, and a template whose name is null makes the
     * sort throw NullPointerException.
     */
    override suspend fun run() = right(repository.getNotificationTemplates().sortedWith(Comparator { lhs, rhs -> NaturalOrderComparator().compare(lhs.name!!, rhs.name!!) }))
}
