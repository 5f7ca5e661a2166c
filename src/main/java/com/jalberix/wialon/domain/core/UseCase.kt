package com.jalberix.wialon.domain.core

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.repository.AnalyticsRepository
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Use case executor. All business logic in domain module should be incapsulated to [UseCase] implementations.
 * [UseCase] implementation with [AnalyticsRepository] posts an analytics event when a non-zero API error code is handled.
 * Each [UseCase] implementation should override [UseCase.run] method, where the main work of use case should be done.
 * Use [UseCase.handleException] to catch exceptions and return specific [Failure] objects if exception type is known.
 */
abstract class UseCase<R>(private val analyticsRepository: AnalyticsRepository? = null) {

    private var job: Job? = null
    private var workerJob: Deferred<Either<Failure, R>>? = null

    /**
     * This is the main [UseCase] execution method. It cancels previous active jobs, creates [Deferred] object inside
     * [GlobalScope] in [Dispatchers.IO], which gets the result from [UseCase.doUseCase] method (or from
     * [UseCase.handleException] on exception), and then awaits it in [Dispatchers.Main] and sends it to [onResult] callback.
     */
    fun execute(onResult: (Either<Failure, R>) -> Unit = {}) {
        // Cancels the previous run so only the latest execute call reaches its callback; a
        // cancelled await throws inside the old job.
        workerJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        job?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        // Exceptions from doUseCase are turned into a Left here, so await never rethrows them;
        // cancellation is also an Exception and ends up there.
        workerJob = GlobalScope.async(Dispatchers.IO) {
            return@async try {
                doUseCase()
            } catch (exception: Exception) {
                handleException(exception)
            }
        }
        // The callback always runs on the Main dispatcher, so onResult may touch UI state.
        job = GlobalScope.launch(Dispatchers.Main) {
            // workerJob was assigned just above, so the non-null assertion cannot fail here.
            val result = workerJob!!.await()
            onResult(result)
        }
    }

    /**
     * Main [UseCase] work happens inside this method. By default it simply calls abstract [UseCase.run] method.
     */
    protected open suspend fun doUseCase(): Either<Failure, R> = run()

    /**
     * This main use case method needs to be overriden in all [UseCase] implementations to do main work of the use case.
     * One should return [Either] result in every code-path of this method.
     */
    abstract suspend fun run(): Either<Failure, R>

    /**
     * This use case method needs to be overriden to handle specific exceptions and return proper [Either]
     * result in catch code-paths of this method.
     * Default implementation prints exception stacktrace and maps the exception to a [Failure].
     *
     * @param e throwable that was caught.
     * @return [Either] object that results from handling a specific Exception.
     */
    protected open suspend fun handleException(e: Exception): Either<Failure, R> {
        e.printStackTrace()
        return when (e) {
            is EnterpriseException -> {
                // Code zero is not reported to analytics; every other code posts one event before
                // mapping.
                if (e.code != 0) {
                    analyticsRepository?.postEvent(AnalyticsEvent("error_api", "error_code", "${e.code}"))
                }
                // Codes 4 and 8 both mean InvalidTokenFailure, 7 is AccessDeniedFailure, and any
                // other code, zero included, becomes InvalidSessionFailure.
                when (e.code) {
                    7 -> Failure.AccessDeniedFailure.left()
                    4,
                    8 -> Failure.InvalidTokenFailure.left()
                    else -> Failure.InvalidSessionFailure.left()
                }
            }
            is LocalExpiredException -> Failure.LocalExpirationFailure.left()
            else -> Failure.UnknownFailure.left()
        }
    }
}
