package com.jalberix.wialon.data.repository

import android.util.Log
import com.jalberix.wialon.data.EnterpriseException
import com.jalberix.wialon.data.toDomain

/**
 * Base of the repositories that turn data-layer server errors into their domain counterparts.
 */
open class BaseRepository {

    protected fun <T> withTry(block: () -> T): T = try {
        block()
    } catch (e: EnterpriseException) {
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
        throw e.toDomain()
    }

    /**
     * Same handling for suspending blocks, so the block may suspend inside the try.
     */
    protected suspend fun <T> suspendWithTry(block: suspend () -> T): T = try {
        block()
    } catch (e: EnterpriseException) {
        Log.e("WITH_TRY", "Unexpected exception was catch in withTry block", e)
        throw e.toDomain()
    }
}
