/*
 * Drives the report form. Selections live in private fields, are mirrored into the ReportsState
 * view state and are reapplied through onRestored after recreation. The presenter answers through
 * the ContractView callbacks, child pickers answer through the listener interfaces, and execute
 * sends the final request. The server time must arrive first: it sets the default interval and the
 * time zone of labels and pickers, and execute requires it.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.root.RootController
import com.jalberix.wialon.presentation.support.dpToPx
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Reports tab: the user picks a template, an item (unit, group, geofence or geofence group), an
 * interval and a page orientation, then runs the report. [param] may name a unit and a group to
 * select, as a list of their ids.
 */
class ReportsController : BaseViewStateController<ReportsContract.ContractView, ReportsContract.Presenter, ReportsState>,
    ReportsContract.ContractView,
    RootController.RootChild,
    TemplatesController.TemplatesListener,
    ItemsController.ItemsListener,
    DateTimePickerDialog.OnDateTimeChanged,
    OrientationDialogController.TypeListener {

    /**
     * The param ids are kept in args, where unitId and groupId read them later.
     */
    constructor(param: Any?) : super() {
        putParam(param)
    }

    constructor(args: Bundle) : super(args)

    /**
     * The current choices; each change is mirrored into the view state so that a restore can bring
     * it back.
     */
    private var currentTemplate: TemplateModel? = null
    private var currentItem: ItemModel? = null
    /**
     * Interval ends in milliseconds. They stay null until setServerTime fills in defaults, the
     * user picks a time, or a non-zero value is restored.
     */
    private var intervalFrom: Long? = null
    private var intervalTo: Long? = null
    /**
     * Latest server time. Besides its use in execute, it sets the time zone of labels and pickers
     * and the latest time the end picker allows.
     */
    private var serverTime: ServerTime? = null
    private var orientation = OrientationDialogController.Companion.Orientation.LANDSCAPE

    /**
     * These views exist only after onCreateView, so methods the presenter may call earlier check
     * isInitialized first.
     */
    private lateinit var templateButton: Button
    private lateinit var itemButton: Button
    private lateinit var fromButton: Button
    private lateinit var toButton: Button
    private lateinit var orientationButton: Button
    private lateinit var executeButton: Button
    private lateinit var progress: ProgressBar

    override fun createPresenter(): ReportsContract.Presenter = component.reportsPresenter

    override fun createViewState() = ReportsState()

    /**
     * A fresh state has no selections, so the server time is requested with the param ids, if
     * there are any.
     */
    override fun onNewViewStateInstance() {
        presenter.getServerTime(unitId(), groupId())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context
        val padding = dpToPx(16f)
        fun button(onClick: () -> Unit) = Button(context).apply { setOnClickListener { onClick() } }
        fun label(text: Int) = TextView(context).apply { setText(text) }

        // Each picker gets both current choices: the template picker also gets the item, and the
        // item picker also gets the template.
        templateButton = button { showFullScreen(TemplatesController(currentTemplate, currentItem, this)) }
        itemButton = button { showFullScreen(ItemsController(currentItem, currentTemplate, this)) }
        fromButton = button { pickTime(true) }
        toButton = button { pickTime(false) }
        orientationButton = button { showFullScreen(OrientationDialogController(orientation, this)) }
        executeButton = button(::execute).apply { setText(R.string.execute_report) }
        progress = ProgressBar(context).apply { visibility = View.GONE }
        // Fills the buttons from fields that may already have been set before the view was
        // created.
        updateLabels()

        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(label(R.string.report_template))
            addView(templateButton)
            addView(label(R.string.reports_object))
            addView(itemButton)
            addView(label(R.string.start_of_interval))
            addView(fromButton)
            addView(label(R.string.end_of_interval))
            addView(toButton)
            addView(label(R.string.page_orientation))
            addView(orientationButton)
            addView(executeButton)
            addView(progress)
        }
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
    }

    /**
     * Selects the unit or group the tab was opened for. The root also calls this on a tab it has
     * just restored, before the view and presenter exist; then [onRestored] selects them.
     */
    override fun applyParam(param: Any?) {
        putParam(param)
        // When the controller is not attached, the ids wait in args for the next server time
        // request.
        if (isAttached) presenter.getServerTime(unitId(), groupId())
    }

    override fun setServerTime(time: ServerTime) {
        serverTime = time
        getViewState()?.setServerTimes(time)
        // Defaults are set only when an end is missing, and then both ends are replaced. A server
        // time of 14:35 gives 00:00 to 14:35 of that day in the server time zone.
        if (intervalFrom == null || intervalTo == null) {
            val now = time.timeInMs
            setFromTime(startOfDay(now), false)
            setToTime(now, true)
        }
    }

    override fun loading() {
        // The loading state is recorded even when the views are not built yet.
        getViewState()?.setStateLoading()
        showProgress()
    }

    override fun showProgress() {
        if (!::progress.isInitialized) return
        progress.visibility = View.VISIBLE
        executeButton.isEnabled = false
    }

    override fun hideProgress() {
        // The view state is reset before the guard, so it is cleared even when there are no views.
        getViewState()?.setStateNothing()
        if (!::progress.isInitialized) return
        progress.visibility = View.GONE
        executeButton.isEnabled = true
    }

    override fun selectItem(item: ItemModel) {
        currentItem = item
        getViewState()?.setItem(item)
        // Selecting an item also ends any progress shown.
        hideProgress()
        updateLabels()
    }

    override fun selectTemplate(template: TemplateModel) {
        currentTemplate = template
        getViewState()?.setTemplate(template)
        updateLabels()
    }

    override fun setFromTime(time: Long, isUseTime: Boolean) {
        intervalFrom = time
        getViewState()?.setIntervalFrom(time)
        updateLabels()
    }

    override fun setToTime(time: Long, isUseTime: Boolean) {
        intervalTo = time
        getViewState()?.setIntervalTo(time)
        updateLabels()
    }

    override fun showNoItem(itemType: ItemType) {
        currentItem = null
        getViewState()?.setItem(null)
        hideProgress()
        updateLabels()
    }

    /**
     * Clears the template and item but keeps the interval and orientation.
     */
    override fun resetButtons() {
        currentTemplate = null
        currentItem = null
        getViewState()?.setTemplate(null)
        getViewState()?.setItem(null)
        hideProgress()
        updateLabels()
    }

    override fun showReport(filePath: String) {
        hideProgress()
        presenter.showReport(filePath)
    }

    override fun onRestored(
        currentTemplate: TemplateModel?, currentItem: ItemModel?, intervalFrom: Long?, intervalTo: Long?,
        serverTime: ServerTime?, isLoading: Boolean, orientation: OrientationDialogController.Companion.Orientation?
    ) {
        this.currentTemplate = currentTemplate
        this.currentItem = currentItem
        // A restored interval of 0 was never set.
        this.intervalFrom = intervalFrom?.takeIf { it != 0L }
        this.intervalTo = intervalTo?.takeIf { it != 0L }
        this.serverTime = serverTime
        orientation?.let { this.orientation = it }
        // Progress is restored from the saved loading flag.
        if (isLoading) showProgress() else hideProgress()
        updateLabels()
        // The automatic selection runs unless a selection was restored (or a param asks for one).
        presenter.getServerTime(unitId(), groupId(), currentTemplate != null && unitId() == null && groupId() == null)
    }

    override fun showAccessDeniedFailure() {
        hideProgress()
        resources?.let { showErrorAlert(it.getString(R.string.access_denied)) }
    }

    override fun showNoData() {
        hideProgress()
        resources?.let { showErrorAlert(it.getString(R.string.no_data)) }
    }

    override fun showInvalidReport(actionType: SaveEditedReportActionType) {
        hideProgress()
        resources?.let { showErrorAlert(it.getString(R.string.report_invalid_settings)) }
    }

    override fun showNoInternetConnection() {
        hideProgress()
        resources?.let { showErrorAlert(it.getString(R.string.alert_no_connection)) }
    }

    /**
     * Order matters: the template is shown and stored in the presenter before the presenter
     * reselects an item for it, starting from the current item.
     */
    override fun templateChanged(currentTemplate: TemplateModel) {
        selectTemplate(currentTemplate)
        presenter.setSelectedTemplate(currentTemplate)
        presenter.reselectItem(currentTemplate, currentItem)
    }

    override fun itemChanged(currentItem: ItemModel) {
        selectItem(currentItem)
    }

    override fun dateTimeChanged(isFrom: Boolean, dateTime: Long) {
        if (isFrom) setFromTime(dateTime, true) else setToTime(dateTime, true)
    }

    override fun typeChanged(currentType: OrientationDialogController.Companion.Orientation) {
        orientation = currentType
        getViewState()?.currentOrientation = currentType
        updateLabels()
    }

    private fun pickTime(isFrom: Boolean) {
        // No picker opens until that end has a value.
        val time = (if (isFrom) intervalFrom else intervalTo) ?: return
        val calendar = Calendar.getInstance(timeZone()).apply { timeInMillis = time }
        // The start may not pass the end; the end must lie between the start and the server's
        // current time.
        val minTime = if (isFrom) null else intervalFrom
        val maxTime = if (isFrom) intervalTo else serverTime?.timeInMs
        showFullScreen(DateTimePickerDialog(calendar, isFrom, minTime, maxTime, this))
    }

    /**
     * Runs the report over the chosen interval, sent in seconds.
     */
    private fun execute() {
        val template = currentTemplate
        val item = currentItem
        // A missing template or item shows the invalid settings alert, while a missing server time
        // or interval end returns silently.
        if (template == null || item == null) return showInvalidReport(SaveEditedReportActionType.EXECUTE)
        val time = serverTime ?: return
        val from = intervalFrom ?: return
        val to = intervalTo ?: return
        // Progress is shown only together with the request, inside the ifNetworkAvailable block.
        ifNetworkAvailable {
            loading()
            // Millisecond ends are divided down to whole seconds, so 90500 becomes 90. The
            // geofence resource id and the name come from the item, and the orientation is sent as
            // its value.
            presenter.executeReport(
                item.id, item.geoFenceResourceId, item.name, template, from / 1000, to / 1000, time,
                pageOrientation = orientation.value
            )
        }
    }

    private fun updateLabels() {
        if (!::templateButton.isInitialized) return
        // Without resources, the label for an unselected choice is empty text.
        val notSelected = resources?.getString(R.string.not_selected) ?: ""
        // Times are formatted in the server time zone as month abbreviation, day, year and 24-hour
        // time.
        val format = SimpleDateFormat(DATE_TIME_FORMAT, Locale.getDefault()).apply { timeZone = timeZone() }
        templateButton.text = currentTemplate?.name ?: notSelected
        itemButton.text = currentItem?.name ?: notSelected
        fromButton.text = intervalFrom?.let { format.format(it) } ?: ""
        toButton.text = intervalTo?.let { format.format(it) } ?: ""
        // LANDSCAPE is shown as "landscape".
        orientationButton.text = orientation.name.lowercase(Locale.getDefault())
    }

    /**
     * Before the server time arrives, the device's time zone is used.
     */
    private fun timeZone(): TimeZone = serverTime?.timeZone ?: TimeZone.getDefault()

    /**
     * Truncates to midnight in that zone, so 14:35 of a day gives 00:00 of the same day.
     */
    private fun startOfDay(time: Long): Long = Calendar.getInstance(timeZone()).apply {
        timeInMillis = time
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    /**
     * Stores the unit and group ids of [param], a list of unit id and group id, in args.
     */
    private fun putParam(param: Any?) {
        // Anything other than a list, and any element that is not a Long, is ignored. listOf(7L)
        // stores only the unit id.
        val ids = param as? List<*>
        // Old ids are removed first, so a param without a group also clears a group left by an
        // earlier param.
        args.remove(KEY_UNIT_ID)
        args.remove(KEY_GROUP_ID)
        (ids?.getOrNull(0) as? Long)?.let { args.putLong(KEY_UNIT_ID, it) }
        (ids?.getOrNull(1) as? Long)?.let { args.putLong(KEY_GROUP_ID, it) }
    }

    /**
     * containsKey tells a missing id apart from an id of 0, since getLong returns 0 for a missing
     * key.
     */
    private fun unitId(): Long? = if (args.containsKey(KEY_UNIT_ID)) args.getLong(KEY_UNIT_ID) else null

    private fun groupId(): Long? = if (args.containsKey(KEY_GROUP_ID)) args.getLong(KEY_GROUP_ID) else null

    companion object {
        private const val KEY_UNIT_ID = "unitId"
        private const val KEY_GROUP_ID = "groupId"
        private const val DATE_TIME_FORMAT = "MMM dd, yyyy HH:mm"
    }
}
