/*
 * Drives the playback screen: it forwards picker, camera and fullscreen requests to the navigator,
 * fetches server time, and runs each playback request in two stages. loadPlayback converts the
 * millisecond interval to seconds and sends the request. On success it starts a 60-second timeout
 * and subscribes to VIDEO_TIMELINE_UPDATED. The first update cancels the timer, reads the unit's
 * timeline, checks it against the interval, clips it, adds the server time zone and hands it to
 * the view. The timer, the subscription and abortRequest share this pending-request state, so
 * whichever ends it cancels the timer, drops the subscription, or both.
 */
package com.jalberix.wialon.presentation.video.unitvideo.playback

import android.os.CountDownTimer
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.TimelineSegmentDomain
import com.jalberix.wialon.domain.entities.VideoTimelineDomain
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.LoadPlayback
import com.jalberix.wialon.domain.repository.SessionRepository
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.video.settings.VideoSettingsPresentation
import java.util.Calendar
import javax.inject.Inject

class PlaybackPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val navigator: AppNavigator,
    private val serverTime: GetServerTimeWithZone,
    private val loadPlayback: LoadPlayback,
    private val getUnitWithState: GetVideoUnitForMap,
    private val sessionRepository: SessionRepository,
    private val analyticsPostEvent: AnalyticsPostEvent
) :
    BaseMvpPresenter<PlaybackContract.ContractView>(subscriber),
    PlaybackContract.Presenter {

    // Fails the playback request if no timeline update arrives within a minute
    private val timeoutTimer = object : CountDownTimer(60000, 1000) {
        // Runs only if 60 s pass without cancel(). It reports the error and drops the subscription
        // so a late timeline update is not delivered, but both steps happen only while a view is
        // attached.
        override fun onFinish() {
            ifViewAttached {
                it.playBackError()
                unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
            }
        }

        override fun onTick(millisUntilFinished: Long) { }
    }

    override fun getServerTime() {
        // The failure branch is empty, so on error the view keeps whatever server time it already
        // shows.
        serverTime.execute {
            it.either({ }) {
                ifViewAttached { view -> view.setServerTime(it) }
            }
        }
    }

    override fun showFullscreen(
        videoTimelineDomain: VideoTimelineDomain,
        unitId: Long,
        channelId: Int,
        cameraName: String
    ) {
        navigator.showPlaybackFullScreen(videoTimelineDomain, unitId, channelId, cameraName)
    }

    override fun showCameraSelectorDialog(
        videoSettings: VideoSettingsPresentation,
        selectedId: Int,
        playbackController: PlaybackController
    ) {
        navigator.selectCameraForPlayback(videoSettings, selectedId, playbackController)
    }

    override fun showDatePicker(dateAndTime: Calendar, maxTime: Long?, playbackController: PlaybackController) {
        navigator.selectDayForPlayback(dateAndTime, maxTime, playbackController)
    }

    override fun showTimePicker(
        dateAndTime: Calendar,
        from: Boolean,
        minTime: Long?,
        maxTime: Long?,
        playbackController: PlaybackController
    ) {
        navigator.selectIntervalForPlayback(dateAndTime, from, minTime, maxTime, playbackController)
    }

    /**
     * Cancels the timeout first so it cannot report an error after the abort. Then it removes the
     * timeline subscription and restores the loader and execute button to their idle state.
     */
    override fun abortRequest() {
        timeoutTimer.cancel()
        unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
        ifViewAttached {
            it.showLoader(false)
            it.enableExecuteButton(true)
        }
    }

    override fun loadPlayback(
        unit: UnitModel,
        intervalFromInMs: Long,
        intervalToInMs: Long,
        selectedId: Int
    ) {
        // Integer division truncates, so 1_500_999 ms becomes 1500 s. The same second values are
        // used for the request, the coverage check and the clipping.
        val intervalFromInSeconds = intervalFromInMs / 1000
        val intervalToInSeconds = intervalToInMs / 1000
        loadPlayback.params(unit.id, intervalFromInSeconds, intervalToInSeconds, selectedId).execute {
            it.either(
                fnL = {
                    ifViewAttached { view ->
                        view.playBackError()
                    }
                    analyticsPostEvent.params(
                        AnalyticsEvent(
                            "video_playback",
                            "is_video_playback_resolved",
                            "false"
                        )
                    )
                },
                fnR = {
                    ifViewAttached {
                        // The timeout is armed only after the request itself succeeded, so the 60
                        // s window counts from then until the first timeline update.
                        timeoutTimer.start()
                        // The handler uses `it`, the view captured when subscribing, not the view
                        // attached when the event fires.
                        subscribe(Event.VIDEO_TIMELINE_UPDATED) {
                            timeoutTimer.cancel()
                            // The timeline comes from the unit state held by getUnitWithState, not
                            // from the event itself.
                            val videoTimeline = getUnitWithState.getVideoUnitForMap()?.videoTimeline
                            // The timeline must cover the whole requested interval. For example,
                            // with a timeline of 1000..5000 s, a request for 900..2000 is rejected
                            // because 900 < 1000.
                            if (videoTimeline == null || videoTimeline.timelineSegments.isEmpty()
                                || (intervalFromInSeconds < videoTimeline.startTime)
                                || (intervalToInSeconds > videoTimeline.endTime)
                            ) {
                                it.playBackError()
                                analyticsPostEvent.params(
                                    AnalyticsEvent(
                                        "video_playback",
                                        "is_video_playback_resolved",
                                        "false"
                                    )
                                )
                                unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
                                return@subscribe
                            }
                            val extraCutTimeline =
                                cutExtraVideoPlayback(videoTimeline, intervalFromInSeconds, intervalToInSeconds)
                            // Coverage alone is not enough, because the segments may all lie
                            // outside the interval, which leaves nothing to play.
                            if (extraCutTimeline.timelineSegments.isEmpty()) {
                                it.playBackError()
                                analyticsPostEvent.params(
                                    AnalyticsEvent(
                                        "video_playback",
                                        "is_video_playback_resolved",
                                        "false"
                                    )
                                )
                                unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
                                return@subscribe
                            }
                            // The time zone is null when the session holds no server time.
                            extraCutTimeline.timeZone = sessionRepository.getServerTimeWithZone()?.timeZone
                            it.playBackOk(extraCutTimeline)
                            analyticsPostEvent.params(
                                AnalyticsEvent(
                                    "video_playback",
                                    "is_video_playback_resolved",
                                    "true"
                                )
                            )
                            // Unsubscribing after the first handled update makes the handler
                            // one-shot, so later timeline updates do not re-run it.
                            unSubscribe(Event.VIDEO_TIMELINE_UPDATED)
                        }
                    }
                }
            )
        }
    }

    // Keeps only the segments overlapping the interval, clipped to its bounds
    private fun cutExtraVideoPlayback(
        videoTimeline: VideoTimelineDomain,
        intervalFromInSeconds: Long,
        intervalToInSeconds: Long
    ): VideoTimelineDomain {
        // The overlap test is strict, so a segment [50,150] with from = 150 is dropped. For
        // example, segments [100,200], [250,400] and [500,600] with interval 150..520 become
        // [150,200], [250,400] and [500,520].
        val updatedTimelineSegments = ArrayList<TimelineSegmentDomain>()
        videoTimeline.timelineSegments.forEach {
            if (it.endTime > intervalFromInSeconds && it.startTime < intervalToInSeconds) {
                val updatedStartTime = if (it.startTime <= intervalFromInSeconds) intervalFromInSeconds
                else it.startTime
                val updatedEndTime = if (it.endTime >= intervalToInSeconds) intervalToInSeconds
                else it.endTime
                updatedTimelineSegments.add(
                    TimelineSegmentDomain(
                        updatedStartTime,
                        updatedEndTime
                    )
                )
            }
        }
        // The result's start and end are the requested interval, not the original timeline bounds,
        // and updateTime is carried over unchanged.
        return VideoTimelineDomain(
            videoTimeline.updateTime,
            intervalFromInSeconds,
            intervalToInSeconds,
            updatedTimelineSegments
        )
    }
}
