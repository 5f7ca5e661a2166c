/*
 * Builds the screen that creates a geofence notification for either one geofence or a geofence
 * group. A name comes from EditNameController and units or groups come from SelectUnitsController.
 * The chosen items, the geofence and the group are written into the args Bundle, so the init block
 * can restore them when the controller is rebuilt from that bundle. The save button shows only
 * when there is a name and at least one item. Saving either builds the request here or, when a
 * target controller is set, passes the call to that listener; the presenter then reports the
 * outcome through notificationCreated or notificationNotCreated.
 */
package com.jalberix.wialon.presentation.geofences.geofencenotification

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.gson.JsonObject
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.geofences.geofencesgroups.GeoFencesGroupModel
import com.jalberix.wialon.presentation.model.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.notifications.getTextForNotificationType
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit.SelectUnitsController
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.R
import kotlinx.android.synthetic.main.controller_geofence_notification.view.*

class GeoFenceNotificationController<T>(
    args: Bundle
) : BaseController<GeoFenceNotificationContract.ContractView, GeoFenceNotificationContract.Presenter>(args),
    GeoFenceNotificationContract.ContractView,
    SelectUnitsController.ItemsListener,
    EditNameController.EditNameListener
        where T : Controller,
              T : GeoFenceNotificationController.NotificationListener {

    // Group-mode constructor. The primary constructor and init block run first on an empty bundle,
    // so the values set here are not overwritten.
    constructor(
        geoFencesGroup: GeoFencesGroupModel,
        listener: T?
    ) : this(
        bundleOf()
    ) {
        // The listener is kept as the Conductor target controller, and the save button later casts
        // it back to NotificationListener.
        targetController = listener
        // Only the two secondary constructors set this flag, so a controller rebuilt from its
        // bundle does not open the name editor again.
        isNewInstance = true
        args.putParcelable(ARG_GEO_FENCES_GROUP, geoFencesGroup)
        this.geoFencesGroup = geoFencesGroup
    }

    constructor(
        geoFence: GeoFenceWithVisibleState,
        listener: T?
    ) : this(
        bundleOf()
    ) {
        targetController = listener
        isNewInstance = true
        args.putParcelable(ARG_GEO_FENCE, geoFence)
        this.geoFence = geoFence
    }

    override fun createPresenter() = component.geoFenceNotificationPresenter

    // This list is changed in place and copied into args under ARG_SELECTED_ITEMS after every
    // change.
    private var selectedItems = ArrayList<ItemModel>()
    private var currentName = ""
    private var isNewInstance = false
    private var geoFence: GeoFenceWithVisibleState? = null
    private var geoFencesGroup: GeoFencesGroupModel? = null

    // Restores the state that was saved into args; each key that is absent leaves its field at the
    // default.
    init {
        selectedItems.addAll(
            args.getParcelableArrayList(ARG_SELECTED_ITEMS) ?: arrayListOf()
        )
        args.getParcelable<GeoFenceWithVisibleState>(ARG_GEO_FENCE)?.let {
            geoFence = it
        }
        args.getParcelable<GeoFencesGroupModel>(ARG_GEO_FENCES_GROUP)?.let {
            geoFencesGroup = it
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = container._inflate(R.layout.controller_geofence_notification)

        // With no items, the subtitle keeps whatever the layout defines.
        if (selectedItems.isNotEmpty()) {
            view.unitsTextView?.setSubtitle(formatItemsName(selectedItems))
        }

        // The first argument is true when nothing is chosen or the first chosen item is not a
        // group, and false only when the first item has isGroup set.
        view.unitsTextView.setOnClickListener {
            router.pushController(
                RouterTransaction.with(
                    SelectUnitsController(
                        selectedItems.isEmpty() || !selectedItems[0].isGroup,
                        selectedItems,
                        this
                    )
                )
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler())
            )
        }

        view.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        view.nameTextView.setOnClickListener {
            editName()
        }

        // The same name-and-items rule is applied again in itemChanged and nameChanged, so the
        // button tracks both inputs.
        view.saveGeofenceNotificationButton?.apply {
            setVisible(selectedItems.isNotEmpty() && currentName.isNotEmpty(), this)
        }

        view.saveGeofenceNotificationButton.setOnClickListener {
            // Without a target controller the request is built directly from the current geofence
            // or group.
            if (targetController == null) {
                saveNotification()
            } else {
                (targetController as NotificationListener).onNotificationNeedSave()
            }
        }

        return view
    }

    // onAttach can run many times; clearing the flag after the first run opens the name editor
    // just once.
    override fun onAttach(view: View) {
        if (isNewInstance) {
            editName()
            isNewInstance = false
        }
        // Passes true when no single geofence is set, which is the group case.
        presenter.trackScreen(geoFence == null)
    }

    private fun saveNotification() {
        // Which block runs depends on which field is set; if neither is set, nothing is sent and
        // the progress bar is not shown.
        geoFencesGroup?.let {
            view?.progressBar?.visible()
            val jo = JsonObject()
            jo.addProperty("sensor_type", "")
            jo.addProperty("sensor_name_mask", "")
            jo.addProperty("lower_bound", 0)
            jo.addProperty("upper_bound", 0)
            jo.addProperty("merge", 0)
            // Group ids get a "gr" prefix: resourceId 12 and id 3 give "gr12_3".
            jo.addProperty("geozone_ids", "gr${it.resourceId}_${it.id}")
            // "type" and "lo" depend on whether the in-range option is selected
            jo.addProperty("type", if (view?.inRangeRadioButton?.isChecked == true) 0 else 1)
            jo.addProperty("min_speed", 0)
            jo.addProperty("max_speed", 0)
            jo.addProperty("lo", if (view?.inRangeRadioButton?.isChecked == true) "OR" else "AND")
            // The parameters go in as a JSON string, and actions is an empty JSON array.
            presenter.createGeoFenceNotification(
                NotificationsTemplatesItemModel(
                    name = currentName,
                    text = getTextForNotificationType(activity!!.applicationContext, NotificationType.GEOFENCES),
                    items = selectedItems,
                    actions = "[]",
                    controlType = NotificationType.GEOFENCES,
                    controlParameters = jo.toString()
                )
            )
        }

        geoFence?.let {
            view?.progressBar?.visible()
            val jo = JsonObject()
            jo.addProperty("sensor_type", "")
            jo.addProperty("sensor_name_mask", "")
            jo.addProperty("lower_bound", 0)
            jo.addProperty("upper_bound", 0)
            jo.addProperty("merge", 0)
            // A single geofence has no prefix: resourceId 12 and id 3 give "12_3".
            jo.addProperty("geozone_ids", "${it.resourceId}_${it.id}")
            // A checked in-range button gives type 0 and lo "OR". An unchecked button, or a
            // missing view, gives type 1 and lo "AND".
            jo.addProperty("type", if (view?.inRangeRadioButton?.isChecked == true) 0 else 1)
            jo.addProperty("min_speed", 0)
            jo.addProperty("max_speed", 0)
            jo.addProperty("lo", if (view?.inRangeRadioButton?.isChecked == true) "OR" else "AND")
            presenter.createGeoFenceNotification(
                NotificationsTemplatesItemModel(
                    name = currentName,
                    text = getTextForNotificationType(activity!!.applicationContext, NotificationType.GEOFENCES),
                    items = selectedItems,
                    actions = "[]",
                    controlType = NotificationType.GEOFENCES,
                    controlParameters = jo.toString()
                )
            )
        }
    }

    private fun editName() {
        router.pushController(
            RouterTransaction.with(
                EditNameController(currentName, this)
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler())
        )
    }

    // The list is cleared and then filled, so the field keeps its identity while its contents are
    // replaced.
    override fun itemChanged(selectedItems: List<ItemModel>) {
        this.selectedItems.clear()
        this.selectedItems.addAll(selectedItems)

        view?.saveGeofenceNotificationButton?.apply {
            setVisible(selectedItems.isNotEmpty() && currentName.isNotEmpty(), this)
        }

        args.putParcelableArrayList(ARG_SELECTED_ITEMS, this.selectedItems)
        view?.unitsTextView?.setSubtitle(formatItemsName(selectedItems))
        // Closes SelectUnitsController once the selection has been applied.
        router.popCurrentController()
    }

    override fun notificationCreated() {
        view?.progressBar?.gone()
        (activity as MainActivity).showSuccessFullScreenAlert(resources!!.getString(R.string.successfully_created)) {
            router.popController(this)
        }
    }

    override fun notificationNotCreated() {
        view?.progressBar?.gone()
        (activity as MainActivity).showErrorFullScreenAlert(
            resources!!.getString(R.string.notifications_not_created)
        ) {}
    }

    // Joins names with ", ": items A, B and C give "A, B, C". An empty list gives "".
    private fun formatItemsName(items: List<ItemModel>): String {
        var name = ""

        items.forEachIndexed { index, item ->
            name += item.name

            if (index < items.size - 1) {
                name += ", "
            }
        }

        return name
    }

    override fun nameChanged(currentName: String) {
        // The check reads the new name from the parameter, because the field is only updated a few
        // lines later.
        view?.saveGeofenceNotificationButton?.apply {
            setVisible(selectedItems.isNotEmpty() && currentName.isNotEmpty(), this)
        }
        view?.nameTextView?.setSubtitle(currentName)
        this.currentName = currentName
    }

    // If the name editor is cancelled before any name exists, the whole screen closes. Once a name
    // exists, the screen stays and keeps that name.
    override fun cancel() {
        if (currentName.isEmpty()) {
            router.popController(this)
        }
    }

    // A null geofence goes to the failure path. Otherwise the geofence is stored in the field and
    // in args, and the request is built.
    fun geoFenceUpdated(geoFence: GeoFenceWithVisibleState?) {
        if (geoFence == null) {
            notificationNotCreated()
        } else {
            this.geoFence = geoFence
            args.putParcelable(ARG_GEO_FENCE, geoFence)
            saveNotification()
        }
    }

    // Works like geoFenceUpdated, but for the group path of saveNotification.
    fun geoFencesGroupUpdated(geoFencesGroup: GeoFencesGroupModel?) {
        if (geoFencesGroup == null) {
            notificationNotCreated()
        } else {
            this.geoFencesGroup = geoFencesGroup
            args.putParcelable(ARG_GEO_FENCES_GROUP, geoFencesGroup)
            saveNotification()
        }
    }

    companion object {
        /**
         * Keys for the values kept in args, and read back in the init block.
         */
        private const val ARG_SELECTED_ITEMS = ".selected_items"
        private const val ARG_GEO_FENCE = ".geo_fence"
        private const val ARG_GEO_FENCES_GROUP = ".arg_geo_fences_group"
    }

    // Implemented by the target controller to take over saving when the save button is pressed.
    interface NotificationListener {
        fun onNotificationNeedSave()
    }
}
