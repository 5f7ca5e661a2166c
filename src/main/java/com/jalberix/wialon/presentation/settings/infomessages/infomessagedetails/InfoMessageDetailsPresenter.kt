/*
 * Fetches the server time when the details view attaches, passes it to the view, then asks the
 * view to draw the message.
 */
package com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails

import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import javax.inject.Inject

class InfoMessageDetailsPresenter @Inject constructor(
        private var getServerTimeWithZone: GetServerTimeWithZone
) : MvpBasePresenter<InfoMessageDetailsContract.ContractView>(),
        InfoMessageDetailsContract.Presenter {
    override fun onAttach() {
        // On failure the empty branch runs, so the message is never shown. On success,
        // setServerTime must come before showMessage, which reads that time.
        getServerTimeWithZone.execute { either ->
            either.either({ }) { serverTime ->
                ifViewAttached { view ->
                    view.setServerTime(serverTime)
                    view.showMessage()
                }
            }
        }
    }

    override fun detachView() {
        super.detachView()
    }

    override fun attachView(view: InfoMessageDetailsContract.ContractView) {
        super.attachView(view)
    }
}
