package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure

/**
 * Ignores template load failures; the progress indicator is left as it is.
 */
internal class TemplatesLoadFailureHandler(private val presenter: ReportsPresenter)
    : (Failure) -> Unit {
    override fun invoke(failure: Failure) {
        presenter.view?.let { }
    }
}
