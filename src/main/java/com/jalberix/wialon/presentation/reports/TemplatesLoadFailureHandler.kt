package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure

/**
 * Handles a template load failure as a failed item load: the progress indicator is hidden and the
 * error is shown.
 */
internal class TemplatesLoadFailureHandler(private val presenter: ReportsPresenter)
    : (Failure) -> Unit {
    override fun invoke(failure: Failure) {
        presenter.view?.let { view -> presenter.processLErrors(view, failure) }
    }
}
