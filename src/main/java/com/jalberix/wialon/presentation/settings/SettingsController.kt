/*
 * Shows the app's settings screen: it puts stored settings into switches and labels, and sends
 * each user change to the presenter, which saves it and handles push registration. Data comes in
 * through presenter callbacks such as onSettingsLoaded, onUserLoaded and togglePushesSwitch. It
 * goes back out through click handlers and through the selection callbacks of the map layer,
 * ringtone and active screen pickers. Those pickers open as Conductor child screens with fade
 * transitions. The picker's current value is kept in mutable fields, so onSettingsLoaded must run
 * before a picker opens to show the stored choice.
 */
package com.jalberix.wialon.presentation.settings

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.data.Features
import com.jalberix.wialon.domain.entities.AppUser
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.login.account.AccountsListController
import com.jalberix.wialon.presentation.map.base.BaseMapController.Companion.MapType
import com.jalberix.wialon.presentation.map.base.BaseMapController.Companion.getMapType
import com.jalberix.wialon.presentation.map.base.MapLayers
import com.jalberix.wialon.presentation.root.RootContract
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsController
import com.jalberix.wialon.presentation.settings.logout.LogoutController
import com.jalberix.wialon.presentation.settings.maplayers.MapLayersController
import com.jalberix.wialon.presentation.settings.navigationmenu.NavigationMenuSortController
import com.jalberix.wialon.presentation.settings.ringtones.RingtoneListController
import com.jalberix.wialon.presentation.support.getDeviceNameForNotification
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.showYesNoDialog
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView

/**
 * The controller is its own view contract and the listener for three pickers; it passes itself to
 * each picker so that the picker's selection comes back through layerChanged, onRingtoneSelected
 * or onActiveScreenSettingSelected.
 */
