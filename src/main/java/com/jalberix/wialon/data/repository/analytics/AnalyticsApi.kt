/*
 * Declares the analytics sink that the data layer writes to: screen open and close marks,
 * free-form events with an optional parameter and value, string user properties, a user id, and
 * shared name constants. AnalyticsDataRepository is the caller shown here. It unpacks domain
 * events into postEvent, sends bucketed labels through setUserProperty, and pairs trackScreen
 * calls so that the previous screen is closed before the next one is opened.
 */
package com.jalberix.wialon.data.repository.analytics

interface AnalyticsApi {

    /**
     * start true marks screenName as opened and false marks it as closed; AnalyticsDataRepository
     * sends false for the old screen immediately before true for the new one.
     */
    fun trackScreen(screenName: String, start: Boolean)

    /**
     * Use to post an event directly without using [com.jalberix.wialon.domain.entities.AnalyticsEvent]
     */
    fun postEvent(event: String, parameter: String? = null, value: String? = null)

    /**
     * Values are strings only, so AnalyticsDataRepository turns numbers into labels such as small
     * or everyday before calling this.
     */
    fun setUserProperty(propertyName: String, value: String)

    fun setUserId(userId: String)

    /**
     * Screen names use the PATH_ prefix; the IS_VIDEO_ flags and the video and unit event names
     * follow them in the same object.
     */
    companion object {
        const val PATH_MAP = "path_map"
        const val PATH_MAP_ROUTE = "path_map_route"
        const val PATH_UNIT_LIST = "path_unit_list"
        const val PATH_UNIT_CHECK_INFO = "path_unit_check_info"
        const val PATH_UNIT_DETAILS = "path_unit_details"
        const val PATH_UNIT_SELECT_DATE = "path_unit_select_date"
        const val PATH_UNIT_SELECT_EVENT = "path_unit_select_event"
        const val PATH_REPORTS = "path_reports"
        const val PATH_REPORT_EXECUTE = "path_report_execute"
        const val PATH_REPORT_SHARE = "path_report_share"
        const val PATH_NOTIFICATIONS = "path_notifications"
        const val PATH_NOTIFICATIONS_FILTER = "path_notifications_filter"
        const val PATH_NOTIFICATIONS_SWITCH = "path_notifications_switch"
        const val PATH_NOTIFICATIONS_EDIT = "path_notifications_edit"
        const val PATH_NOTIFICATIONS_VIEW = "path_notifications_view"
        const val PATH_NOTIFICATIONS_NEW = "path_notifications_new"
        const val PATH_NOTIFICATIONS_SETTINGS = "path_notifications_settings"
        const val PATH_VIDEO = "path_video"
        const val PATH_STATUSES = "path_statuses"
        const val PATH_GEOFENCES = "path_geofences"
        const val PATH_GEOFENCES_EDIT = "path_geofences_edit"
        const val PATH_GEOFENCES_VISIBILITY = "path_geofences_visibility"
        const val PATH_GEOFENCES_NEW = "path_geofences_new"
        const val PATH_GEOFENCES_NOTIFICATION = "path_geofences_notification"
        const val PATH_GEOFENCES_GROUP_NEW = "path_geofences_group_new"
        const val PATH_GEOFENCES_GROUP_EDIT = "path_geofences_group_edit"
        const val PATH_GEOFENCES_GROUP_NOTIFICATION = "path_geofences_group_notification"
        const val IS_VIDEO_STREAM_STARTED = "is_video_stream_started"
        const val IS_VIDEO_PLAYBACK_RESOLVED = "is_video_playback_resolved"
        const val IS_VIDEO_PLAYBACK_FILE_SAVED = "is_video_playback_file_saved"
        const val VIDEO_STREAM_EVENT = "video_stream"
        const val VIDEO_PLAYBACK_EVENT = "video_playback"
        const val VIDEO_PLAYBACK_SAVE_FILE = "video_playback_save_file"
        const val PATH_UNITLIST_CHANGED = "path_unitlist_changed"
        const val UNIT_CHANGE_NAME = "unit_change_name"
        const val WATCH_VIDEO_FILES = "watch_video_files"
    }
}
