/*
 * Connects the domain account interface to AccountLocal and converts accounts between data and
 * domain forms. Most calls run inside withTry or suspendWithTry from BaseRepository.
 * getAccountTokenAndSetUrls also rewrites the global endpoints in UrlSource before it returns the
 * token. Values read later from UrlSource, such as the baseUrl that
 * SettingsDataRepository.loadSettings reports, depend on which branch it took.
 */
package com.jalberix.wialon.data.repository.account

import com.jalberix.wialon.data.UrlSource
import com.jalberix.wialon.data.mapper.toData
import com.jalberix.wialon.data.mapper.toDomain
import com.jalberix.wialon.data.repository.BaseRepository
import com.jalberix.wialon.domain.core.EnterpriseException
import com.jalberix.wialon.domain.entities.AppAccount
import com.jalberix.wialon.domain.repository.AccountRepository
import javax.inject.Inject

class AccountDataRepository @Inject constructor(
    private val accountLocal: AccountLocal
) : BaseRepository(), AccountRepository {

    override suspend fun removeAccount(account: AppAccount) {
        accountLocal.removeAccount(account.toData())
    }

    /**
     * The active account is dropped by equality. If no account is active, no list entry equals it
     * and the whole list is returned.
     */
    override fun getAppAccounts(showCurrentUser: Boolean): List<AppAccount> = withTry {
        var appAccounts = accountLocal.getAppAccounts()
        if (!showCurrentUser) {
            val activeAccount = accountLocal.getActiveAccount()
            appAccounts = appAccounts.filterNot { it == activeAccount }
        }
        appAccounts.map { it.toDomain() }
    }

    /**
     * The !! throws when no account is active.
     */
    override fun getActiveAccount(): AppAccount = withTry { accountLocal.getActiveAccount()!!.toDomain(null) }

    override suspend fun setActiveAccount(account: AppAccount) {
        accountLocal.setActiveAccount(account.toData())
    }

    override suspend fun removeActiveAccount() {
        accountLocal.removeActiveAccount()
    }

    override fun logout(account: AppAccount) = withTry {
        accountLocal.logoutFromAccount(account.toData())
    }

    /**
     * The !! throws when addAccount returns null. Only name, type, sdkUrl and token are copied
     * into the result.
     */
    override suspend fun addAccount(user: String): AppAccount {
        val appAccount = accountLocal.addAccount(user)!!
        return AppAccount(
            name = appAccount.name,
            type = appAccount.type,
            sdkUrl = appAccount.sdkUrl,
            token = appAccount.token
        )
    }

    // Picks the API, auth and locator URLs from the account's server before fetching its token
    @Throws(EnterpriseException::class)
    override suspend fun getAccountTokenAndSetUrls(accountName: String): String =
        suspendWithTry {
            // The !! throws when no stored account has this name. A missing server URL becomes "".
            // That fails hasHstApi, and outside internal GIS it reaches the last branch, which
            // sets locatorUrl to "".
            val account = accountLocal.getAppAccounts().find { it.name == accountName }!!
            val sdkUrl = accountLocal.getAccountServerUrl(account).orEmpty()

            // The branches are checked in order: the QA custom URL wins even over the fixed API
            // host or internal GIS. sdkUrlIsValid equals !hasHstApi && !isInternalGis, so the last
            // branch runs whenever the earlier ones do not, and some endpoints are always
            // rewritten.
            val hasHstApiQa = UrlSource.customApiUrl?.contains("qa-backend") ?: false
            val hasHstApi = sdkUrl == "https://api.tracking-service.example"
            val isInternalGis = UrlSource.isInternalGis
            val sdkUrlIsValid = sdkUrl != "https://api.tracking-service.example" && !UrlSource.isInternalGis

            if (hasHstApiQa) {
                UrlSource.mainApiUrl = UrlSource.customApiUrl!!
                UrlSource.serverAuthUrl = UrlSource.customApiUrl!!
                UrlSource.locatorUrl = "http://develop.qa-hosting.example"
            } else if (hasHstApi) {
                UrlSource.mainApiUrl = "https://api.tracking-service.example"
                UrlSource.serverAuthUrl = "https://api.tracking-service.example"
                UrlSource.locatorUrl = "https://hosting.tracking-service.example"
            } else if (isInternalGis) {
                // Only this branch sets videoApiUrl and gGeocodeUrl. The other branches leave
                // their previous values.
                UrlSource.mainApiUrl = sdkUrl
                UrlSource.serverAuthUrl = sdkUrl
                UrlSource.locatorUrl = sdkUrl
                // The internal server also answers the video API (/v1/...).
                UrlSource.videoApiUrl = sdkUrl
                UrlSource.gGeocodeUrl = sdkUrl + "/gis_geocode"
            } else if (sdkUrlIsValid) {
                UrlSource.mainApiUrl = "https://api.tracking-service.example"
                UrlSource.serverAuthUrl = "https://api.tracking-service.example"
                // The plain-http hosting address is turned into its https form. Any other server
                // URL is used as the locator unchanged.
                UrlSource.locatorUrl =
                    if (sdkUrl == "http://hosting.tracking-service.example") "https://hosting.tracking-service.example" else sdkUrl
            }

            // The token is fetched only after UrlSource points at the account's server.
            accountLocal.getAccountToken(account)
        }
}
