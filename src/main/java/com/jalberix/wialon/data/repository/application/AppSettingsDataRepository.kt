/*
 * Implements AppSettingsRepository by passing every call straight to AppSettingsLocal, keeping no
 * state of its own. Each getter reads the matching local property or function and each setter
 * writes it, so persistence, defaults and any counting live in AppSettingsLocal. The only visible
 * type change is versionCodeToSkip, which is stored as Int and returned as Int?.
 */
package com.jalberix.wialon.data.repository.application

import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

class AppSettingsDataRepository @Inject constructor(
    private val appSettingsLocal: AppSettingsLocal
) : AppSettingsRepository {

    /**
     * Takes no argument, so this layer can only raise the root-event flag, never clear it.
     */
    override fun setIsRootDeviceAnalyticsEventSent() {
        appSettingsLocal.setIsRootDeviceAnalyticsEventSent()
    }

    override fun isRootDeviceAnalyticsEventSent(): Boolean {
        return appSettingsLocal.getIsRootDeviceAnalyticsEventSent()
    }

    /**
     * Read-only here, because AppSettingsLocal exposes no setter for it.
     */
    override fun isDeviceRooted(): Boolean {
        return appSettingsLocal.isDeviceRooted
    }

    /**
     * Only a setter is exposed for the account expiration alert date; the local property is a var,
     * but this class never reads it.
     */
    override fun setDateOfLastAccountExpirationAlert(date: Long) {
        appSettingsLocal.dateOfLastAccountExpirationAlert = date
    }


    override fun setIsFirstStart(isFirstStart: Boolean) {
        appSettingsLocal.isFirstStart = isFirstStart
    }

    override fun isFirstStart(): Boolean {
        return appSettingsLocal.isFirstStart
    }

    override fun isFontScaleEventSent(): Boolean {
        return appSettingsLocal.isFontScaleEventSent
    }

    override fun setIsFontScaleEventSent(isFontScaleEventSent: Boolean) {
        appSettingsLocal.isFontScaleEventSent = isFontScaleEventSent
    }

    override fun isAppWhiteLabeled(): Boolean {
        return appSettingsLocal.isAppWhiteLabeled
    }

    override fun setFcmToken(token: String) {
        appSettingsLocal.setFcmToken(token)
    }

    override fun setHuaweiPushToken(token: String) {
        appSettingsLocal.setHuaweiPushToken(token)
    }

    /**
     * Both push setters feed this single getter; which token it yields is decided by
     * AppSettingsLocal.fcmOrHuaweiToken.
     */
    override fun getFcmOrHuaweiToken(): String {
        return appSettingsLocal.fcmOrHuaweiToken
    }

    override fun getCurrentVersionCode(): Long? {
        return appSettingsLocal.currentVersionCode
    }

    override fun getOsVersion(): String {
        return appSettingsLocal.osVersion
    }

    /**
     * Keyed by userId and returned exactly as AppSettingsLocal gives it; this method stores
     * nothing itself.
     */
    override fun getIncrementedLaterCount(userId: Long): Int {
        return appSettingsLocal.getIncrementedLaterCount(userId)
    }

    override fun getIncrementedSurveyLaterCount(userId: Long): Int {
        return appSettingsLocal.getIncrementedSurveyLaterCount(userId)
    }

    override fun getUserUniqueId(): String {
        return appSettingsLocal.userUniqueId
    }

    override fun getVersionName(): String {
        return appSettingsLocal.versionName
    }

    /**
     * Separate from getCurrentVersionCode: this is the value last written through
     * setLastVersionCode, and either one may be null.
     */
    override fun getLastVersionCode(): Long? {
        return appSettingsLocal.lastVersionCode
    }

    override fun setLastVersionCode(versionCode: Long) {
        appSettingsLocal.setLastVersionCode(versionCode)
    }

    override fun setBlockScreenMode(mode: Int) {
        appSettingsLocal.blockScreenMode = mode
    }

    override fun getBlockScreenMode(): Int {
        return appSettingsLocal.blockScreenMode
    }

    /**
     * The local property is a non-null Int, so despite the nullable return type this never yields
     * null.
     */
    override fun getVersionCodeToSkip(): Int? {
        return appSettingsLocal.versionCodeToSkip
    }

    override fun setVersionCodeToSkip(versionCode: Int) {
        appSettingsLocal.versionCodeToSkip = versionCode
    }

    /**
     * Values are Long millisecond times passed through unchanged; no comparison against the
     * current time happens here.
     */
    override fun setRateLaterDate(timeMillis: Long) {
        appSettingsLocal.rateLaterDate = timeMillis
    }

    override fun getRateLaterDate(): Long {
        return appSettingsLocal.rateLaterDate
    }

    override fun setSurveyLaterDate(timeMillis: Long) {
        appSettingsLocal.surveyLaterDate = timeMillis
    }

    override fun getSurveyLaterDate(): Long {
        return appSettingsLocal.surveyLaterDate
    }

    override fun getFirstInstallDate(): Long {
        return appSettingsLocal.firstInstallDate
    }

    override fun setFirstInstallDate(timeMillis: Long) {
        appSettingsLocal.firstInstallDate = timeMillis
    }

    /**
     * The dont-show flag is kept in isRateDialogShown, and isDontShowRateDialog reads that same
     * property back.
     */
    override fun setDontShowRateDialog(shown: Boolean) {
        appSettingsLocal.isRateDialogShown = shown
    }

    override fun isDontShowRateDialog(): Boolean {
        return appSettingsLocal.isRateDialogShown
    }

    override fun setLastUpdateDate(timeMillis: Long) {
        appSettingsLocal.lastUpdateDate = timeMillis
    }

    override fun getLastUpdateDate(): Long {
        return appSettingsLocal.lastUpdateDate
    }

    /**
     * neverShowRateDialog is a different property from isRateDialogShown, so the two rate-dialog
     * flags are set independently.
     */
    override fun setNeverShowRateDialog(neverShow: Boolean) {
        appSettingsLocal.neverShowRateDialog = neverShow
    }

    override fun getNeverShowRateDialog(): Boolean {
        return appSettingsLocal.neverShowRateDialog
    }

    override fun setNeverShowSurveyDialog(neverShow: Boolean) {
        appSettingsLocal.neverShowSurveyDialog = neverShow
    }

    override fun getNeverShowSurveyDialog(): Boolean {
        return appSettingsLocal.neverShowSurveyDialog
    }

    /**
     * The map of String keys to Int values goes to the local property with no copy made in this
     * method.
     */
    override fun setMostUsedNavigationApps(map: Map<String, Int>) {
        appSettingsLocal.mostUsedNavigationApps = map
    }

    override fun getMostUsedNavigationApps(): Map<String, Int> {
        return appSettingsLocal.mostUsedNavigationApps
    }
}
