/*
 * Shows a unit's event history as a horizontal day calendar above a vertical list of events, and
 * loads further days when the user pulls past either end of the list. The presenter calls back
 * into fillCalendar, updateEvents, eventsLoaded and updateFail. The list's scroll listeners keep
 * the calendar selection in step through offsetFromNow and headerPos. The loadingNew and
 * loadingOld flags stop a second edge load from starting while one is pending, and firstLoaded and
 * lastLoaded hold the day offsets already fetched at the top and bottom. isScreenLock blocks taps
 * while a load or map request is pending, and selected events go to the target controller through
 * HistoryListener.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.main.units.UnitChangeable
import com.jalberix.wialon.presentation.map.base.entities.EventType
import com.jalberix.wialon.presentation.support.OnChildItemClickListener
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.ItemLayoutManager
import com.jalberix.wialon.presentation.support.views.PushToUpdateRecyclerView

/**
 * T ties the target controller to a Controller that also implements HistoryListener; the first
 * constructor stores it as targetController, and openMap and showSpeedingOnMap later cast it back
 * to HistoryListener.
 */
class UnitHistoryController<T> : BaseViewStateController<UnitHistoryContract.ContractView,
        UnitHistoryContract.Presenter, UnitHistoryViewState>, UnitChangeable, UnitHistoryContract.ContractView
        where T : Controller, T : UnitHistoryController.HistoryListener {

    private var calendarAdapter: CalendarEventAdapter? = null

    private lateinit var eventsListAdapter: EventsListAdapter
    // Set when a load past the bottom or top edge is requested, and cleared in eventsLoaded or
    // updateFail; while either flag is set, onEndScroll requests nothing more.
    private var loadingNew: Boolean = false
    private var loadingOld: Boolean = false
    // Set by item taps so the next global layout pass re-centres the selected row once; the layout
    // listener then clears it.
    var needToScroll = false
    private var dates: List<Calendar> = emptyList()
    // Backing list shared with eventsListAdapter through setData; the scroll listener reads it by
    // adapter position, so it must match what the adapter shows.
    var events = mutableListOf<UnitEvent>()
    // The setter copies the value into the calendar adapter so day taps are blocked as well;
    // before onCreateView the adapter is null and only the field changes.
    var isScreenLock: Boolean = false
        set(value) {
            field = value
            calendarAdapter?.lockScreen = value
        }
    // Day offsets of the newest and oldest loaded day; older days are more negative. For example,
    // after tapping day -3 both are -3, a pull at the top loads -4, and a pull at the bottom loads
    // -2.
    private var lastLoaded = 0
    private var firstLoaded = 0
    private var offsetFromNow = 0
    private var unitId = 0L
    private var unitName: String? = ""
    var lastSelectedParentPosition: Int? = null
    var lastSelectedChildPosition: Int? = null
    private var calendar: RecyclerView? = null
    // Position of the header row found above the first visible row on the last scroll; a change
    // means a different day has reached the top.
    var headerPos = 0


    // The id and name go into args as well as the fields so the Bundle constructor can rebuild
    // this controller with the same unit.
    constructor(unitId: Long, unitName: String?, listener: T) : super() {
        this.unitId = unitId
        this.unitName = unitName
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        targetController = listener
    }

    constructor(args: Bundle) : super(args) {
        this.unitId = args.getLong("UnitId")
        this.unitName = args.getString("UnitName")
    }

    override fun createPresenter(): UnitHistoryContract.Presenter {
        return component.unitHistoryPresenter()
    }

    override fun createViewState(): UnitHistoryViewState {
        return UnitHistoryViewState()
    }

    // A new view state and a restored one both show the top spinner and request the unit's
    // speeding mode and limit.
    override fun onNewViewStateInstance() {
        showProgress(top = true)
        presenter.getSpeedingModeAndLimit(unitId)
    }

    override fun onRestoreViewState(view: View, savedViewState: Bundle) {
        super.onRestoreViewState(view, savedViewState)
        showProgress(top = true)
        presenter.getSpeedingModeAndLimit(unitId)
    }

    // args are updated first so a controller rebuilt from its Bundle uses the new unit rather than
    // the old one.
    override fun changeUnit(unitId: Long, unitName: String) {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        this.unitId = unitId
        this.unitName = unitName
        showProgress(top = true)
        presenter.updateUnit(unitId)
        presenter.getSpeedingModeAndLimit(unitId)
    }

    override fun resetSelection() {
        eventsListAdapter.resetSelection()
    }

    override fun fillCalendar(dates: MutableList<Calendar>) {
        this.dates = dates
        calendarAdapter?.setData(dates)
        calendarAdapter?.selectDay(0)
    }

    // Only clears the lock, and only while attached to an activity and active; it never sets the
    // lock.
    override fun update(isActive: Boolean) {
        if (activity != null && isActive) {
            isScreenLock = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_unit_history)
        calendar = view.findViewById(R.id.calendar)
        initCalendar(calendar!!)
        initEventsRecyclerView(view.findViewById(R.id.eventsRecyclerView))
        // Set after initCalendar so the setter passes the value to the calendar adapter that was
        // just created.
        isScreenLock = false

        return view
    }

    // onEndScroll decremented firstLoaded before asking for an older day, so it is incremented
    // again here and the next pull retries that day; lastLoaded only moves on success, so it needs
    // no undo.
    override fun updateFail() {
        showProgress(false, false)
        if (loadingOld) {
            firstLoaded++
        }
        loadingNew = false
        loadingOld = false
        isScreenLock = false

        view?.let {
            it.findViewById<FrameLayout>(R.id.progressBar)?.gone()
        }
    }

    private fun initEventsRecyclerView(eventsRecyclerView: PushToUpdateRecyclerView) {
        eventsRecyclerView.layoutManager = LinearLayoutManager(eventsRecyclerView.context)
        eventsListAdapter = EventsListAdapter(eventsRecyclerView)
        eventsRecyclerView.adapter = eventsListAdapter
        // A pool size of 0 for these three view types means their holders are never taken from the
        // shared pool and are created again when needed.
        eventsRecyclerView.recycledViewPool.setMaxRecycledViews(EventType.PARKING.value, 0)
        eventsRecyclerView.recycledViewPool.setMaxRecycledViews(EventType.FUELING.value, 0)
        eventsRecyclerView.recycledViewPool.setMaxRecycledViews(EventType.THEFT.value, 0)
        eventsRecyclerView.addOnScrollListener(object: RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstPos = layoutManager.findFirstVisibleItemPosition()
                if (firstPos < 0) return
                // Walks back from the first visible row to the nearest row of any of the three
                // TOTAL types, or 0 if there is none. For example, with headers at 0 and 7 and
                // firstPos 9, the result is 7.
                val headerPos = (firstPos downTo 0).firstOrNull {
                    EventType.fromInt(events[it].type) == EventType.TOTAL ||
                            EventType.fromInt(events[it].type) == EventType.TOTAL_IGNITION ||
                            EventType.fromInt(events[it].type) == EventType.TOTAL_REGISTERED_EVENT
                } ?: 0
                // When the header changes, scrolling up (dy < 0) moves the selected day one back
                // and scrolling down moves it one forward; with no scroll delta, the change in
                // header position is added instead.
                if (this@UnitHistoryController.headerPos != headerPos){
                    if (dy < 0){
                        offsetFromNow--
                    } else if (dy > 0) {
                        offsetFromNow++
                    } else {
                        offsetFromNow += headerPos - this@UnitHistoryController.headerPos
                    }
                    calendarAdapter?.selectDay(offsetFromNow)
                    this@UnitHistoryController.headerPos = headerPos
                }
            }

        })
        eventsRecyclerView.setOnRvScrollListener(
            object : PushToUpdateRecyclerView.OnScrollListener() {
                // Becomes true after onGoUp and false after onGoDown; a top-edge load needs it
                // true and a bottom-edge load needs it false.
                var directionDown = false
                override fun onGoUp() {
                    directionDown = true
                }

                override fun onGoDown() {
                    directionDown = false
                }

                override fun onEndScroll(recyclerView: PushToUpdateRecyclerView) {
                    // At the top edge, firstLoaded is decremented and that older day is requested.
                    // At the bottom, day 0 is requested again when lastLoaded is 0, and
                    // eventsLoaded then replaces the trailing day; otherwise the next newer day,
                    // lastLoaded + 1, is requested.
                    if (!loadingOld && !loadingNew) {
                        if (!recyclerView.canScrollVertically(-1) && directionDown) {
                            showProgress(top = true)
                            firstLoaded--
                            presenter.loadEventsUnit(unitId, firstLoaded)
                            loadingOld = true
                        }
                        if (!recyclerView.canScrollVertically(1) && !directionDown) {
                            showProgress(bottom = true)
                            if (lastLoaded == 0) {
                                presenter.loadEventsUnit(unitId, lastLoaded)
                            } else {
                                presenter.loadEventsUnit(unitId, lastLoaded + 1)
                            }
                            loadingNew = true
                        }
                    }
                }

            })

        // Runs on every layout pass; needToScroll limits the re-centre to once per selection.
        eventsRecyclerView.viewTreeObserver.addOnGlobalLayoutListener {
            //прокрутка к item если lastSelectedParentPosition != null(item был выбран).
            if(lastSelectedParentPosition != null && needToScroll){
                if(lastSelectedChildPosition != null){
                    scrollChildItemToCenter(lastSelectedParentPosition!!, lastSelectedChildPosition, view?.findViewById<PushToUpdateRecyclerView>(R.id.eventsRecyclerView)!!)
                }else{
                    scrollParentItemToCenter(lastSelectedParentPosition!!, view?.findViewById<PushToUpdateRecyclerView>(R.id.eventsRecyclerView)!!)
                }
                needToScroll = false
            }
        }


        eventsListAdapter.itemClickListener = (object : OnItemClickListener<UnitEvent> {
            override fun onItemClick(item: UnitEvent, v: View, position: Int) {
                // Only rows whose start point has a latitude react, and only while unlocked; the
                // lock is taken before openMap, which releases it.
                if (events[position].from?.latitude != null && !isScreenLock) {
                    isScreenLock = true
                    lastSelectedParentPosition = position
                    lastSelectedChildPosition = null
                    needToScroll = true
                    if (events[position].run {
                            currentDay != null && distanceWithMetrics != null && from != null && from?.timeMs != null
                        }) {
                        openMap(events[position])
                    } else {
                        openMap(events[position])
                    }
                eventsListAdapter.onItemClicked(position)
                scrollParentItemToCenter(position, eventsRecyclerView)
                presenter.postAnalyticsEvent("path_unit_select_event")
                }
            }
        })

        // Records both positions so the layout listener can re-centre the child after the list is
        // rebuilt.
        eventsListAdapter.onChildItemClickListener = (object : OnChildItemClickListener<UnitEvent> {
            override fun onItemClick(parentItem: UnitEvent?, item: UnitEvent, v: View, position: Int, childPosition: Int) {
                if (!isScreenLock) {
                    isScreenLock = true
                    lastSelectedChildPosition = childPosition
                    lastSelectedParentPosition = position
                    needToScroll = true
                    showSpeedingOnMap(parentItem, item)
                    eventsListAdapter.onItemClicked(position, childPosition)
                    scrollChildItemToCenter(position, childPosition, eventsRecyclerView)
                }
            }
        })
    }

    //высчитываем позиции center для parent(простой евент) и child(вложеный евент показанный в адаптере на нижнем уровне)
    private fun scrollParentItemToCenter(parentPosition: Int, recyclerView: PushToUpdateRecyclerView){
        // Half the list height minus half a 48dp row, so a row whose top sits there is vertically
        // centred. For example, a 1000px list with 144px rows gives 500 - 72 = 428.
        val scrollTo = (recyclerView.height / 2) - (48f.dpToPx() / 2)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(parentPosition, scrollTo)
    }

    private fun scrollChildItemToCenter(parentPosition: Int, childPosition: Int? = null, recyclerView: PushToUpdateRecyclerView){
        // childPosition must be non-null. Child rows sit under their parent at 48dp each, so child
        // k starts (k + 1) rows below the parent's top; the negative offset raises the parent so
        // that child lands centred. For example, with 144px rows and child 2, 432 - 428 gives an
        // offset of -4.
        val position = (childPosition!! + 1) * 48f.dpToPx()
        val scrollTo = (recyclerView.height / 2) - (48f.dpToPx() / 2)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        layoutManager.scrollToPositionWithOffset(parentPosition, -(position - scrollTo))
    }

    override fun eventsLoaded(events: List<UnitEvent>) {
        // First batch into an empty list, such as after a calendar tap clears it: the rows are
        // inserted and the list scrolls to the top with a 30px offset.
        if (this.events.isEmpty()) {
            this.events.addAll(0, events)
            val layoutManager = view!!.findViewById<PushToUpdateRecyclerView>(R.id.eventsRecyclerView).layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(0, 30)
        } else if (loadingNew && lastLoaded == 0) {
            // When day 0 is loaded again at the bottom, everything from the last header to the end
            // is dropped before the fresh batch is appended. For example, with size 20 and the
            // last header at 12, takeLast(8) covers positions 12 to 19; with no header found, the
            // whole list is covered.
            var lastTotalPos = (this.events.size - 1 downTo 0).firstOrNull {
                EventType.fromInt(this.events[it].type) == EventType.TOTAL ||
                        EventType.fromInt(this.events[it].type) == EventType.TOTAL_IGNITION ||
                        EventType.fromInt(this.events[it].type) == EventType.TOTAL_REGISTERED_EVENT
            } ?: 0
            this.events.removeAll(this.events.takeLast(this.events.size - lastTotalPos))
            this.events.addAll(events)
        } else if (loadingOld) {
            // An older day was prepended, so the calendar moves one day back, and the list scrolls
            // to the last inserted row so the user stays near the rows they were viewing.
            --offsetFromNow
            calendarAdapter?.selectDay(offsetFromNow)
            this.events.addAll(0, events)
            val layoutManager = view!!.findViewById<PushToUpdateRecyclerView>(R.id.eventsRecyclerView).layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset(events.size - 1, 70f.dpToPx())
        } else {

            // A newer day was appended; the list scrolls to the row that was last before the
            // append.
            val lastSize = this.events.size
            this.events.addAll(events)
            val layoutManager = view!!.findViewById<PushToUpdateRecyclerView>(R.id.eventsRecyclerView).layoutManager as LinearLayoutManager
            layoutManager.scrollToPositionWithOffset((lastSize - 1), 70f.dpToPx())
        }
        // lastLoaded only advances while it is negative; at 0 it stays put, so the next bottom
        // pull reloads today.
        if (loadingNew && lastLoaded < 0) lastLoaded++
        if (events.isNotEmpty() && this.events[0] === events[0] && this.events[0].from?.timeMs != null && this.events[0].distanceWithMetrics != null) {
            var start: Point? = null
            var end: Point? = null
            for (e in events) {
                if (EventType.fromInt(e.type) == EventType.TRIP) {
                    if (start == null) start = e.from
                    end = e.to
                }
            }
            if (start != null) this.events[0].from = start
            if (end != null) this.events[0].to = end
        }
        // Every branch ends the same way: the adapter gets the list, both load flags are cleared,
        // the spinners are hidden and taps are unlocked.
        eventsListAdapter.setData(this.events)
        loadingOld = false
        loadingNew = false
        showProgress(false, false)
        isScreenLock = false
    }


    override fun openMap(event: UnitEvent) {
        // return@run leaves only this block, so the lock is still released and the progress frame
        // hidden after an error alert for a trip or total that has no track.
        run {
            if (event.type == EventType.TRIP.value || event.type == EventType.TOTAL.value) {
                if (event.track.isNullOrEmpty()) {
                    showErrorAlert(resources!!.getString(R.string.error_drawing_event))
                    return@run
                }
            }
            (targetController as? HistoryListener)?.showEventOnMap(event)
        }
        isScreenLock = false
        view?.let {
            it.findViewById<FrameLayout>(R.id.progressBar)?.gone()
        }
    }

    // Only SPEEDING events reach the listener, and the lock is released whatever the event type.
    override fun showSpeedingOnMap(trip: UnitEvent?, speeding: UnitEvent) {
        if (speeding.type == EventType.SPEEDING.value) {
            if (speeding.track.isNullOrEmpty()) {
                showErrorAlert(resources!!.getString(R.string.error_drawing_event))
            }
        }
        if (speeding.type == EventType.SPEEDING.value) {
            (targetController as HistoryListener).showSpeedingEventOnMap(speeding, trip)
        }
        isScreenLock = false
    }

    // Resets to today. An empty response becomes a single placeholder row of type -1, so events[0]
    // exists below and the adapter still gets a row.
    override fun updateEvents(events: List<UnitEvent>) {
        calendarAdapter?.selectDay(0)
        presenter.setSelectedOffset(0)
        this.events.clear()
        if (events.isEmpty()) this.events.add(UnitEvent(type = -1)) else this.events.addAll(events)
        // Same summary step as in eventsLoaded, except that here from and to are overwritten even
        // when no TRIP is found, leaving them null.
        if (this.events[0].from?.timeMs != null && this.events[0].distanceWithMetrics != null) {
            var start: Point? = null
            var end: Point? = null
            for (e in this.events) {
                if (EventType.fromInt(e.type) == EventType.TRIP) {
                    if (start == null) start = e.from
                    end = e.to
                }
            }
            this.events[0].from = start
            this.events[0].to = end
        }

        eventsListAdapter.setData(this.events)
        showProgress(false, false)
        loadingNew = false
        // All offsets return to 0, so the next bottom pull refreshes today and the next top pull
        // asks for day -1.
        offsetFromNow = 0
        firstLoaded = 0
        lastLoaded = 0
        calendar!!.visible()
        view!!.findViewById<View>(R.id.topDivider).visible()
        isScreenLock = false
    }


    private fun initCalendar(calendarRecycler: RecyclerView) {
        // A day tap sets all three offsets to that day and clears the list, so the reply takes the
        // empty-list branch of eventsLoaded; the lock holds until that reply or updateFail
        // arrives.
        val calendarListener = object : OnCalendarItemClickListener {
            override fun onItemClick(calendarDate: Calendar) {
                if (!isScreenLock) {
                    isScreenLock = true
                    presenter.loadEventsUnit(unitId, calendarDate.offsetFromNow)
                    offsetFromNow = calendarDate.offsetFromNow
                    lastLoaded = calendarDate.offsetFromNow
                    firstLoaded = calendarDate.offsetFromNow
                    events.clear()
                    eventsListAdapter.setData(events)
                    setVisible(true, view!!.findViewById<ProgressBar>(R.id.progressbarTop))
                    presenter.postAnalyticsEvent("path_unit_select_date")
                }
            }
        }
        calendarAdapter = CalendarEventAdapter(calendarRecycler, calendarListener)
        calendarRecycler.layoutManager = ItemLayoutManager(calendarRecycler.context)
        calendarRecycler.adapter = calendarAdapter
        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(calendarRecycler)
        calendarRecycler.onFlingListener = snapHelper
        // Item 0 gets right padding and the last item gets left padding equal to half the strip
        // width minus half an element and half a margin, so the snap helper can centre the end
        // items. For example, 1080 width, 120 element and 16 margin give 540 - 60 - 8 = 472.
        calendarRecycler.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val itemPosition = parent.getChildViewHolder(view).adapterPosition
                if (itemPosition == 0 || itemPosition == state.itemCount - 1) {
                    val elementWidth = resources!!.getDimension(R.dimen.calendar_element_width).toInt()
                    val margin = resources!!.getDimension(R.dimen.calendar_element_margin).toInt()
                    val padding = (calendarRecycler.width / 2) - elementWidth / 2 - margin / 2
                    if (itemPosition == 0) {
                        outRect.right = padding
                    } else {
                        outRect.left = padding
                    }
                }
            }
        })
    }

    // Each bar is shown only if its flag is true, so a call with the defaults hides both; showing
    // the bottom bar also scrolls the list to its last adapter item.
    private fun showProgress(top: Boolean = false, bottom: Boolean = false) {
        view?.let {
            it.findViewById<ProgressBar>(R.id.progressbarBottom)?.let { bar -> setVisible(bottom, bar) }
            it.findViewById<ProgressBar>(R.id.progressbarTop)?.let { bar -> setVisible(top, bar) }
            val recyclerView = it.findViewById<PushToUpdateRecyclerView>(R.id.eventsRecyclerView)
            if (bottom && recyclerView != null) recyclerView.scrollToPosition(eventsListAdapter.itemCount - 1)
        }
    }

    // Implemented by the target controller to show a chosen event on the map; the speeding variant
    // also passes the trip that contains the speeding event.
    interface HistoryListener {
        fun showEventOnMap(event: UnitEvent)
        fun showSpeedingEventOnMap(event: UnitEvent?, parentTrip: UnitEvent?)
    }
}
