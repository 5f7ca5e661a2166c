package com.jalberix.wialon.domain.interactor.notifications


/**
 * Outcome of [CheckPushes] for this app installation.
 */
sealed class PushesCheckResult {
    /** The server has this installation with the current push token. */
    object HaveValidSubscription : PushesCheckResult()

    /** The server has this installation, but with another push token. */
    object HaveSubscriptionWithAnotherToken : PushesCheckResult()

    /** The server does not know this installation. */
    object NoSubscription : PushesCheckResult()
}
