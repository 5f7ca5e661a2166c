/*
 * Drives the reports screen by loading server time, then the units, groups, geofences and geofence
 * groups available for reports, then the report templates, and finally picking a template and item
 * for the view. The loaded lists are cached in nullable fields that stay null until the first
 * successful load. The selection methods read these caches, so they only find items after getAll
 * has filled them. The load chain runs getServerTime, then getAll, then the template load, whose
 * result goes to TemplatesLoadSuccessHandler; that handler stores the templates and calls
 * selectRelevantTemplateAndItem. Report execution and status checks go through the report
 * interactors, post analytics events, and raise REPORT_SHOWN on the event bus when a report is
 * shown or the no-data state appears.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.core.sortedWithNaturalOrder
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventObservable
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.domain.interactor.reports.CheckReport
import com.jalberix.wialon.domain.interactor.reports.GenerateReport
import com.jalberix.wialon.domain.interactor.reports.GetItemsForReports
import com.jalberix.wialon.domain.interactor.reports.GetReport
import com.jalberix.wialon.domain.interactor.reports.GetTemplates
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter
import com.jalberix.wialon.presentation.mapper.toDomain
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject
import com.jalberix.wialon.presentation.support.TimeUtils
import kotlin.math.ceil

class ReportsPresenter @Inject constructor(
    subscriber: EventSubscriber,
    private val serverTime: GetServerTimeWithZone,
    private val generateReport: GenerateReport,
    private val getTemplates: GetTemplates,
    private val getItemsForReports: GetItemsForReports,
    private val getReport: GetReport,
    private val navigator: AppNavigator,
    private val checkReport: CheckReport,
    private val analyticsPostEvent: AnalyticsPostEvent,
    private val eventObservable: EventObservable,
    private val analyticsTrackScreen: AnalyticsTrackScreen
) : BaseMvpPresenter<ReportsContract.ContractView>(subscriber), ReportsContract.Presenter {


    /**
     * Internal so TemplatesLoadSuccessHandler can write it. It is null until templates first load
     * and becomes an empty list when refreshTemplates receives none, so the isNullOrEmpty checks
     * treat both cases as having no templates.
     */
    internal var reportTemplates: List<TemplateModel>? = null

    /**
     * Filled in getAll as ItemModel lists sorted in natural order. While it is still null, the
     * selection helpers find no default and show the empty state.
     */
    private var monitoringUnits: List<ItemModel>? = null
    private var monitoringGroups: List<ItemModel>? = null

    /**
     * Geofences also carry geoFenceResourceId, because template geofence bindings are matched on
     * resource id and id together.
     */
    private var geoFences: List<ItemModel>? = null
    private var geoFencesGroups: List<ItemModel>? = null

    /**
     * Holds the last template passed to setSelectedTemplate or reselectItem. refreshTemplates
     * compares it by name against the refreshed list to decide whether to restart the full load.
     */
    private var templateSelected: TemplateModel? = null

    override fun trackScreen() {
        analyticsTrackScreen.params("path_reports").execute { }
    }

    override fun executeReport(
        itemId: Long,
        itemResourceId: Long?,
        name: String,
        template: TemplateModel,
        intervalFrom: Long,
        intervalTo: Long,
        serverTime: ServerTime,
        timePreset: String,
        pageOrientation: String
    ) {
        // The generation result reaches the view asynchronously. The analytics events below are
        // posted right away, whether or not generation succeeds.
        generateReport.params(
            itemId = itemId,
            itemResourceId = itemResourceId,
            name = name,
            template = template.toDomain(),
            intervalFrom = intervalFrom,
            intervalTo = intervalTo,
            pageOrientation = pageOrientation
        ).execute { either ->
            either.either(
                fnL = {
                    ifViewAttached { view -> processLErrors(view, it) }
                },
                fnR = { ifViewAttached { view -> view.showReport(it.file) } }
            )
        }

        // Maps each item kind to an analytics type string. The when covers every ItemType value,
        // so a new kind needs a branch here.
        val templateType = when (template.itemType) {
            ItemType.UNITS -> "avl_unit"
            ItemType.GROUPS -> "avl_unit_group"
            ItemType.GEOFENCES -> "avl_geozone"
            ItemType.GEOFENCES_GROUPS -> "avl_geozones_group"
        }
        analyticsPostEvent.params(AnalyticsEvent("report_type", "type", templateType)).execute { }
        analyticsPostEvent.params(AnalyticsEvent("path_report_execute")).execute { }
        // Milliseconds, converted to days just below.
        val intervalMs = intervalTo - intervalFrom
        // Rounds up to whole days. An interval of 1.5 DAY gives ceil(1.5) = 2, a zero-length
        // interval gives 0, and exactly one DAY gives 1, which the branch below turns into 0 when
        // server time is less than one DAY after intervalFrom.
        val intervalDays =
            ceil((intervalMs.toDouble() / TimeUtils.DAY.toDouble())).toInt().let { originDays ->
                //Если отчет задан на сегодняшнее время с 00:00
                //И при этом интервал с такими параметрами в 24ч,
                //то нужно видеть этот интервал как 0 а не 1д.
                if (serverTime.timeInMs - intervalFrom < TimeUtils.DAY && originDays == 1) {
                    0
                } else {
                    originDays
                }
            }
        analyticsPostEvent.params(AnalyticsEvent("report_interval_days", "days", intervalDays.toString())).execute { }
        // Only a non-empty preset produces the preset event; the interval-days event above is
        // posted in every case.
        if (timePreset.isNotEmpty()) {
            analyticsPostEvent.params(AnalyticsEvent("report_interval_preset", "datePeriod", timePreset)).execute { }
        }
    }

    /**
     * Fallback used by checkReport for failures other than the listed ones. On failure it raises
     * REPORT_SHOWN before showing the no-data state; on success it shows the returned file.
     */
    private fun getReport() {
        getReport.execute { either ->
            either.either(
                fnL = {
                    eventObservable.notify(Event.REPORT_SHOWN)
                    ifViewAttached { view ->
                        view.showNoData()
                    }
                },
                fnR = {
                    ifViewAttached { view ->
                        view.showReport(it.file)
                    }
                }
            )
        }
    }

    /**
     * Failure branches run only while a view is attached, so with no view even the getReport
     * fallback is skipped. A false result opens the report progress screen, while true shows the
     * invalid-report prompt with the EXECUTE action.
     */
    override fun checkReport() {
        checkReport.execute { either ->
            either.either(
                fnL = { failure ->
                    ifViewAttached { view ->
                        when(failure) {
                            is Failure.TemplateReportInvalidToken,
                            Failure.ReportInvalidSettings,
                            is Failure.TemplateReportFailure.TemplateReportSessionLost ->
                                view.showInvalidReport(SaveEditedReportActionType.EXECUTE)
                            is Failure.NotInetFailure ->
                                view.showNoInternetConnection()
                            else -> {
                                getReport()
                            }
                        }
                    }
                },
                fnR = {
                    if (!it) {
                        navigator.openReportProgress()
                    } else {
                        ifViewAttached { view ->
                            view.showInvalidReport(SaveEditedReportActionType.EXECUTE)
                        }
                    }
                }
            )
        }
    }

    /**
     * Navigation runs first, then REPORT_SHOWN is raised for subscribers.
     */
    override fun showReport(filePath: String) {
        navigator.showReport(filePath)
        eventObservable.notify(Event.REPORT_SHOWN)
    }

    /**
     * Subscribes on every attach. Each REPORT_TEMPLATES_UPDATE event then reloads the templates
     * through refreshTemplates.
     */
    override fun attachView(view: ReportsContract.ContractView) {
        super.attachView(view)
        subscribe(Event.REPORT_TEMPLATES_UPDATE) {
            refreshTemplates()
        }
    }

    /**
     * Template load failures are ignored here. An empty result clears the cache and restarts the
     * full load. Otherwise the cache is replaced, and the full load restarts only when the
     * selected template's name is missing from the new list.
     */
    private fun refreshTemplates() {
        getTemplates.execute { either ->
            either.either(
                fnL = { },
                fnR = { reportTemplates ->
                    ifViewAttached {
                        if (reportTemplates.isEmpty()) {
                            this.reportTemplates = mutableListOf()
                            getServerTime(null, null)
                        } else {
                            this.reportTemplates = reportTemplates.toPresentation()
                            // The match is by name only, so a template that kept its name but
                            // changed its other fields does not trigger a reload.
                            val isDeleteTemplateSelected = this.reportTemplates
                                ?.firstOrNull { it.name == templateSelected?.name } == null
                            if (isDeleteTemplateSelected) {
                                getServerTime(null, null)
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * First step of the load chain; unitId, groupId and isRestored are passed through to the final
     * selection. A server-time failure is ignored, so nothing further loads and no progress is
     * shown.
     */
    override fun getServerTime(unitId: Long?, groupId: Long?, isRestored: Boolean) {
        this.serverTime.execute { either ->
            either.either (
                fnL = { },
                fnR = { serverTime ->
                    ifViewAttached { view ->
                        view.setServerTime(serverTime)
                        if (!isRestored) view.showProgress()
                        getAll(unitId, groupId, isRestored)
                    }
                }
            )
        }
    }

    /**
     * Access-denied failures get their own message. Every other failure raises REPORT_SHOWN and
     * shows the no-data state. Internal so TemplatesLoadFailureHandler can reuse it.
     */
    internal fun processLErrors(view: ReportsContract.ContractView, failure: Failure) {
        when(failure) {
            is Failure.AccessDeniedFailure ->
                view.showAccessDeniedFailure()
            else -> {
                eventObservable.notify(Event.REPORT_SHOWN)
                view.showNoData()
            }
        }
    }

    /**
     * Second step of the load chain: maps each item kind to ItemModel tagged with its ItemType,
     * sorts each list, then loads templates. The caches must be set before the template callback
     * runs, because TemplatesLoadSuccessHandler calls selectRelevantTemplateAndItem, which reads
     * them.
     */
    private fun getAll(unitId: Long?, groupId: Long?, isRestored: Boolean) {
        getItemsForReports.execute { either ->
            either.either(
                fnL = {
                    ifViewAttached { view -> processLErrors(view, it) }
                },
                fnR = {items ->
                    monitoringUnits = items.units
                        .map {
                            ItemModel(
                                it.id,
                                it.name,
                                it.iconUrl,
                                ItemType.UNITS
                            )
                        }
                        .sortedWithNaturalOrder()
                    monitoringGroups = items.groups
                        .map {
                            ItemModel(
                                it.id,
                                it.name,
                                it.iconUrl,
                                ItemType.GROUPS
                            )
                        }.sortedWithNaturalOrder()
                    geoFences = items.geoFenceDomainEntities
                        .map {
                            ItemModel(
                                it.id,
                                it.name,
                                it.icon,
                                ItemType.GEOFENCES
                            ).also { itemModel ->
                                itemModel.geoFenceType = it.type
                                // Kept alongside the id so getBindGeoFence can match
                                // "resourceId_id" bindings.
                                itemModel.geoFenceResourceId = it.resourceId
                            }
                        }.sortedWithNaturalOrder()
                    geoFencesGroups = items.geoFencesGroup
                        .map {
                            // Geofence groups use geoFencesGroupId as their id and have no icon.
                            ItemModel(
                                it.geoFencesGroupId,
                                it.name,
                                null,
                                ItemType.GEOFENCES_GROUPS
                            ).also { itemModel ->
                                itemModel.geoFenceResourceId = it.resourceId
                            }
                        }.sortedWithNaturalOrder()
                    getTemplates.execute { either1 ->
                        either1.either(
                            fnL = TemplatesLoadFailureHandler(this),
                            fnR = TemplatesLoadSuccessHandler(this, unitId, groupId, isRestored)
                        )
                    }
                }
            )
        }
    }

    /**
     * The default is the first unit bound to the template, or else the first loaded unit. The
     * current selection is kept when bound units exist and it is one of them, or when none are
     * bound and an item is selected. Example with bindings {5, 9} and units [3, 5, 9]: a selected
     * 9 stays and a selected 3 becomes 5. With no matching bindings, a selected 3 stays and a null
     * selection becomes 3.
     */
    private fun selectFirstUnitOrDoNothing(
        currentTemplate: TemplateModel,
        selectedItem: ItemModel?
    ) {
        val defaultUnitInFilter = this.monitoringUnits
            ?.firstOrNull { currentTemplate.unitBindings?.contains(it.id) ?: false }
        val fUnit = if (defaultUnitInFilter == null) {
            if (this.monitoringUnits.isNullOrEmpty()) {
                null
            } else {
                this.monitoringUnits?.first()
            }
        } else {
            defaultUnitInFilter
        }
        // True when at least one loaded unit is bound to the template; null unitBindings never
        // count as a filter.
        val unitIsFilter = this.monitoringUnits?.any {
            currentTemplate.unitBindings?.contains(it.id) ?: false
        } ?: false

        // Without bound units an existing selection is kept
        val unitSelectedIsNotDefault = if (unitIsFilter) {
            this.monitoringUnits?.any {
                (currentTemplate.unitBindings?.contains(it.id) ?: false) && it.id == selectedItem?.id
            } ?: false
        } else {
            selectedItem != null
        }

        // When the selection must change but no unit is loaded, the view shows the empty state for
        // units.
        if (!unitSelectedIsNotDefault) {
            if (fUnit == null) {
                ifViewAttached { view -> view.showNoItem(ItemType.UNITS) }
            } else {
                ifViewAttached { view -> view.selectItem(item = fUnit) }
            }
        }
    }

    /**
     * Applies the same rules as selectFirstUnitOrDoNothing, using groupsBindings and the group
     * cache.
     */
    private fun selectFirstGroupOrDoNothing(
        currentTemplate: TemplateModel,
        selectedItem: ItemModel?
    ) {
        val defaultGroupInFilter = this.monitoringGroups
            ?.firstOrNull { currentTemplate.groupsBindings?.contains(it.id) ?: false }
        val fGroup = if (defaultGroupInFilter == null) {
            if (this.monitoringGroups.isNullOrEmpty()) {
                null
            } else {
                this.monitoringGroups?.first()
            }
        } else {
            defaultGroupInFilter
        }
        val groupIsFilter = this.monitoringGroups?.any {
            currentTemplate.groupsBindings?.contains(it.id) ?: false
        } ?: false

        // Without bound groups an existing selection is kept
        val groupSelectedIsNotDefault = if (groupIsFilter) {
            this.monitoringGroups?.any {
                (currentTemplate.groupsBindings?.contains(it.id) ?: false) && it.id == selectedItem?.id
            } ?: false
        } else {
            selectedItem != null
        }

        if (!groupSelectedIsNotDefault) {
            if (fGroup == null) {
                ifViewAttached { view -> view.showNoItem(ItemType.GROUPS) }
            } else {
                ifViewAttached { view -> view.selectItem(item = fGroup) }
            }
        }
    }

    /**
     * Applies the same rules as for units, but bound geofences are found through getBindGeoFence
     * by resource id and id together. Without a bound geofence, the first loaded geofence is the
     * default.
     */
    private fun selectFirstGeoFencesOrDoNothing(
        currentTemplate: TemplateModel,
        selectedItem: ItemModel?
    ) {
        val defaultGeoFence = getBindGeoFence(geoFences, currentTemplate)

        val unitSelectedIsNotDefault = if (!defaultGeoFence.isNullOrEmpty()) {
            defaultGeoFence.any {
                it.id == selectedItem?.id
            }
        } else {
            selectedItem != null
        }

        val defaultValue = if (!defaultGeoFence.isNullOrEmpty()) {
            defaultGeoFence.first()
        } else {
            if (geoFences.isNullOrEmpty()) {
                null
            } else {
                this.geoFences?.first()
            }
        }

        if (!unitSelectedIsNotDefault) {
            if (defaultValue == null) {
                ifViewAttached { view -> view.showNoItem(ItemType.GEOFENCES) }
            } else {
                ifViewAttached { view -> view.selectItem(item = defaultValue) }
            }
        }
    }

    /**
     * Applies the same rules as selectFirstGeoFencesOrDoNothing, using geoFencesGroupBinding and
     * the geofence group cache.
     */
    private fun selectFirstGeoFencesGroupOrDoNothing(
        currentTemplate: TemplateModel,
        selectedItem: ItemModel?
    ) {
        val defaultGeoFenceGroup = getBindGeoFencesGroup(geoFencesGroups, currentTemplate)

        val unitSelectedIsNotDefault = if (!defaultGeoFenceGroup.isNullOrEmpty()) {
            defaultGeoFenceGroup.any {
                it.id == selectedItem?.id
            }
        } else {
            selectedItem != null
        }

        val defaultValue = if (!defaultGeoFenceGroup.isNullOrEmpty()) {
            defaultGeoFenceGroup.first()
        } else {
            if (geoFencesGroups.isNullOrEmpty()) {
                null
            } else {
                this.geoFencesGroups?.first()
            }
        }

        if (!unitSelectedIsNotDefault) {
            if (defaultValue == null) {
                ifViewAttached { view -> view.showNoItem(ItemType.GEOFENCES_GROUPS) }
            } else {
                ifViewAttached { view -> view.selectItem(item = defaultValue) }
            }
        }
    }

    override fun setSelectedTemplate(template: TemplateModel?) {
        this.templateSelected = template
    }

    /**
     * Stores the template first so a later refreshTemplates compares against it, then dispatches
     * on the template's item type.
     */
    override fun reselectItem(currentTemplate: TemplateModel, selectedItem: ItemModel?) {
        setSelectedTemplate(currentTemplate)
        when (currentTemplate.itemType) {
            ItemType.UNITS -> selectFirstUnitOrDoNothing(currentTemplate, selectedItem)
            ItemType.GROUPS -> selectFirstGroupOrDoNothing(currentTemplate, selectedItem)
            ItemType.GEOFENCES -> selectFirstGeoFencesOrDoNothing(currentTemplate, selectedItem)
            ItemType.GEOFENCES_GROUPS -> selectFirstGeoFencesGroupOrDoNothing(currentTemplate, selectedItem)
        }
    }

    /**
     * Returns the items whose id is in unitBindings. Null items give null; a null template or null
     * bindings give an empty list.
     */
    private fun getBindUnits(items: List<ItemModel>?, template: TemplateModel?): List<ItemModel>? {
        return items?.filter { unit ->
            template?.unitBindings?.contains(unit.id) ?: false
        }
    }

    private fun getBindGroups(items: List<ItemModel>?, template: TemplateModel?): List<ItemModel>? {
        return items?.filter { group ->
            template?.groupsBindings?.contains(group.id) ?: false
        }
    }

    /**
     * Each binding string has the form "resourceId_id", so "12_345" matches an item with
     * geoFenceResourceId 12 and id 345.
     */
    private fun getBindGeoFence(items: List<ItemModel>?, template: TemplateModel?): List<ItemModel>? {
        return items?.filter { geoFence ->
            template?.geoFencesBinding?.any {
                val itemInfo = it.split("_")
                val geoFencesResourceId = itemInfo.getOrNull(0)?.toLong()
                val geoFenceId = itemInfo.getOrNull(1)?.toLong()

                geoFencesResourceId == geoFence.geoFenceResourceId
                        && geoFenceId == geoFence.id
            } ?: false
        }
    }

    /**
     * Uses the same "resourceId_id" format as getBindGeoFence, applied to geoFencesGroupBinding.
     */
    private fun getBindGeoFencesGroup(items: List<ItemModel>?, template: TemplateModel?): List<ItemModel>? {
        return items?.filter { geoFencesGroup ->
            template?.geoFencesGroupBinding?.any {
                val itemInfo = it.split("_")
                val geoFencesResourceId = itemInfo.getOrNull(0)?.toLong()
                val geoFenceId = itemInfo.getOrNull(1)?.toLong()

                geoFencesResourceId == geoFencesGroup.geoFenceResourceId
                        && geoFenceId == geoFencesGroup.id
            } ?: false
        }
    }

    /**
     * Does nothing when restoring. With no unit or group id, it selects the first template and an
     * item for that template's type. A unitId is checked before a groupId: it selects the first
     * template bound to that unit, or else the first units template without bindings, and then
     * selects the unit itself if it is loaded.
     */
    override fun selectRelevantTemplateAndItem(unitId: Long?, groupId: Long?, isRestored: Boolean) {
        if (isRestored) return
        if (unitId == null && groupId == null) {
            // Covers both a cache that never loaded (null) and a load that returned no templates
            // (empty).
            if (reportTemplates.isNullOrEmpty()) {
                ifViewAttached { view -> view.resetButtons() }
                return
            }
            val template = reportTemplates!!.first()
            ifViewAttached { view -> view.selectTemplate(template) }
            when (template.itemType) {
                ItemType.UNITS -> {
                    // Picks a bound unit if there is one, or else the first loaded unit.
                    val unit = getBindUnits(monitoringUnits, template).let { units ->
                        if (units.isNullOrEmpty()) monitoringUnits?.firstOrNull() else units.firstOrNull()
                    }
                    if (unit == null) {
                        ifViewAttached { view -> view.showNoItem(ItemType.UNITS) }
                    } else {
                        ifViewAttached { view -> view.selectItem(unit) }
                    }
                }
                ItemType.GROUPS -> {
                    val group = getBindGroups(monitoringGroups, template).let {
                        if (it.isNullOrEmpty()) monitoringGroups?.firstOrNull() else it.firstOrNull()
                    }
                    if (group == null) {
                        ifViewAttached { view -> view.showNoItem(ItemType.GROUPS) }
                    } else {
                        ifViewAttached { view -> view.selectItem(group) }
                    }
                }
                // Unlike units and groups, geofences and geofence groups fall back to no loaded
                // item here. With no bound item, the empty state is shown.
                ItemType.GEOFENCES -> {
                    val geoFence = getBindGeoFence(geoFences, template)?.firstOrNull()
                    if (geoFence == null) {
                        ifViewAttached { view -> view.showNoItem(ItemType.GEOFENCES) }
                    } else {
                        ifViewAttached { view -> view.selectItem(geoFence) }
                    }
                }
                ItemType.GEOFENCES_GROUPS -> {
                    val geoFencesGroup = getBindGeoFencesGroup(geoFencesGroups, template)?.firstOrNull()
                    if (geoFencesGroup == null) {
                        ifViewAttached { view -> view.showNoItem(ItemType.GEOFENCES_GROUPS) }
                    } else {
                        ifViewAttached { view -> view.selectItem(geoFencesGroup) }
                    }
                }
            }
            return
        }
        if (unitId != null) {
            // An id missing from the cache leaves unit null, so no template passes the filter and
            // no item gets selected.
            val unit = monitoringUnits?.firstOrNull { it.id == unitId }
            val selectedTemplates = reportTemplates?.filter { template ->
                unit != null && template.unitBindings?.contains(unit.id) == true
            }

            if (!selectedTemplates.isNullOrEmpty()) {
                ifViewAttached { view -> view.selectTemplate(selectedTemplates.first()) }
            } else {
                val template = reportTemplates?.firstOrNull {
                    // A template counts as unbound here only when it has neither unit nor group
                    // bindings.
                    val notFilterUnit = it.unitBindings == null && it.groupsBindings == null
                    notFilterUnit && it.itemType == ItemType.UNITS
                }
                template?.let { ifViewAttached { view -> view.selectTemplate(it) } }
            }

            unit?.let { ifViewAttached { view -> view.selectItem(it) } }
        } else if (groupId != null) {
            val group = monitoringGroups?.firstOrNull { it.id == groupId }
            val selectedTemplates = reportTemplates?.filter { template ->
                group != null && template.groupsBindings?.contains(group.id) == true
            }

            if (!selectedTemplates.isNullOrEmpty()) {
                ifViewAttached { view -> view.selectTemplate(selectedTemplates.first()) }
            } else {
                val template = reportTemplates?.firstOrNull {
                    // For groups, only groupsBindings has to be null; unitBindings is not checked.
                    val notFilterGroup = it.groupsBindings == null
                    it.itemType == ItemType.GROUPS && notFilterGroup
                }
                template?.let { ifViewAttached { view -> view.selectTemplate(it) } }
            }

            group?.let { ifViewAttached { view -> view.selectItem(it) } }
        }
    }
}
