/*
 * Handles a local-expiration result and ignores a failure; on success a true first value opens the
 * accounts list, while false asks an attached view to show the expired alert with the second value
 * as its message.
 */
package com.jalberix.wialon.presentation.root

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure

internal class ExpirationDateResultCallback(private val presenter: RootPresenter) :
        Function1<Either<Failure, Pair<Boolean, String>>, Unit> {

    override fun invoke(result: Either<Failure, Pair<Boolean, String>>) {
        result.either({}) { dateOfExpiration ->
            if (dateOfExpiration.first) {
                presenter.appNavigator.goToAccountsList()
            } else {
                presenter.view?.let { it.showLocalExpiredAlert(dateOfExpiration.second) }
            }
        }
    }
}
