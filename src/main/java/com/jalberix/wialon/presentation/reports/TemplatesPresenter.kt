/*
 * Loads report templates through GetTemplates and passes the outcome to the attached view. It
 * loads again whenever a REPORT_TEMPLATES_UPDATE event arrives while a view is attached. A failure
 * calls failure(); an empty list calls showNoTemplates. Any other result is mapped with
 * toPresentation and passed to onTemplatesLoaded.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.reports.GetTemplates
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.reports.TemplatesContract.ContractView
import com.jalberix.wialon.presentation.reports.TemplatesContract.Presenter
import javax.inject.Inject

class TemplatesPresenter @Inject constructor(
        private val getTemplates: GetTemplates,
        private val subscriber: EventSubscriber
) : BaseMvpPresenter<ContractView>(subscriber), Presenter {

    override fun loadTemplates(selectedTemplate: TemplateModel?) {
        getTemplates.execute {
            // The first lambda handles the failure side and the second the template list;
            // ifViewAttached drops a result when no view is attached.
            it.either({
                ifViewAttached { view -> view.failure() }
            }, { templates ->
                ifViewAttached { view ->
                    if (templates.isEmpty()) {
                        view.showNoTemplates()
                    } else {
                        view.onTemplatesLoaded(templates.toPresentation())
                    }
                }
            })
        }
    }

    override fun attachView(view: ContractView) {
        super.attachView(view)
        // The subscription is made on each attach, after the base class has attached the view.
        subscribe(Event.REPORT_TEMPLATES_UPDATE) {
            loadTemplates()
        }
    }

}
