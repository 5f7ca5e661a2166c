/*
 * Loads message parameters for a list of unit ids through GetParametersMessages and reports back
 * to the view: onFailure on failure, or onMessagesLoaded with the result converted to a list on
 * success.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.interactor.GetParametersMessages
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import javax.inject.Inject

class TriggerTypeParamInMessagePresenter @Inject constructor(
        private val loadParametersMessages: GetParametersMessages)
    : MvpBasePresenter<TriggerTypeParamInMessageContract.ContractView>(),
        TriggerTypeParamInMessageContract.Presenter {


    override fun loadMessages(unitIds: List<Long>) {
        // Both branches run only while a view is attached, so a result that arrives after detach
        // is dropped.
        loadParametersMessages.params(unitIds).execute { result ->
            result.either(
                    { failure ->
                        ifViewAttached { view ->
                            view.onFailure()
                        }
                    },
                    { param ->
                        ifViewAttached { view ->
                            view.onMessagesLoaded(param.toList())
                        }
                    })
        }
    }
}
