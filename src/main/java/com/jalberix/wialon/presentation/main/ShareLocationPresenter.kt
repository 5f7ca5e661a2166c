/*
 * Asks the CreateLocatorUrl interactor for a share link and reports it to the view, sending an
 * empty string on failure. In parallel it posts an analytics event that records whether sharing
 * started from a single unit or a group.
 */
package com.jalberix.wialon.presentation.main

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.CreateLocatorUrl
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class ShareLocationPresenter @Inject constructor(private val locatorUrlCreator: CreateLocatorUrl,
                                                 private val analyticsPostEvent: AnalyticsPostEvent
) : MvpBasePresenter<ShareLocationContract.ContractView>(), ShareLocationContract.Presenter {

    override fun createLocatorUrl(time: Long, ids: LongArray) {
        locatorUrlCreator.params(time, ids).execute { result ->
            result.either(fnL = { ifViewAttached { view -> view.onLocatorUrlCreated("") } },
                    fnR = { value -> ifViewAttached { view -> view.onLocatorUrlCreated(value) } }
            )
        }
        // This runs right after starting the request, without waiting for its result. One id gives
        // "unit_menu", while two or more give "group_menu"; an empty array posts nothing.
        if (ids.isNotEmpty()) {
            val menu = if (ids.size == 1) "unit_menu" else "group_menu"
            analyticsPostEvent.params(AnalyticsEvent(menu, "type", "SHARE_LOCATION")).execute { }
        }
    }
}
