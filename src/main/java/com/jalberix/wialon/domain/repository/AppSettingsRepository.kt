/*
 * Declares the app-level settings store: app and OS version info, rate and survey prompt counters,
 * dates and never-show flags, push tokens, navigation app counts, one-time analytics event flags,
 * first-start state and block screen mode.
 */
package com.jalberix.wialon.domain.repository

interface AppSettingsRepository {
    fun getOsVersion(): String

    fun getVersionName(): String

    /**
     * Both counter methods take a user id, so their counts are kept per user rather than app-wide.
     */
    fun getIncrementedLaterCount(userId: Long): Int

    fun getIncrementedSurveyLaterCount(userId: Long): Int

    fun getUserUniqueId(): String

    /**
     * Nullable return, so callers must handle null before comparing version codes.
     */
    fun getVersionCodeToSkip(): Int?

    fun setVersionCodeToSkip(code: Int)

    fun isDontShowRateDialog(): Boolean

    fun getRateLaterDate(): Long

    fun setRateLaterDate(time: Long)

    /**
     * One getter serves both token kinds, while each kind has its own setter below.
     */
    fun getFcmOrHuaweiToken(): String

    fun setFcmToken(token: String)

    fun setHuaweiPushToken(value: String)

    fun setDontShowRateDialog(value: Boolean)

    fun setDateOfLastAccountExpirationAlert(date: Long)

    /**
     * The current and last version codes are both nullable Longs, while setLastVersionCode accepts
     * only a non-null value.
     */
    fun getCurrentVersionCode(): Long?

    fun getLastVersionCode(): Long?

    fun setLastVersionCode(versionCode: Long)

    fun getFirstInstallDate(): Long

    fun setFirstInstallDate(firstInstallDate: Long)

    fun getLastUpdateDate(): Long

    fun setLastUpdateDate(lastUpdateDate: Long)

    fun getSurveyLaterDate(): Long

    fun setSurveyLaterDate(surveyLater: Long)

    fun getNeverShowRateDialog(): Boolean

    fun getNeverShowSurveyDialog(): Boolean

    fun setNeverShowRateDialog(value: Boolean)

    fun setNeverShowSurveyDialog(value: Boolean)

    fun getMostUsedNavigationApps(): Map<String, Int>

    fun setMostUsedNavigationApps(applications: Map<String, Int>)

    fun isFontScaleEventSent(): Boolean

    fun setIsFontScaleEventSent(value: Boolean)

    fun isRootDeviceAnalyticsEventSent(): Boolean

    /**
     * Takes no value, unlike setIsFontScaleEventSent, so this interface gives callers no way to
     * reset the flag.
     */
    fun setIsRootDeviceAnalyticsEventSent()

    fun isAppWhiteLabeled(): Boolean

    fun isFirstStart(): Boolean

    fun setIsFirstStart(value: Boolean)

    fun isDeviceRooted(): Boolean

    fun getBlockScreenMode(): Int

    fun setBlockScreenMode(value: Int)
}
