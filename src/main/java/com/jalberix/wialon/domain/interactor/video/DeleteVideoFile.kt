/*
 * Holds the file names and unit id set by params(). run() then fetches the video token from
 * SessionRepository and asks VideoRepository to delete those files on that unit.
 */
package com.jalberix.wialon.domain.interactor.video

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.domain.repository.VideoRepository

import javax.inject.Inject

/**
 * Deletes the video files (by file name) of the unit given through params().
 */
class DeleteVideoFile @Inject constructor(
    private val videoRepository: VideoRepository,
    private val sessionRepository: SessionRepository
) : UseCase<Unit>() {

    /**
     * Defaults to an empty list, which is passed on unchanged; unitId has no default and must be
     * set, or unitId!! throws.
     */
    private var fileNames: List<String> = emptyList()
    private var unitId: Long? = null

    fun params(fileNames: List<String>, unitId: Long): DeleteVideoFile {
        this.fileNames = fileNames
        this.unitId = unitId
        return this
    }

    override suspend fun run(): Either<Failure, Unit> =
        right(videoRepository.deleteVideoFiles(sessionRepository.getVideoToken(), unitId!!, fileNames))
}
