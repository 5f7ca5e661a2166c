/*
 * Saves a pair of ints in the session repository as the unit info tab state. params() holds the
 * pair and run() writes it, and GetUnitInfoTab reads it back.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

/**
 * Stores the unit info tab and its open state given through params().
 */
class SetUnitInfoTab @Inject constructor(
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    /**
     * This stays null until params() is called, and run() unwraps it with !!. Running first
     * therefore throws NullPointerException.
     */
    private var tab: Pair<Int, Int>? = null

    fun params(tab: Pair<Int, Int>): SetUnitInfoTab {
        this.tab = tab
        return this
    }

    /**
     * The pair is passed as given, with no check of either value.
     */
    override suspend fun run(): Either<Failure, Unit> = right(sessionRepository.setUnitInfoTab(tab!!))
}
