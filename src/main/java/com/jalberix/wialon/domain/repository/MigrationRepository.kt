/*
 * Two calls: a check whether older data remains, and migrate(), which returns no result.
 */
package com.jalberix.wialon.domain.repository

/**
 * Moves data kept by an older app version into the current stores.
 */
interface MigrationRepository {

    /** True while data of an older version is still waiting to be moved. */
    fun isMigrationNeeded(): Boolean

    fun migrate()
}
