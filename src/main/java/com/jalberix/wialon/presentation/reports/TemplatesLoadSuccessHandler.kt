/*
 * Completes the presenter's template load by storing the mapped templates and asking the presenter
 * to select a template and item. It then hides progress unless restoring, matching getServerTime,
 * which shows progress only when not restoring.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.presentation.mapper.toPresentation

internal class TemplatesLoadSuccessHandler(
        private val presenter: ReportsPresenter,
        private val unitId: Long?,
        private val groupId: Long?,
        private val isRestored: Boolean)
    : (List<Template>) -> Unit {
    override fun invoke(templates: List<Template>) {
        presenter.reportTemplates = templates.toPresentation()
        presenter.selectRelevantTemplateAndItem(unitId, groupId, isRestored)
        if (!isRestored) {
            presenter.view?.let { view -> view.hideProgress() }
        }
    }
}
