/*
 * Carries out a unit rename through the UpdateUnitName use case and handles its either result. A
 * failure is only logged, and the view is left unchanged. On success it posts the unit_change_name
 * analytics event and then, if a view is still attached, tells it the name was updated.
 */
package com.jalberix.wialon.presentation.main.units.unitedit

import android.util.Log
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.item.UpdateUnitName
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class UnitEditPresenter @Inject constructor(
    private val updateUnitName: UpdateUnitName,
    private val analyticsPostEvent: AnalyticsPostEvent
) : MvpBasePresenter<UnitEditContract.ContractView>(), UnitEditContract.Presenter {

    override fun updateUnitName(itemId: Long, newUnitName: String) {
        updateUnitName.params(itemId, newUnitName).execute {
            it.either(
                {
                    Log.e(LOG_TAG, "Could not update unit name")
                },
                {
                    postAnalyticsEvent("unit_change_name")
                    // ifViewAttached skips the callback when the view has detached before the
                    // update finished.
                    ifViewAttached { view -> view.onUnitNameUpdated() }
                }
            )
        }
    }

    private fun postAnalyticsEvent(event: String) {
        // The result of the analytics post is ignored.
        this.analyticsPostEvent.params(AnalyticsEvent(event)).execute { }
    }

    companion object {
        private const val LOG_TAG = "UnitEditPresenter"
    }
}
