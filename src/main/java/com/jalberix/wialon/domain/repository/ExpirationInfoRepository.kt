package com.jalberix.wialon.domain.repository

import com.jalberix.wialon.domain.entities.ExpirationInfo

/**
 * When the user's account expires and whether to warn about it.
 */
interface ExpirationInfoRepository {

    /** [forceUpdate] asks the server again instead of using the stored answer. */
    fun getExpirationInfo(forceUpdate: Boolean): ExpirationInfo
}
