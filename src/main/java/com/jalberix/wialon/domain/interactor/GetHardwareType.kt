/*
 * Loads hardware data for one hardware id, using the session id from the session repository.
 * params must be called first to set the id.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.left
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetHardwareType @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Any?>() {

    /**
     * Stays null until params is called. It is stored on the instance, so the last value set is
     * used by the next run.
     */
    private var hwId: Long? = null

    fun params(hwId: Long): GetHardwareType {
        this.hwId = hwId
        return this
    }

    /**
     * If params was never called, run returns left(Failure.UnknownFailure) and does not contact
     * the repository.
     */
    override suspend fun run(): Either<Failure, Any?> =
        if (hwId != null) {
            right(itemRepository.getHardware(hwId!!, sessionRepository.getSid()))
        } else {
            left(Failure.UnknownFailure)
        }
}
