/*
 * Forwards a NotificationMessage to the repository's notificationReceived and returns right(true).
 * params must store the message first.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.NotificationMessage
import com.jalberix.wialon.domain.repository.NotificationRepository
import javax.inject.Inject

class UpdateFcmMessage @Inject constructor(
        private val repository: NotificationRepository
) : UseCase<Boolean>() {

    private var message: NotificationMessage? = null

    fun params(message: NotificationMessage): UpdateFcmMessage {
        this.message = message
        return this
    }

    override suspend fun run(): Either<Failure, Boolean> {
        // Throws NullPointerException when params was never called. The stored message stays on
        // the instance after run.
        repository.notificationReceived(message!!)
        return right(true)
    }
}
