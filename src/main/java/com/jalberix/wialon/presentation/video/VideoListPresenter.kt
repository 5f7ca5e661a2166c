/*
 * Loads the video units for the list screen and reports the result to the view only while a view
 * is attached. A load shows the progress bar when asked, runs SearchVideoUnits, and always hides
 * the bar whether the call fails or succeeds. onAttach sets up automatic reloads when the session
 * or the connection comes back.
 */
package com.jalberix.wialon.presentation.video

import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.video.SearchVideoUnits
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel

import javax.inject.Inject

class VideoListPresenter @Inject constructor(
    private val searchVideoUnits: SearchVideoUnits,
    subscriber: EventSubscriber,
    private val appNavigator: AppNavigator,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : BaseMvpPresenter<VideoListContract.ContractView>(subscriber), VideoListContract.Presenter {

    override fun postAnalyticsEvent(eventName: String) =
        super.postAnalyticsEvent(eventName)

    override fun trackScreen() {
        // Sends the screen path and ignores the result.
        analyticsTrackScreen.params("path_video")
            .execute { }
    }

    override fun onAttach() {
        // Both a restored session and a CONNECTIVITY_RESTORED event trigger a full reload with the
        // progress bar.
        onSessionRestored = {
            loadUnits(true)
        }

        subscribe(Event.CONNECTIVITY_RESTORED) {
            loadUnits(true)
        }
    }

    override fun loadUnits(showProgress: Boolean) {
        if (showProgress) {
            ifViewAttached { it.showProgressBar(true) }
        }
        searchVideoUnits.execute {
            // A failure only hides the progress bar and leaves the current rows unchanged. A
            // success maps the units to presentation models before passing them to the view.
            it.either({
                ifViewAttached { it.showProgressBar(false) }
            }, { units ->
                ifViewAttached {
                    it.onUnitsLoaded(units.toPresentation())
                    it.showProgressBar(false)
                }
            })
        }
    }

    override fun goToUnitVideo(unit: UnitModel) {
        // Passes the unit's id and name together with the whole model, and false for the flag.
        appNavigator.showUnitVideoScreen(unit.id, unit.name, false, unit)
    }

}
