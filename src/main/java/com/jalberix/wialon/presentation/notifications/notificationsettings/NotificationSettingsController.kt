/*
 * Shows the user's notification templates in a list and runs a multi-screen wizard that creates
 * new ones. Loading goes from update(true) to presenter.loadData; the presenter's
 * onGeoFencesLoaded callback then asks for templates, and setNotificationTemplates fills the
 * adapter and hides the progress bar. The add button starts the wizard: SelectUnitsController
 * reports to itemChanged, NotificationsTriggerTypeController reports to typeChanged, a per-type
 * screen reports to parametersChanged, and EditNameController reports to nameChanged. Along the
 * way the wizard stores units, type and parameters in fields on this controller, and nameChanged
 * builds the template from them. notificationCreated pops back to this screen and reloads, while
 * the access callbacks decide whether rows can be toggled or edited.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.data.repository.notification.NotificationAction
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.getTextForNotificationType
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.NotificationsTriggerTypeController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.SelectUnitsController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerParameterListnerer
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeGeoFenceController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeParamInMessageController
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.TriggerTypeSpeed
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.deviceNameForNotification
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible

class NotificationSettingsController :
    BaseViewStateController<NotificationSettingsContract.ContractView, NotificationSettingsContract.Presenter, NotificationSettingsState>(),
    EditNameController.EditNameListener, SelectUnitsController.ItemsListener, TriggerParameterListnerer,
    NotificationsTriggerTypeController.TypeListener, NotificationSettingsContract.ContractView {

    /**
     * Trigger type picked in the wizard; itemChanged clears it and typeChanged sets it, and
     * nameChanged does nothing while it is null.
     */
    private var currentType: NotificationType? = null
    /**
     * Parameter JSON taken from the last parameter screen; it starts as "{}" and is copied into
     * the new template in nameChanged.
     */
    private var controlParameters = "{}"
    /**
     * Unit-of-measure value from the presenter, handed to the speed screen; it is 1 until
     * onMeasureLoaded runs.
     */
    private var measure = 1
    /**
     * Geofences passed to each template's getHint so rows can show a description of their
     * parameters.
     */
    private var geoFenceDomainEntities: List<GeoFenceDomainEntity> = emptyList()
    private val notificationsTemplatesAdapter: NotificationsTemplatesAdapter =
        NotificationsTemplatesAdapter()


    /**
     * Read by the row binder and the row click handler: when false, switches are hidden and
     * tapping a row does not open the editor.
     */
    var isHasAccessToRedact = true
    /**
     * Units and groups chosen in the first wizard step, reused both for the new template and for
     * the unit ids of the message-parameter screen.
     */
    var selectedItems: List<ItemModel> = emptyList()

    override fun createViewState() = NotificationSettingsState()

    override fun createPresenter() = component.notificationSettingsPresenter

    /**
     * Loads only while the controller is active, showing the spinner until template data arrives.
     */
    override fun update(isActive: Boolean) {
        if (isActive) {
            showProgressBar(true)
            presenter.loadData()
        }
    }

    /**
     * notifyDataSetChanged rebinds every row so each row's switch visibility follows the new
     * access flag.
     */
    override fun accessDenied() {
        isHasAccessToRedact = false
        view?.findViewById<ImageView>(R.id.notificationAddButton)?.invisible()
        notificationsTemplatesAdapter.notifyDataSetChanged()
    }

    override fun hasAccess() {
        isHasAccessToRedact = true
        view?.findViewById<ImageView>(R.id.notificationAddButton)?.visible()
        notificationsTemplatesAdapter.notifyDataSetChanged()
    }

    override fun onMeasureLoaded(measure: Int) {
        this.measure = measure
    }

    /**
     * Templates are requested only after geofences arrive, so the row hints built in bind can
     * already refer to them.
     */
    override fun onGeoFencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>) {
        this.geoFenceDomainEntities = geoFenceDomainEntities
        showProgressBar(true)
        presenter.getNotificationsTemplates()
    }

    /**
     * An empty result still clears the adapter, so old rows disappear, and it shows the "no items"
     * text instead.
     */
    override fun setNotificationTemplates(notificationTemplateModel: List<NotificationsTemplatesItemModel>) {

        if (notificationTemplateModel.isNotEmpty()) {
            notificationsTemplatesAdapter.setData(notificationTemplateModel)
            view?.findViewById<TextView>(R.id.noItemsTextView)?.gone()
        } else {
            notificationsTemplatesAdapter.setData(emptyList())
            view?.findViewById<TextView>(R.id.noItemsTextView)?.visible()
        }

        showProgressBar(false)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        return container._inflate(R.layout.controller_notification_settings).apply {
            findViewById<Toolbar>(R.id.toolbar).apply {
                setNavigationOnClickListener { activity?.onBackPressed() }
                findViewById<ImageView>(R.id.notificationAddButton).apply {
                    setOnClickListener { onNotificationAddClick() }
                }
            }
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                // Calls setHasFixedSize(true) so that item changes do not relayout the
                // RecyclerView.
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                adapter = notificationsTemplatesAdapter
            }
        }
    }

    /**
     * Before the wizard opens, pushes are checked with the app name, package name and device name,
     * and an analytics event is posted.
     */
    private fun onNotificationAddClick() {
        presenter.checkPushes(
            resources!!.getString(R.string.app_name),
            activity!!.packageName,
            deviceNameForNotification
        )
        presenter.postAnalyticsEvent("path_notifications_new")
        router.pushController(
            RouterTransaction.with(
                SelectUnitsController(
                    true,
                    null,
                    this@NotificationSettingsController
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Called by the presenter after a switch toggle so that the matching row's flags and switch
     * reflect the new state.
     */
    override fun setNotificationTemplatesEnabled(isEnabled: Boolean, notificationId: Long, resourceId: Long) {
        notificationsTemplatesAdapter.updateState(isEnabled, notificationId, resourceId)
    }

    override fun onNewViewStateInstance() = Unit

    override fun onRestored() = Unit

    /**
     * Needs an attached view (view!! throws otherwise), and keeps the view state in step: loading
     * while shown, nothing when hidden.
     */
    fun showProgressBar(show: Boolean) {
        view!!.apply {
            setVisible(show, findViewById<FrameLayout>(R.id.progressBar))
            if (show) viewState?.setStateLoading() else viewState?.setStateNothing()
        }
    }

    private fun onNotificationEditClick(template: NotificationsTemplatesItemModel) {
        presenter.showEditScreen(template)
    }

    companion object {
        const val TAG: String = "NotificationSettingsController"
    }

    /**
     * Final wizard step: combines the entered name, currentType, selectedItems and
     * controlParameters into a new template with id 0.
     */
    override fun nameChanged(currentName: String) {
        if (this.currentType == null) return
        val model = NotificationsTemplatesItemModel(
            0,
            currentName,
            getTextForNotificationType(
                activity!!.applicationContext,
                this.currentType!!
            ),
            0,
            selectedItems,
            "[]",
            controlType = this.currentType!!,
            controlParameters = controlParameters,
        )

        // Below the 2204 version check the template is created at once; otherwise a dialog decides
        // whether the unit event registration action is added. Dismissing the dialog without
        // pressing a button calls neither lambda, so no template is created.
        if (presenter.isLocalVersionLowerThan2204()) {
            presenter.createNewTemplate(model)
        } else {
            showRegisterEventForUnitDialog(
                onCancel = { presenter.createNewTemplate(model) },
                onOk = {
                    model.addNotificationAction(NotificationAction.REGISTER_EVENT_FOR_UNIT)
                    presenter.createNewTemplate(model)
                }
            )
        }
    }

    /**
     * Returns to the transaction tagged TAG, which drops the wizard screens above it, and then
     * reloads the list so the new template appears.
     */
    override fun notificationCreated() {
        router.popToTag(TAG)
        showProgressBar(true)
        presenter.getNotificationsTemplates()
    }

    /**
     * First wizard step done: keeps the chosen units and clears any earlier type before opening
     * the trigger type picker.
     */
    override fun itemChanged(selectedItems: List<ItemModel>) {
        this.selectedItems = selectedItems
        this.currentType = null
        router.pushController(
            RouterTransaction.with(NotificationsTriggerTypeController(null, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Parameter screen finished: keeps its JSON and opens the naming screen with an empty starting
     * name.
     */
    override fun parametersChanged(parameters: String) {
        controlParameters = parameters
        router.pushController(
            RouterTransaction.with(EditNameController("", this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Picks the next wizard screen for the chosen type; every parameter screen reports back
     * through parametersChanged.
     */
    override fun typeChanged(type: NotificationType) {
        when (type) {
            NotificationType.SPEED, NotificationType.SPEED_GIS -> {
                // The speed screen is pushed only when none is already on the back stack, so
                // reselecting SPEED or SPEED_GIS does not stack a second speed screen.
                if (router.getControllerWithTag(TriggerTypeSpeed::class.java.name) == null) {
                    router.pushController(
                        RouterTransaction.with(TriggerTypeSpeed("", "", measure, this))
                            .tag(TriggerTypeSpeed::class.java.name)
                            .pushChangeHandler(FadeChangeHandler(false))
                            .popChangeHandler(FadeChangeHandler(true))
                    )
                }
            }
            // SOS has no parameter screen and goes straight to naming, so controlParameters keeps
            // whatever value it held.
            NotificationType.SOS -> {
                router.pushController(
                    RouterTransaction.with(EditNameController("", this))
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(true))
                )
            }
            NotificationType.GEOFENCES -> {
                router.pushController(
                    RouterTransaction.with(TriggerTypeGeoFenceController("", this))
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(true))
                )
            }
            NotificationType.PARAMETER_IN_MESSAGE -> {

                // Flattens the selection into unit ids: a group adds all of its unitsIds and a
                // single unit adds its own id, so a group with units 3 and 4 plus unit 7 gives [3,
                // 4, 7]. Duplicates are kept.
                val ids = mutableListOf<Long>()
                for (model in selectedItems) {
                    if (model.isGroup) {
                        ids.addAll(model.unitsIds)
                    } else {
                        ids.add(model.id)
                    }
                }

                router.pushController(
                    RouterTransaction.with(TriggerTypeParamInMessageController(ids, "", this))
                        .pushChangeHandler(FadeChangeHandler(false))
                        .popChangeHandler(FadeChangeHandler(true))
                )
            }
            else -> {}

        }

        // Records the chosen type so the template can be built from it.
        currentType = type
    }

    /**
     * Adapter over the template list; as an inner class it reads the controller's access flag,
     * geofences and presenter.
     */
    inner class NotificationsTemplatesAdapter() :
        RecyclerView.Adapter<NotificationsTemplatesAdapter.ViewHolder>() {

        private val templates = arrayListOf<NotificationsTemplatesItemModel>()

        /**
         * Copies the given list into its own list, so later changes to the caller's list do not
         * reach the adapter.
         */
        fun setData(templates: List<NotificationsTemplatesItemModel>) {
            this.templates.clear()
            this.templates.addAll(templates)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_notification_template))
        }

        override fun getItemCount() = templates.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(templates[position])
        }

        /**
         * Finds the row by notification id only and does nothing if it is absent. Example: flags 5
         * disabled become 5 or 2 = 7, and flags 7 enabled become 7 and ~2 = 5.
         */
        fun updateState(enabled: Boolean, notificationId: Long, resourceId: Long) {

            val index: Int = templates.indexOfFirst { it.id == notificationId }
            if (index >= 0) {
                // Bit 2 of the flags marks a disabled notification
                templates[index].flags = if (!enabled)
                    templates[index].flags or 2
                else
                    templates[index].flags and 2.inv()

                notifyItemChanged(index)
            }
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            /**
             * Set by bind before the row can be clicked; the click listeners created once in init
             * read whichever template is currently bound.
             */
            lateinit var template: NotificationsTemplatesItemModel

            init {
                // A row opens the editor only when its template passes isSupport and the user has
                // edit access.
                v.setOnClickListener {
                    if (this@NotificationSettingsController.isSupport(template) && this@NotificationSettingsController.isHasAccessToRedact)
                        this@NotificationSettingsController.onNotificationEditClick(template)
                }
                v.findViewById<SwitchCompat>(R.id.onOfSwitch).apply {
                    // By the time the click listener runs, the switch has already toggled, so
                    // isChecked is the new state the user asked for.
                    setOnClickListener {
                        presenter.setNotificationEnable(template, v.findViewById<SwitchCompat>(R.id.onOfSwitch).isChecked)
                    }
                }
            }

            fun bind(template: NotificationsTemplatesItemModel) {
                this.template = template

                setVisible(this@NotificationSettingsController.isHasAccessToRedact, v.findViewById<SwitchCompat>(R.id.onOfSwitch))
                v.findViewById<TextView>(R.id.notificationTypeTextView).text = template.name
                // The switch is on when the 2 flag is clear: flags 5 shows on, flags 7 shows off.
                v.findViewById<SwitchCompat>(R.id.onOfSwitch).isChecked = (template.flags and 2) != 2

                // The hint text is shown only for templates that the editor supports.
                setVisible(isSupport(template), v.findViewById<TextView>(R.id.editTextView))
                v.findViewById<TextView>(R.id.editTextView).text =
                    template.getHint(
                        activity!!.applicationContext,
                        this@NotificationSettingsController.geoFenceDomainEntities
                    )
            }
        }
    }

    /**
     * Decides if a template can be edited here. Empty parameters or the literal "null" give an
     * empty JSON object, which has none of the checked keys.
     */
    private fun isSupport(notificationsTemplatesItemModel: NotificationsTemplatesItemModel): Boolean {
        if (notificationsTemplatesItemModel.controlType == null) return false
        if (notificationsTemplatesItemModel.controlType == NotificationType.PARAMETER_IN_MESSAGE) {

            var params: JsonObject = JsonObject()

            if (notificationsTemplatesItemModel.controlParameters.isNotEmpty() &&
                notificationsTemplatesItemModel.controlParameters != "null"
            ) {
                params =
                    JsonParser().parse(notificationsTemplatesItemModel.controlParameters).asJsonObject
            }

            // A message-parameter template is editable only when "kind" is missing or 0; for
            // example, {"kind":1} returns false.
            if (params.has("kind") && params["kind"].asInt != 0) {
                return false
            }
        }

        if (notificationsTemplatesItemModel.controlType == NotificationType.SPEED) {

            var params = JsonObject()
            if (notificationsTemplatesItemModel.controlParameters.isNotEmpty() &&
                notificationsTemplatesItemModel.controlParameters != "null"
            ) {
                params =
                    JsonParser().parse(notificationsTemplatesItemModel.controlParameters).asJsonObject
            }

            // A speed template that has a "min_idle_time" key is not editable here.
            if (params.has("min_idle_time")) {
                return false
            }
        }


        if (notificationsTemplatesItemModel.controlType == NotificationType.GEOFENCES) {

            var params = JsonObject()
            if (notificationsTemplatesItemModel.controlParameters.isNotEmpty() &&
                notificationsTemplatesItemModel.controlParameters != "null"
            ) {
                params =
                    JsonParser().parse(notificationsTemplatesItemModel.controlParameters).asJsonObject
            }

            // A geofence template whose "geozone_ids" string contains "gr" is not editable here.
            if (params.has("geozone_ids") && params["geozone_ids"].asString.contains("gr")) {
                return false
            }
        }

        // Any other non-null type passes, since it is one of the declared NotificationType values.
        return NotificationType.values().contains(notificationsTemplatesItemModel.controlType)
    }

    /**
     * Asks if unit event registration should be turned on; Cancel runs onCancel and Register runs
     * onOk, and both paths create the template.
     */
    private fun showRegisterEventForUnitDialog(
        onCancel: () -> Unit,
        onOk: () -> Unit,
    ) {
        MaterialAlertDialogBuilder(activity as Context)
            .setTitle(getString(R.string.enable_registration_of_events))
            .setMessage(getString(R.string.unit_event_registration_description))
            .setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _: Int ->
                onCancel.invoke()
            }
            .setPositiveButton(getString(R.string.register)) { dialog: DialogInterface, _: Int ->
                onOk.invoke()
            }
            .show()
    }
}
