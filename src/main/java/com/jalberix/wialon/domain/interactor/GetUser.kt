/*
 * Wraps the user returned by the session repository in a success value, without checking or
 * transforming it.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.repository.SessionRepository

import javax.inject.Inject

class GetUser @Inject constructor(private val sessionRepository: SessionRepository) : UseCase<AppUser>() {
    override suspend fun run() = right(sessionRepository.getUser())
}
