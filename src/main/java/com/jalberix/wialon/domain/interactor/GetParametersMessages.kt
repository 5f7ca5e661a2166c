/*
 * Merges the repository's per-unit parameter lists into one map from name to value, where the
 * first unit that reports a name wins; run always returns Right.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.ItemRepository
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Subscribes to the message parameters of the units given through params() and returns each parameter
 * name with its last value; a name seen on several units keeps the value of the first one.
 */
class GetParametersMessages @Inject constructor(
    private val itemRepository: ItemRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Map<String, String>>() {

    /**
     * Empty until params is called, in which case run passes an empty id list.
     */
    private var unitIds: List<Long> = emptyList()

    fun params(unitIds: List<Long>): GetParametersMessages {
        this.unitIds = unitIds
        return this
    }

    override suspend fun run(): Either<Failure, Map<String, String>> {
        // linkedMapOf keeps insertion order, so names come out in the order the units and their
        // parameters were returned.
        val parameters = linkedMapOf<String, String>()
        // Passing true subscribes, and null per-unit lists are skipped. For example, if unit A
        // reports speed=10 and unit B reports speed=20 and fuel=5, the result is speed=10, fuel=5.
        itemRepository.updateDataFlagsParametersMessage(unitIds, true).forEach { unitParameters ->
            unitParameters?.forEach { parameters.putIfAbsent(it.name, it.value) }
        }
        return right(parameters)
    }
}
