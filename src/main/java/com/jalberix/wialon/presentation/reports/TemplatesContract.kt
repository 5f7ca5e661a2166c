/*
 * Mosby MVP contract for template loading: the presenter's loadTemplates may take a preselected
 * template, and the view gets the list, an empty-state toggle or a failure.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

class TemplatesContract {
    interface ContractView : MvpView {
        fun onTemplatesLoaded(templates: List<TemplateModel>?)
        fun showNoTemplates()
        fun hideNoTemplates()
        fun failure()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadTemplates(selectedTemplate: TemplateModel? = null)
    }
}
