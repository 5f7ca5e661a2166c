/*
 * Fetches the group list from the item repository and returns it as a success. No parameters or
 * filtering are applied here.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.Group
import com.jalberix.wialon.domain.repository.ItemRepository

import javax.inject.Inject

/**
 * Returns all unit groups the user can see.
 */
class SearchGroups @Inject constructor(
    private val itemRepository: ItemRepository
) : UseCase<List<Group>>() {
    /**
     * Each run queries the repository again, because nothing is cached on this instance.
     */
    override suspend fun run(): Either<Failure, List<Group>> = right(itemRepository.searchGroups())
}
