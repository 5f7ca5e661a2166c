/*
 * A Conductor screen for editing one notification template. It shows the template's name, units
 * and trigger type, plus a trigger-settings row and a switch for the register-event action. Child
 * screens for the name, the units, the trigger type and the trigger parameters are pushed onto the
 * router. They report back through the listener callbacks here, which change the shared
 * notificationTemplate directly, refresh the matching hint and pop. The presenter handles
 * deleting, updating and loading geofences. It answers through notificationDeleted,
 * notificationUpdated and onGeofencesLoaded.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.data.repository.notification.NotificationAction
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showYesNoDialog

/**
 * Every edit changes notificationTemplate in place, and the done button sends this same object to
 * the presenter.
 */
class NotificationEditController(val notificationTemplate: NotificationsTemplatesItemModel) :
    BaseViewStateController<NotificationEditContract.ContractView, NotificationEditContract.Presenter, NotificationEditState>(),
    EditNameController.EditNameListener,
    SelectUnitsController.ItemsListener, NotificationsTriggerTypeController.TypeListener,
    TriggerParameterListnerer,
    NotificationEditContract.ContractView {
    companion object {
        /**
         * The template is stored under this key so that the Bundle constructor can rebuild the
         * controller with the same template.
         */
        private const val ARG_NOTIFICATION_TEMPLATE = "notificationTemplate"
        const val TAG = "NotificationEditController"
        private const val LOG_TAG = "NotificationEditing"
    }

    /**
     * Caches the geofences from the last load so parametersChanged can rebuild the settings hint
     * without loading them again.
     */
    private var geoFenceDomainEntities: List<GeoFenceDomainEntity> = emptyList()
    /**
     * Set to true when typeChanged receives a different type. It stays true until the next
     * parametersChanged, which then pops back to TAG instead of popping a single controller.
     */
    private var isInEditTypeMode: Boolean = false

    init {
        // Putting the template into args is what lets the Bundle constructor restore it later.
        args.putParcelable(ARG_NOTIFICATION_TEMPLATE, notificationTemplate)
    }

    /**
     * The !! throws if the bundle has no template under ARG_NOTIFICATION_TEMPLATE.
     */
    constructor(args: Bundle) : this(args.getParcelable<NotificationsTemplatesItemModel>(ARG_NOTIFICATION_TEMPLATE)!!)

    override fun onNewViewStateInstance() {
    }

    override fun createPresenter(): NotificationEditContract.Presenter = component.getNotificationEditPresenter()

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
    }

    override fun createViewState(): NotificationEditState = NotificationEditState()

    override fun onRestored() {
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = container._inflate(R.layout.controller_notification_edit)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener({ activity?.onBackPressed() })
        view.findViewById<TextView>(R.id.nameHint).text = notificationTemplate.name
        view.findViewById<TextView>(R.id.unitsHint).text = formatItemsName(notificationTemplate.items)
        view.findViewById<LinearLayout>(R.id.name).setOnClickListener({ editName(notificationTemplate.name) })
        view.findViewById<LinearLayout>(R.id.units).setOnClickListener({ editItems(notificationTemplate.items) })
        // When controlType is null, triggerTypeHint keeps whatever text the layout gives it.
        if (notificationTemplate.controlType != null) {
            val controlType = notificationTemplate.controlType
            view.findViewById<TextView>(R.id.triggerTypeHint).text =
                getNameForType(activity!!.applicationContext, controlType!!)
        }

        // SOS has no settings screen, so its row is hidden here. typeChanged sets this visibility
        // again after each type change.
        if (notificationTemplate.controlType == NotificationType.SOS) {
            val triggerTypeSettings = view.findViewById<LinearLayout>(R.id.settingsTriggerType)
            triggerTypeSettings.setVisible(false)
        }
        view.findViewById<LinearLayout>(R.id.settingsTriggerType).setOnClickListener({ editTriggerTypeSettings() })
        val registerEventForUnitView = view.findViewById<SwitchCompat>(R.id.registerEventForUnit)
        setupRegisterEventForUnitView(registerEventForUnitView)

        // The template is deleted only after the user confirms. The presenter then calls
        // notificationDeleted, which pops this screen.
        view.findViewById<RelativeLayout>(R.id.delete).setOnClickListener({
            showYesNoDialog(
                activity,
                activity?.getString(R.string.really_delete_notification),
                null,
                onPositiveButton = { presenter.delete(notificationTemplate) })
        })
        // Sends the template with every change made so far. The screen is popped only when the
        // presenter calls notificationUpdated.
        view.findViewById<ImageView>(R.id.editDone).setOnClickListener({
            presenter.update(notificationTemplate)
            presenter.postAnalyticsEvent("path_notifications_edit")
        })

        return view
    }

    override fun onLocalVersionIsLowerThan2204() {
        // The view may already be gone when the presenter calls this, hence the safe calls.
        view?.findViewById<LinearLayout>(R.id.registerEventForUnitLayout)?.visibility = View.GONE
    }

    override fun update(isActive: Boolean) {
        // Geofences are loaded only when isActive is true. The result comes back through
        // onGeofencesLoaded.
        if (isActive) {
            presenter.loadGeofences()
        }
    }

    override fun onGeofencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>) {
        // The list is cached even when the view is null, so a later parametersChanged can still
        // build the hint.
        this.geoFenceDomainEntities = geoFenceDomainEntities
        view?.findViewById<TextView>(R.id.settingsTriggerTypeHint)
            ?.let { it.text = notificationTemplate.getHint(activity!!, geoFenceDomainEntities) }
    }

    override fun notificationDeleted() {
        router.popCurrentController()
    }

    override fun nameChanged(currentName: String) {
        notificationTemplate.name = currentName
        view?.findViewById<TextView>(R.id.nameHint)?.let { it.text = notificationTemplate.name }
    }

    override fun parametersChanged(parameters: String) {
        // The flag is cleared before the pop, so the next parameter save pops one controller
        // again.
        notificationTemplate.controlParameters = parameters

        if (isInEditTypeMode) {
            isInEditTypeMode = false
            router.popToTag(TAG)
        } else {
            router.popCurrentController()
        }
        view?.findViewById<TextView>(R.id.settingsTriggerTypeHint)
            ?.let { it.text = notificationTemplate.getHint(activity!!, geoFenceDomainEntities) }
    }

    override fun itemChanged(selectedItems: List<ItemModel>) {
        // The hint is refreshed before the unit selector is popped. For example, items A and B
        // give "A, B".
        notificationTemplate.items = selectedItems
        view?.findViewById<TextView>(R.id.unitsHint)?.let { it.text = formatItemsName(notificationTemplate.items) }
        router.popCurrentController()
    }

    override fun typeChanged(type: NotificationType) {
        // A new type resets controlParameters to "{}", because the old parameters belong to the
        // previous type. Choosing the same type keeps the parameters and does not set
        // isInEditTypeMode.
        if (notificationTemplate.controlType != type) {
            notificationTemplate.controlType = type
            notificationTemplate.controlParameters = "{}"
            isInEditTypeMode = true
            // SOS has no parameter screen to follow, so the type picker is popped at once. For
            // other types no pop happens here.
            if (type == NotificationType.SOS) {
                router.popCurrentController()
            }
        } else {
            notificationTemplate.controlType = type
        }
        // Uses view!! and activity!!, so this throws if it runs while the view or activity is
        // gone.
        view!!.findViewById<TextView>(R.id.triggerTypeHint).text =
            getNameForType(activity!!.applicationContext, notificationTemplate.controlType!!)
        view!!.findViewById<LinearLayout>(R.id.settingsTriggerType)
            .setVisible(notificationTemplate.controlType != NotificationType.SOS)
    }

    override fun notificationUpdated() {
        router.popCurrentController()
    }

    /**
     * Joins item names with ", " and adds no separator after the last one. For example, [A, B, C]
     * gives "A, B, C", one item gives just its name, and an empty list gives "".
     */
    private fun formatItemsName(items: List<ItemModel>): String {
        var result = ""

        for ((i, item) in items.withIndex()) {
            result += item.name
            if (i < items.size - 1) {
                result += ", "
            }
        }

        return result
    }

    private fun editTriggerTypeSettings() {
        // Chooses the parameter screen from controlType. SOS, null and any other type give null,
        // and then nothing is pushed.
        val pushTo: Controller? = when (notificationTemplate.controlType) {
            NotificationType.GEOFENCES -> {
                val geoFenceIds = notificationTemplate.items.map { it.id }
                TriggerTypeGeoFenceController(
                    notificationTemplate.controlParameters,
                    this
                )
            }
            NotificationType.SPEED,
            NotificationType.SPEED_GIS -> {
                TriggerTypeSpeed(
                    notificationTemplate.controlType!!.type,
                    notificationTemplate.controlParameters,
                    notificationTemplate.userMeasureSystem,
                    this
                )
            }
            NotificationType.PARAMETER_IN_MESSAGE -> {
                // Groups are expanded to their unit ids and single units add their own id. For
                // example, a group with units 5 and 6 plus unit 9 gives [5, 6, 9]. Duplicates are
                // kept.
                val unitIds: ArrayList<Long> = ArrayList()
                notificationTemplate.items.forEach { itemModel ->
                    if (itemModel.isGroup) {
                        unitIds.addAll(itemModel.unitsIds)
                    } else {
                        unitIds.add(itemModel.id)
                    }
                }
                TriggerTypeParamInMessageController(
                    unitIds,
                    notificationTemplate.controlParameters,
                    this
                )
            }
            else -> null
        }

        // Each child screen fades in when pushed and fades out when popped, and reports back
        // through this controller as its listener.
        if (pushTo != null) {
            router.pushController(RouterTransaction.with(pushTo)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
        }
    }

    private fun editName(currentName: String) {
        // The new name comes back through nameChanged, which updates the template and the hint.
        router.pushController(RouterTransaction.with(EditNameController(currentName, this))
            .pushChangeHandler(FadeChangeHandler(false))
            .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun editItems(currentItems: List<ItemModel>) {
        // The first argument is true when there are no items or the first item is not a group. For
        // example, [] or [unit, ...] gives true and [group, ...] gives false. Only the first item
        // decides this.
        router.pushController(
            RouterTransaction.with(
                SelectUnitsController(
                    currentItems.isEmpty() || !currentItems[0].isGroup,
                    currentItems,
                    this
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    private fun setupRegisterEventForUnitView(registerEventForUnitView: SwitchCompat) {
        Log.d(LOG_TAG, notificationTemplate.actions)
        // The switch starts checked only if the actions string contains the
        // REGISTER_EVENT_FOR_UNIT value.
        registerEventForUnitView.isChecked =
            notificationTemplate.actions.contains(NotificationAction.REGISTER_EVENT_FOR_UNIT.value)
        // Toggling the switch changes the template's actions at once, but nothing is sent to the
        // presenter until editDone is pressed.
        registerEventForUnitView.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                notificationTemplate.addNotificationAction(NotificationAction.REGISTER_EVENT_FOR_UNIT)
            } else {
                notificationTemplate.removeNotificationAction(NotificationAction.REGISTER_EVENT_FOR_UNIT)
            }
        }
    }
}