class SettingsController :
    BaseController<SettingsContract.ContractView, SettingsContract.Presenter>(), SettingsContract.ContractView,
    MapLayersController.MapLayersListener, RingtoneListController.RingtoneListListener,
    ActiveScreenSettingsController.ActiveScreenSettingsListener {

    /**
     * This field holds the layer handed to MapLayersController. It starts at the Jalberix Maps
     * layer until onSettingsLoaded or layerChanged replaces it.
     */
    var currentMapLayer = MapLayers.Layers.JALBERIX_MAPS.layer
    /**
     * LogoutController receives this name, so this default is shown until onUserLoaded supplies
     * the real account name.
     */
    var userName = "Accounts"
    /**
     * This is an index into both the sounds_names and sounds_values string arrays. The code
     * unwraps it with !! when it opens the ringtone picker.
     */
    var currentRingtoneId: Int? = 0
    /**
     * This is an index into block_screen_values. showActiveScreenSettingsDialog unwraps it with
     * !!, so it must not be null when that picker opens.
     */
    var currentBlockScreenMode: Int? = 0
    /**
     * This field holds the sounds_values entry at currentRingtoneId, which onSettingsLoaded fills
     * in.
     */
    var soundValue: String? = null

    /**
     * The injected component supplies the presenter, so this class does not build its dependencies
     * itself.
     */
    override fun createPresenter(): SettingsContract.Presenter {
        return component.settingsPresenter()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        // The layout is inflated without attaching it to the container, because Conductor attaches
        // the returned view itself.
        val view: View = inflater.inflate(R.layout.controller_settings, container, false)

        // The account name is cleared here and filled in later by onUserLoaded, so a stale name is
        // never shown during loading.
        view.findViewById<CardView>(R.id.logoutButton).setOnClickListener { logout() }
        view.findViewById<TextView>(R.id.userName).text = ""

        // Each row toggles its switch with performClick before it reads isChecked, so the
        // presenter gets the new state. Reading it first would send the old value. The switches
        // have no check listener, so setting isChecked from code never reaches the presenter.
        view.findViewById<FrameLayout>(R.id.groupUnits).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.groupUnitsSwitch).performClick()
            presenter?.setClusteringEnable(view.findViewById<SwitchCompat>(R.id.groupUnitsSwitch).isChecked)
        }

        view.findViewById<FrameLayout>(R.id.unitIcons).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.unitIconsSwitch).performClick()
            presenter?.setUseIcon(view.findViewById<SwitchCompat>(R.id.unitIconsSwitch).isChecked)
        }

        view.findViewById<FrameLayout>(R.id.unitNames).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.unitNamesSwitch).performClick()
            presenter?.setUseName(view.findViewById<SwitchCompat>(R.id.unitNamesSwitch).isChecked)
        }

        // The unitHistory row drives displayNotificationsSwitch, not a switch named after the row.
        view.findViewById<FrameLayout>(R.id.unitHistory).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.displayNotificationsSwitch).performClick()
            presenter?.setDisplayNotifications(view.findViewById<SwitchCompat>(R.id.displayNotificationsSwitch).isChecked)
        }

        view.findViewById<FrameLayout>(R.id.googleTraffic).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.googleTrafficSwitch).performClick()
            presenter?.setUseGoogleTraffic(view.findViewById<SwitchCompat>(R.id.googleTrafficSwitch).isChecked)
        }

        view.findViewById<FrameLayout>(R.id.zoomButtons).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.zoomButtonsSwitch).performClick()
            presenter?.setShowZoomButtons(view.findViewById<SwitchCompat>(R.id.zoomButtonsSwitch).isChecked)
        }

        view.findViewById<FrameLayout>(R.id.geofencesAsAddresses).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.geofencesAsAddressesSwitch).performClick()
            presenter?.setGeofenceInsteadAddressEnable(view.findViewById<SwitchCompat>(R.id.geofencesAsAddressesSwitch).isChecked)
        }

        view.findViewById<FrameLayout>(R.id.geofences).setOnClickListener {
            view.findViewById<SwitchCompat>(R.id.geofencesSwitch).performClick()
            presenter?.setShowGeofence(view.findViewById<SwitchCompat>(R.id.geofencesSwitch).isChecked)
        }

        view.findViewById<FrameLayout>(R.id.mapLayers)
            .setOnClickListener { showMapLayerDialog() }

        view.findViewById<FrameLayout>(R.id.ringtonesSection)
            .setOnClickListener { showRingtonesDialog() }

        view.findViewById<FrameLayout>(R.id.activeScreenSection)
            .setOnClickListener { showActiveScreenSettingsDialog() }

        // Documentation is only available in the official client builds
        val applicationId = view.context.packageName
        // Only the four package names listed here count as a match. Any other package, such as a
        // differently named build, hides the documentation row and its divider and draws the
        // divider under the feedback row.
        val isShowFeedBack =
            applicationId == "com.jalberix.wialon_client" || applicationId == "com.jalberix.wialon_local_1504" || applicationId == "com.jalberix.wialon_client.huawei" || applicationId == "com.jalberix.wialon_local_1504.huawei"

        if (!isShowFeedBack) {
            view.findViewById<TitleSubtitleView>(R.id.documentation).gone()
            view.findViewById<View>(R.id.feedbackDivider).gone()
            view.findViewById<TitleSubtitleView>(R.id.feedBack).showBottomDivider(true)
        }

        // The listener is attached even when the row is hidden, and it does nothing until the row
        // is visible.
        view.findViewById<TitleSubtitleView>(R.id.documentation)
            .setOnClickListener { presenter.openDocumentation() }

        // Unlike the other switches, this one has a check listener, so any change to isChecked,
        // including one made from code, registers or unregisters pushes.
        view.findViewById<SwitchCompat>(R.id.notificationsSwitch)
            .setOnCheckedChangeListener(onNotificationsSwitchCheckLister)

        // A tap on the row goes through performClick, so push handling takes place in
        // onNotificationsSwitchCheckLister and not here.
        view.findViewById<FrameLayout>(R.id.notificationsBlock)
            .setOnClickListener {
                view.findViewById<SwitchCompat>(R.id.notificationsSwitch).performClick()
            }

        view.findViewById<TitleSubtitleView>(R.id.feedBack)
            .setOnClickListener { showFeedback() }

        view.findViewById<TitleSubtitleView>(R.id.navigationBar).setOnClickListener {
            showFullScreen(NavigationMenuSortController())
        }

        view.findViewById<FrameLayout>(R.id.infoMessages).setOnClickListener {
            presenter.onInfoMessagesClicked()
        }

        return view
    }

    /**
     * The logout screen is pushed first and the settings are saved afterwards, using whatever the
     * presenter holds at that moment.
     */
    private fun logout() {
        showFullScreen(LogoutController(userName, AccountsListController.Companion.StateList.SHOW_LOGOUT))
        presenter.saveSettings()
    }

    /**
     * This mirrors disableNotifications field for field: it turns the notification controls back
     * on and hides the explanatory info text.
     */
    override fun enableNotifications() {
        view?.findViewById<SwitchCompat>(R.id.notificationsSwitch)?.isEnabled = true
        view?.findViewById<SwitchCompat>(R.id.notificationsSwitch)?.isClickable = true
        view?.findViewById<FrameLayout>(R.id.notificationsBlock)?.isEnabled = true
        view?.findViewById<FrameLayout>(R.id.ringtonesSection)?.isEnabled = true
        view?.findViewById<TextView>(R.id.ringtoneNameTextView)?.isEnabled = true
        view?.findViewById<TextView>(R.id.ringtoneNameHintTextView)?.isEnabled = true
        view?.findViewById<TextView>(R.id.notificationsInfoTextView)?.gone()
    }

    /**
     * This greys out the switch, its row and the ringtone controls, and shows
     * notificationsInfoTextView in their place.
     */
    override fun disableNotifications() {
        view?.findViewById<SwitchCompat>(R.id.notificationsSwitch)?.isEnabled = false
        view?.findViewById<SwitchCompat>(R.id.notificationsSwitch)?.isClickable = false
        view?.findViewById<FrameLayout>(R.id.notificationsBlock)?.isEnabled = false
        view?.findViewById<FrameLayout>(R.id.ringtonesSection)?.isEnabled = false
        view?.findViewById<TextView>(R.id.ringtoneNameTextView)?.isEnabled = false
        view?.findViewById<TextView>(R.id.ringtoneNameHintTextView)?.isEnabled = false
        view?.findViewById<TextView>(R.id.notificationsInfoTextView)?.visible()
    }

    /**
     * The picker gets the current mode and reports its result through
     * onActiveScreenSettingSelected.
     */
    private fun showActiveScreenSettingsDialog() {
        router.pushController(
            RouterTransaction.with(
                ActiveScreenSettingsController(
                    currentBlockScreenMode!!,
                    this
                )
            )
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * The push state is checked again on every attach, using the app name, the package name and
     * the device name. The !! unwraps assume that resources and activity are present while the
     * controller is attached.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.checkPushesForSwitchInit(
            resources?.getString(R.string.app_name)!!,
            activity?.packageName!!,
            getDeviceNameForNotification()
        )
    }

    /**
     * The dialog has only a body text and no title. One answer calls updatePushes and the other
     * calls registerPushes, and both pass the same three identifiers as onAttach.
     */
    override fun requestAvoidDuplication() {
        showYesNoDialog(
            activity,
            activity?.getString(R.string.remove_remote_apps_body),
            null,
            {
                presenter.updatePushes(
                    resources?.getString(R.string.app_name)!!,
                    activity?.packageName!!,
                    getDeviceNameForNotification()
                )
            },
            {
                presenter.registerPushes(
                    resources?.getString(R.string.app_name)!!,
                    activity?.packageName!!, getDeviceNameForNotification()
                )
            }
        )
    }

    private fun showFeedback() {
        presenter.showFeedback()
    }

    /**
     * The name is stored as well as displayed, because logout reads userName later.
     */
    override fun onUserLoaded(settings: AppUser) {
        userName = settings.name
        view?.findViewById<TextView>(R.id.userName)?.text = userName
    }

    /**
     * This opens the layer picker preselected with currentMapLayer; the chosen layer returns
     * through layerChanged.
     */
    override fun showMapLayerDialog() {
        router.pushController(
            RouterTransaction.with(MapLayersController(currentMapLayer, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * When checked, this calls checkPushes and then requests the notification permission if it is
     * not already granted. The permission result is not handled in this class. When unchecked, it
     * calls unregisterPushes.
     */
    private val onNotificationsSwitchCheckLister =
        CompoundButton.OnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                presenter.checkPushes(
                    resources?.getString(R.string.app_name)!!,
                    activity?.packageName!!,
                    getDeviceNameForNotification()
                )

                activity?.apply {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this,
                            arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                            112
                        )
                    }
                }
            } else {
                presenter.unregisterPushes(
                    resources?.getString(R.string.app_name)!!,
                    activity?.packageName!!,
                    getDeviceNameForNotification()
                )
            }
        }


    /**
     * The listener is detached while the state is set and attached again afterwards, so
     * presenter-driven updates do not call back into checkPushes or unregisterPushes.
     * jumpDrawablesToCurrentState skips the toggle animation.
     */
    override fun togglePushesSwitch(isEnable: Boolean) {
        view?.apply {
            findViewById<SwitchCompat>(R.id.notificationsSwitch)?.apply {
                setOnCheckedChangeListener(null)
                isChecked = isEnable
                jumpDrawablesToCurrentState()
                setOnCheckedChangeListener(onNotificationsSwitchCheckLister)
            }
        }
    }

    /**
     * currentRingtoneId is unwrapped here, so it must hold a value before the picker opens.
     */
    override fun showRingtonesDialog() {
        router.pushController(
            RouterTransaction.with(RingtoneListController(currentRingtoneId!!, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * The stored layer is checked before anything else uses it, because the traffic row and the
     * layer hint both depend on it.
     */
    override fun onSettingsLoaded(settings: Settings, isLocalVersionLowerThan2204: Boolean) {

        currentMapLayer = settings.currentMapLayer
        // A layer in 1..4 or 11..13 keeps its stored value. The exception is the Yandex layer
        // while Features hides Yandex maps, which drops to the fallback below, as does any other
        // value.
        if ((((currentMapLayer in 1..4) || (currentMapLayer in 11..13)) &&
                    !(currentMapLayer == MapLayers.Layers.YANDEX.layer && !Features.isNeedShowYandexMap()))
        ) {
            MapLayers.Layers.OSM.layer
        } else {
            // An out-of-range or hidden layer falls back to Google Maps when the map type is
            // MAP_GOOGLE, and to Jalberix Maps otherwise. For example, a stored 7 under a Google map
            // type becomes GOOGLE_MAPS.layer.
            currentMapLayer =
                if (getMapType(
                        activity!!
                    ) == MapType.MAP_GOOGLE
                ) MapLayers.Layers.GOOGLE_MAPS.layer
                else MapLayers.Layers.JALBERIX_MAPS.layer
        }

        // This must run after currentMapLayer is settled, because the traffic row's visibility
        // depends on the final layer.
        checkGoogleTrafficVisibility()

        currentRingtoneId = settings.ringtoneId

        // The ringtone id must be a valid index into sounds_values; a value outside its range
        // throws.
        soundValue = resources?.getStringArray(R.array.sounds_values)?.get(currentRingtoneId!!)
        currentBlockScreenMode = settings.blockScreenMode

        // The rootView label lets the nested apply blocks reach the root view's resources, not the
        // resources of the inner switch or text view.
        view?.apply rootView@{
            findViewById<SwitchCompat>(R.id.googleTrafficSwitch)?.apply {
                isChecked = settings.isUseGoogleTraffic
                jumpDrawablesToCurrentState()
            }
            findViewById<SwitchCompat>(R.id.zoomButtonsSwitch)?.apply {
                isChecked = settings.isShowZoomButton
                jumpDrawablesToCurrentState()
            }
            findViewById<SwitchCompat>(R.id.geofencesSwitch)?.apply {
                isChecked = settings.isShowGeofences
                jumpDrawablesToCurrentState()
            }
            findViewById<SwitchCompat>(R.id.groupUnitsSwitch)?.apply {
                isChecked = settings.isClustering
                jumpDrawablesToCurrentState()
            }
            findViewById<SwitchCompat>(R.id.unitIconsSwitch)?.apply {
                isChecked = settings.isUseIcon
                jumpDrawablesToCurrentState()
            }
            // When the local version flag is set, the whole history block (row, divider and
            // caption) is hidden, and its switch is not updated.
            findViewById<FrameLayout>(R.id.unitHistory).visibility =
                if (isLocalVersionLowerThan2204) View.GONE else View.VISIBLE
            findViewById<View>(R.id.unitHistoryBlockDivider).visibility =
                if (isLocalVersionLowerThan2204) View.GONE else View.VISIBLE
            findViewById<TextView>(R.id.unitHistoryTextView).visibility =
                if (isLocalVersionLowerThan2204) View.GONE else View.VISIBLE

            if (!isLocalVersionLowerThan2204) {
                findViewById<SwitchCompat>(R.id.displayNotificationsSwitch)?.apply {
                    isChecked = settings.isShowNotificationEventsInHistory
                    jumpDrawablesToCurrentState()
                }
            }
            findViewById<SwitchCompat>(R.id.unitNamesSwitch)?.apply {
                isChecked = settings.isUseUnitName
                jumpDrawablesToCurrentState()
            }
            // The hint view is looked up before use because a layout might not contain it.
            if (findViewById<TextView>(R.id.mapLayersHint) != null) {
                findViewById<TextView>(R.id.mapLayersHint)
                    .text = MapLayers.getLayerName(currentMapLayer, activity!!)
            }

            findViewById<SwitchCompat>(R.id.geofencesAsAddressesSwitch)?.apply {
                isChecked = settings.isUseGeofencesInsteadAddress
                jumpDrawablesToCurrentState()
            }

            // The "unknown version" text stays if the package lookup throws or returns a null
            // versionName.
            var version: String? = "unknown version"
            try {
                version = activity?.packageManager?.getPackageInfo(activity!!.packageName, 0)?.versionName ?: version
            } catch (ignored: Exception) {

            }
            findViewById<TextView>(R.id.version)?.apply {
                text = version
            }
            findViewById<TextView>(R.id.ringtoneNameHintTextView)?.apply {
                // Like sounds_values above, this indexes by the raw ringtoneId, so the two arrays
                // must list the same ids in the same order.
                val ringtoneNames = this@rootView.resources!!.getStringArray(R.array.sounds_names)
                text = ringtoneNames[settings.ringtoneId]
            }
            findViewById<TextView>(R.id.activeScreenSettingTextView)?.apply {
                val activeScreenSettingsNames =
                    this@rootView.resources!!.getStringArray(R.array.block_screen_values)
                // blockScreenMode must be a valid index into block_screen_values.
                text = activeScreenSettingsNames[settings.blockScreenMode]
            }
        }
    }

    /**
     * The group and the count badge are shown together. showUnreadMessagesCount and
     * hideUnreadMessagesCount can later toggle the badge on its own.
     */
    override fun showInfoMessagesButton() {
        view?.apply {
            findViewById<Group>(R.id.infoMessagesGroup)?.apply {
                visible()
            }
            findViewById<TextView>(R.id.unreadMessagesCountTextView)?.apply {
                visible()
            }
        }
    }

    override fun hideInfoMessagesButton() {
        view?.apply {
            findViewById<Group>(R.id.infoMessagesGroup)?.apply {
                gone()
            }
            findViewById<TextView>(R.id.unreadMessagesCountTextView)?.apply {
                gone()
            }
        }
    }

    /**
     * The count is shown as a plain number, for example 5 is shown as "5".
     */
    override fun showUnreadMessagesCount(unreadMessCount: Int) {
        view?.apply {
            findViewById<TextView>(R.id.unreadMessagesCountTextView)?.apply {
                visible()
                text = unreadMessCount.toString()
            }
        }
    }

    override fun hideUnreadMessagesCount() {
        view?.apply {
            findViewById<TextView>(R.id.unreadMessagesCountTextView)?.apply {
                gone()
            }
        }
    }

    /**
     * A daysLeft of 0 shows the plain expiry string. Any other value picks the daysLeft plural
     * form and puts it into the "expires in" template; for example, 3 chooses the plural for 3,
     * formatted with 3. If resources is null, the text becomes null.
     */
    override fun showExpirationAlert(daysLeft: Int) {
        view?.apply {
            findViewById<TextView>(R.id.expirationMessage)?.apply {
                text = when (daysLeft) {
                    0 -> resources?.getString(R.string.settings_account_expires)
                    else -> resources?.let {
                        val daysLeftFormatted = it.getQuantityString(
                            R.plurals.daysLeft,
                            daysLeft,
                            daysLeft
                        )
                        return@let it.getString(
                            R.string.settings_account_expires_in_n_days,
                            daysLeftFormatted
                        )
                    }
                }
            }
        }
        // The group is made visible after the text is set, whether or not the text lookup worked.
        view?.findViewById<Group>(R.id.expirationAlertGroup)?.visible()
    }

    override fun hideExpirationAlert() {
        view?.apply {
            findViewById<Group>(R.id.expirationAlertGroup)?.apply {
                gone()
            }
        }
    }

    /**
     * This only has an effect when the parent controller implements RootContract.ContractView;
     * with any other parent it does nothing.
     */
    override fun hideSettingsBadge() {
        (parentController as? RootContract.ContractView?)?.hideSettingsBadge()
    }


    /**
     * The traffic row is shown for layer 13, or for layers 1..4 when the map type is MAP_GOOGLE.
     * For example, layer 2 with a non-Google map type hides both the row and its divider.
     */
    private fun checkGoogleTrafficVisibility() {
        view?.apply {
            when {
                (currentMapLayer == 13
                        || (
                        currentMapLayer in 1..4 && getMapType(activity!!) == MapType.MAP_GOOGLE
                        )
                        ) -> {
                    findViewById<FrameLayout>(R.id.googleTraffic)?.apply {
                        visible()
                    }
                    findViewById<View>(R.id.googleTrafficDivider)?.apply {
                        visible()
                    }
                }
                else -> {
                    findViewById<FrameLayout>(R.id.googleTraffic)?.apply {
                        gone()
                    }
                    findViewById<View>(R.id.googleTrafficDivider)?.apply {
                        gone()
                    }
                }
            }
        }
    }

    /**
     * Settings are reloaded only when the screen becomes active and an activity is attached, so an
     * inactive or detached controller triggers no load.
     */
    override fun update(isActive: Boolean) {
        if (activity != null && isActive) {
            presenter.loadSettings()
        }
    }

    /**
     * This resets the subtitle inside the logout card to the default "tap to change account" text.
     */
    override fun showDefaultLogoutBadgeText() {
        view?.apply {
            findViewById<CardView>(R.id.logoutButton)?.findViewById<TextView>(R.id.tapToChangeAccountTextView)
                ?.text =
                this@SettingsController.resources?.getText(R.string.tap_to_change_account)
        }
    }

    /**
     * Selecting the layer that is already current does nothing. A different layer updates the
     * traffic row and the hint, and is saved through the presenter.
     */
    override fun layerChanged(currentMapLayer: Int) {
        if (this.currentMapLayer != currentMapLayer) {
            this.currentMapLayer = currentMapLayer
            checkGoogleTrafficVisibility()

            view?.findViewById<TextView>(R.id.mapLayersHint)?.apply {
                text = MapLayers.getLayerName(currentMapLayer, activity!!)
            }
            presenter?.setCurrentMapLayer(currentMapLayer)
        }
    }

    /**
     * This updates the stored id and the label first, then saves the id. soundValue is not
     * recomputed here; only onSettingsLoaded sets it.
     */
    override fun onRingtoneSelected(ringtoneId: Int) {
        currentRingtoneId = ringtoneId
        view?.apply {
            findViewById<TextView>(R.id.ringtoneNameHintTextView)?.apply {
                val ringtoneNames = this@SettingsController.resources!!.getStringArray(R.array.sounds_names)
                text = ringtoneNames[ringtoneId]
            }
        }
        presenter.setRingtoneId(ringtoneId)
    }

    /**
     * Same order as onRingtoneSelected: the field and label are updated, then the presenter saves
     * the mode. settingId must be a valid index into block_screen_values.
     */
    override fun onActiveScreenSettingSelected(settingId: Int) {
        currentBlockScreenMode = settingId
        view?.apply {
            findViewById<TextView>(R.id.activeScreenSettingTextView)?.apply {
                val activeScreenSettingsNames = this@SettingsController.resources!!.getStringArray(R.array.block_screen_values)
                text = activeScreenSettingsNames[settingId]
            }
        }
        presenter.setBlockScreenSetting(settingId)
    }

}
