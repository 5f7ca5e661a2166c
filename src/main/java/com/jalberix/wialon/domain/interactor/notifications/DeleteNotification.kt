/*
 * Deletes a notification template through NotificationRepository. params stores the template, and
 * run passes it on and returns right(true).
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.repository.NotificationRepository
import javax.inject.Inject

class DeleteNotification @Inject constructor(
    private val repository: NotificationRepository
) : UseCase<Boolean>() {

    private var notificationTemplate: NotificationTemplate? = null

    fun params(notificationTemplate: NotificationTemplate): DeleteNotification {
        this.notificationTemplate = notificationTemplate
        return this
    }

    override suspend fun run(): Either<Failure, Boolean> {
        // Throws NullPointerException if params was not called first. The repository call returns
        // nothing, so true is returned without checking any outcome.
        repository.deleteNotification(notificationTemplate!!)
        return right(true)
    }
}
