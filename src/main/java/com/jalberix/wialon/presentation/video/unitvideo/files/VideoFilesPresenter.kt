package com.jalberix.wialon.presentation.video.unitvideo.files

import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.video.GetVideoFiles
import com.jalberix.wialon.domain.interactor.video.VideoFile
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.main.units.history.Calendar
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.model.VideoFilesItem
import com.jalberix.wialon.presentation.model.VideoFilesModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone
import javax.inject.Inject

/**
 * Video files of one unit: fills the day strip from the server time and loads the files of the
 * chosen period (today, the last week, the last month or one earlier day).
 */
class VideoFilesPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val navigator: AppNavigator,
    private val getVideoFiles: GetVideoFiles,
    private val getServerTimeWithZone: GetServerTimeWithZone
) : BaseMvpPresenter<VideoFilesContract.ContractView>(subscriber), VideoFilesContract.Presenter {

    /**
     * Builds the strip (today, week, month, then the earlier days) and loads today's files.
     */
    override fun onNewViewStateInstance(unitModel: UnitModel?) {
        unitModel ?: return
        getServerTimeWithZone.execute {
            it.either({ }) { serverTime ->
                val dates = calendarDates(serverTime)
                ifViewAttached { view -> view.fillCalendar(dates) }
                showVideoFilesList(unitModel, dates.first())
            }
        }
    }

    override fun showVideoFilesList(unitModel: UnitModel, calendar: Calendar) {
        val (from, to) = interval(calendar)
        getVideoFiles.params(unitModel.id, from, to).execute {
            it.either({ }) { files ->
                val items = toItems(files, calendar.date.timeZone)
                ifViewAttached { view -> view.updateList(items) }
            }
        }
    }

    /**
     * Files of one event (same time, type and name) recorded by several cameras become one item,
     * newest first.
     */
    private fun toItems(files: List<VideoFile>, timeZone: SimpleTimeZone): List<VideoFilesItem> =
        files.groupBy { Triple(it.eventTime, it.type, it.name) }
            .map { (key, group) ->
                val models = group.sortedBy { it.channel }
                    .map { VideoFilesModel(it.url, it.eventTime, it.type, it.channel, it.duration, it.name) }
                VideoFilesItem(models.toMutableList(), key.third, key.first, key.second, timeZone)
            }
            .sortedByDescending { it.eventTime }

    override fun navigateToVideoFilesPreview(unitModel: UnitModel, item: VideoFilesItem) {
        val format = SimpleDateFormat(TITLE_FORMAT, Locale.getDefault())
        item.timeZone?.let { format.timeZone = it }
        navigator.showVideoFilesPreview(unitModel, format.format(Date(item.eventTime * 1000L)), item.videoModels)
    }

    private fun calendarDates(serverTime: ServerTime): List<Calendar> {
        val now = com.jalberix.wialon.data.utils.ServerTime(serverTime.time, serverTime.timeZone)
        val shortcuts = listOf(TODAY, WEEK, MONTH).map { Calendar(it, now) }
        val days = (1..DAYS_BACK).map { i ->
            Calendar(-i, com.jalberix.wialon.data.utils.ServerTime(serverTime.time - i * DAY_SECONDS, serverTime.timeZone))
        }
        return shortcuts + days
    }

    /**
     * The period of a strip cell in seconds; a past day runs from its midnight (server time zone)
     * to the next one.
     */
    private fun interval(calendar: Calendar): Pair<Long, Long> {
        val time = calendar.date.time
        val dayStart = time - Math.floorMod(time + calendar.date.timeZone.getOffset(time * 1000L) / 1000, DAY_SECONDS)
        return when (calendar.offsetFromNow) {
            TODAY -> dayStart to time
            WEEK -> time - 7 * DAY_SECONDS to time
            MONTH -> time - 30 * DAY_SECONDS to time
            else -> dayStart to dayStart + DAY_SECONDS
        }
    }

    companion object {
        private const val TODAY = 0
        private const val WEEK = 1
        private const val MONTH = 2
        private const val DAYS_BACK = 30
        private const val DAY_SECONDS = 86400L
        private const val TITLE_FORMAT = "MMM dd, yyyy HH:mm:ss"
    }
}
