/*
 * Subscribes to pushes through the repository using the app properties set by params(); these are
 * the same three values that CheckPushes compares against the session.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.NotificationRepository

import javax.inject.Inject

/**
 * Subscribes this installation (app name, id and device given through params()) to push notifications.
 */
class RegisterPushes @Inject constructor(
    private val notificationRepository: NotificationRepository
) : UseCase<Unit>() {

    /**
     * Empty defaults; run() without params() registers with three empty strings.
     */
    private var appName: String = ""
    private var appId: String = ""
    private var device: String = ""

    fun params(appName: String, appId: String, device: String): RegisterPushes {
        this.appName = appName
        this.appId = appId
        this.device = device
        return this
    }

    /**
     * The repository result is wrapped as success.
     */
    override suspend fun run(): Either<Failure, Unit> = right(notificationRepository.registerPushes(appName, appId, device))
}
