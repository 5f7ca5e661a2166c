/*
 * Switches a notification through the repository and reports the requested state together with the
 * ids taken from the template the repository returns.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationTemplate
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Switches the notification given through params() on or off; returns the new state with the
 * notification id and its resource id.
 */
class EnableNotification @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Triple<Boolean, Long, Long>>() {

    /**
     * lateinit with no default, so params() must be called before run().
     */
    private lateinit var notificationTemplate: NotificationTemplate
    /**
     * Requested state; it is echoed back as the first Triple element rather than read from the
     * returned template.
     */
    private var isEnabled: Boolean = false

    fun params(notificationTemplate: NotificationTemplate, isEnabled: Boolean): EnableNotification {
        this.notificationTemplate = notificationTemplate
        this.isEnabled = isEnabled
        return this
    }

    override suspend fun run(): Either<Failure, Triple<Boolean, Long, Long>> {
        val template = notificationRepository.enableNotification(notificationTemplate, isEnabled)
        // Example: params(t, true) with a returned template of id 7 and resource id 3 gives
        // Triple(true, 7, 3).
        return right(Triple(isEnabled, template.id, template.resourceId))
    }
}
