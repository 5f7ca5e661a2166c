/*
 * Describes one navigation menu entry. Its id indexes the parallel NAMES and ICONS lists, it has a
 * mutable position and visibility, and its hide and availability flags are fixed at construction.
 * isDisabledByFeatures checks the remote feature switches for each id. getName and getIcon resolve
 * resources through a Context. The custom entry reads its label, URL and external-link flag from
 * the JSON array in BuildConfig.CUSTOM_MENU_ITEM. Ids outside 0..8 would overrun the lists.
 */
package com.jalberix.wialon.presentation.model

import android.content.Context
import android.graphics.drawable.Drawable
import com.google.gson.JsonParser
import com.jalberix.wialon.BuildConfig
import com.jalberix.wialon.R
import com.jalberix.wialon.data.Features

class NavigationMenuItemModel {

    val id: Int
    var position: Int = 0
    var isVisible: Boolean = false
    val isCanHide: Boolean
    val isAvailable: Boolean

    /**
     * Computed again on every read, so it follows the current feature flags. Ids not listed here,
     * such as UNITS, MAP and SETTINGS, always return false.
     */
    val isDisabledByFeatures: Boolean
        get() {
            when (id) {
                REPORTS -> return !Features.isShowReportsRemote
                NOTIFICATIONS -> return !Features.isGeneralNotificationsEnabledRemote || !Features.isMobileNotificationsEnabledRemote
                GEOFENCES -> return !Features.isShowGeoFencesEditorRemote
                DASHBOARD -> return !Features.isShowDashboard()
                // Disabled only when both video display and video billing are off; either one
                // being on keeps the entry enabled.
                VIDEO -> return !Features.isShowVideo() && !Features.isVideoBillingAvailable()
                // The custom entry is disabled when no custom menu JSON is configured.
                CUSTOM_MENU -> return BuildConfig.CUSTOM_MENU_ITEM == null
            }
            return false
        }

    /**
     * When omitted, position is -1 and the item starts visible, hideable and available.
     */
    constructor(id: Int, position: Int = -1, visible: Boolean = true, canHide: Boolean = true, available: Boolean = true) {
        this.id = id
        this.position = position
        this.isVisible = visible
        this.isCanHide = canHide
        this.isAvailable = available
    }

    fun getName(context: Context): String {
        // Index 7 is the only -1 in NAMES, so only CUSTOM_MENU falls through to the JSON label.
        // For example, id 2 returns the navigation_reports string.
        return if (NAMES[id] != -1) {
            context.getString(NAMES[id])
        } else {
            customMenuName
        }
    }

    fun getIcon(context: Context): Drawable? {
        // ICONS has an entry for every id, including the custom one, so no fallback is needed. The
        // result is still nullable.
        return context.getDrawable(ICONS[id])
    }

    /**
     * These values are positions in NAMES and ICONS, so both lists must keep this order.
     */
    companion object {
        const val UNITS = 0
        const val MAP = 1
        const val REPORTS = 2
        const val NOTIFICATIONS = 3
        const val GEOFENCES = 4
        const val DASHBOARD = 5
        const val SETTINGS = 6
        const val CUSTOM_MENU = 7
        const val VIDEO = 8

        val NAMES = listOf(
                R.string.navigation_units,
                R.string.navigation_map,
                R.string.navigation_reports,
                R.string.notifications,
                R.string.geofences,
                R.string.dashboard_status,
                R.string.navigation_settings,
                -1,
                R.string.video
        )

        val ICONS = listOf(
                R.drawable.ic_near_me_black_24dp,
                R.drawable.ic_map,
                R.drawable.ic_reports,
                R.drawable.ic_notifications,
                R.drawable.ic_geo_menu,
                R.drawable.ic_dashboard,
                R.drawable.ic_settings,
                R.drawable.ic_info_24px,
                R.drawable.ic_videocam
        )

        /**
         * Parses the JSON on every read and takes element 0 as a string. A non-array value or a
         * missing element throws into the catch, and both that and a null result give an empty
         * string.
         */
        val customMenuName: String
            get() {
                var name: String? = ""
                try {
                    val customMenuInfo = JsonParser().parse(BuildConfig.CUSTOM_MENU_ITEM)
                    name = customMenuInfo?.asJsonArray?.get(0)?.asString
                } catch (e: Exception) {
                }

                return if (name != null) name else ""
            }

        /**
         * Works the same way as customMenuName, but reads element 1 of the array.
         */
        val customMenuUrl: String
            get() {
                var url: String? = ""
                try {
                    val customMenuInfo = JsonParser().parse(BuildConfig.CUSTOM_MENU_ITEM)
                    url = customMenuInfo?.asJsonArray?.get(1)?.asString
                } catch (e: Exception) {
                }

                return if (url != null) url else ""
            }

        /**
         * Element 2 must be an object with a boolean "is_external_link". If the key is missing,
         * the !! throws, the catch swallows it, and the result stays false.
         */
        val isExternalLink: Boolean
            get() {
                var link: Boolean = false
                try {
                    val customMenuInfo = JsonParser().parse(BuildConfig.CUSTOM_MENU_ITEM)
                    val checkingObject = customMenuInfo?.asJsonArray?.get(2)?.asJsonObject
                    link = checkingObject?.get("is_external_link")!!.asBoolean
                } catch (e: Exception) {
                }

                return link
            }
    }
}
