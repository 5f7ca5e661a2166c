/*
 * Sends a one-time analytics event carrying the device model when app settings report a rooted
 * device. It then records in app settings that the event was sent, so later runs skip it. The
 * model comes from params() and is kept on the instance until the next params() call.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import com.jalberix.wialon.domain.repository.AppSettingsRepository

import javax.inject.Inject

/**
 * Posts one analytics event with the device model when the device is rooted; the event is sent only
 * once per installation.
 */
class IfDeviceRootedSendAnalyticsEvent @Inject constructor(
    private val analyticsRepository: AnalyticsRepository,
    private val appSettingsRepository: AppSettingsRepository
) : UseCase<Unit>() {

    /**
     * Keeps the model passed to params(); until then the event would carry the empty default.
     */
    private var deviceModel: String = ""

    fun params(deviceModel: String): IfDeviceRootedSendAnalyticsEvent {
        this.deviceModel = deviceModel
        return this
    }

    override suspend fun run(): Either<Failure, Unit> {
        // A non-rooted device, or one whose event is already recorded, skips straight to the
        // success result.
        if (appSettingsRepository.isDeviceRooted() && !appSettingsRepository.isRootDeviceAnalyticsEventSent()) {
            analyticsRepository.postEvent(AnalyticsEvent("rooted_device", "device_model", deviceModel))
            // The flag is set only after postEvent returns. If posting throws, the flag stays
            // unset and a later run tries again.
            appSettingsRepository.setIsRootDeviceAnalyticsEventSent()
        }
        // Success is returned whether or not an event was sent.
        return right(Unit)
    }
}
