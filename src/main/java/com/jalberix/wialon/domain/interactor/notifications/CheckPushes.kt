/*
 * Decides the push subscription state of this installation in three steps: a missing push token
 * gives a failure, otherwise the app properties from params() are compared with the session, then
 * the push tokens. The three String fields are filled by params() and read by run(), so params()
 * must come first.
 */
package com.jalberix.wialon.domain.interactor.notifications

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.NotificationRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Compares the push subscription the server holds with this installation (app name, id, device
 * given through params()) and its push token; fails when no push token is available yet.
 */
class CheckPushes @Inject constructor(
    private val appSettingsRepository: AppSettingsRepository,
    private val sessionRepository: SessionRepository,
    private val notificationRepository: NotificationRepository
) : UseCase<PushesCheckResult>() {

    /**
     * Empty by default; run() without params() compares empty strings against the session.
     */
    private var appName: String = ""
    private var appId: String = ""
    private var device: String = ""

    fun params(appName: String, appId: String, device: String): CheckPushes {
        this.appName = appName
        this.appId = appId
        this.device = device
        return this
    }

    override suspend fun run(): Either<Failure, PushesCheckResult> {
        // Checked before any comparison, so a missing token never yields a PushesCheckResult.
        if (appSettingsRepository.getFcmOrHuaweiToken().isEmpty()) return Failure.PushTokenNotAvailable.left()
        return right(
            when {
                // Order matters: differing app properties give NoSubscription even if the tokens
                // match; tokens are compared only for the same app name, id and device.
                !sessionRepository.isSameMobileAppProperties(appName, appId, device) -> PushesCheckResult.NoSubscription
                sessionRepository.isSamePushTokens() -> PushesCheckResult.HaveValidSubscription
                else -> PushesCheckResult.HaveSubscriptionWithAnotherToken
            }
        )
    }
}
