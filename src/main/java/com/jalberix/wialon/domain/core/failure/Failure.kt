package com.jalberix.wialon.domain.core.failure

/**
 * Base class for all domain layer failures. This class is used as a value of [Either.Left] object when use case is executed.
 */
sealed class Failure {

    /**
     * Each case is a singleton object, so callers can match failures by identity in a when
     * expression without checking every field.
     */
    object NotFoundFailure : Failure()
    object NetworkConnection : Failure()
    object InvalidSessionFailure : Failure()
    object InvalidTokenFailure : Failure()
    object ServerError : Failure()
    object AccountNotAddedFailure : Failure()
    object AccessDeniedFailure : Failure()
    object LocalExpirationFailure : Failure()
    object NoSidFailure : Failure()
    object InvalidCredentialsFailure : Failure()
    object TokenNotFoundFailure : Failure()
    object UnknownFailure : Failure()
    object UnresolvedZone : Failure()
    object PushTokenNotAvailable : Failure()
    object NotInetFailure : Failure()
    object ReportInvalidSettings : Failure()
    object TemplateReportInvalidToken : Failure()

    /**
     * Failures of running a report template.
     */
    sealed class TemplateReportFailure : Failure() {
        object TemplateReportSessionLost : TemplateReportFailure()
    }
}
