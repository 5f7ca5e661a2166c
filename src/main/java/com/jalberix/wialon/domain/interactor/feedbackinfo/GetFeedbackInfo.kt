/*
 * Collects the user name, unique id, app and OS versions and two current-date strings into a
 * FeedbackInfo. The platform is fixed to "Android". The values are read once per run and always
 * returned as a right result.
 */
package com.jalberix.wialon.domain.interactor.feedbackinfo

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import javax.inject.Inject

class GetFeedbackInfo
@Inject constructor(
        private val sessionRepository: SessionRepository,
        private val appSettingsRepository: AppSettingsRepository
) : UseCase<FeedbackInfo>() {

    override suspend fun run(): Either<Failure, FeedbackInfo> {
        val version = appSettingsRepository.getOsVersion()

        val name = sessionRepository.getUser().name
        val appVersion = appSettingsRepository.getVersionName()
        // Locale.US keeps the short month names in English whatever the device locale is. The
        // first pattern yields year-month and the second day-month.
        val yearMonth = SimpleDateFormat("yyyy-MMM", Locale.US).format(Date())
        val monthDay = SimpleDateFormat("dd-MMM", Locale.US).format(Date())
        val userUniqueId = appSettingsRepository.getUserUniqueId()
        // The arguments follow the constructor order, so the OS version fills osVersion and the
        // literal fills platform.
        return right(FeedbackInfo(name, userUniqueId, "Android", appVersion, version, yearMonth, monthDay))
    }
}
