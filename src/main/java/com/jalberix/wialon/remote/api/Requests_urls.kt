/*
 * Holds the URL paths and service-method names used for remote calls. Each SVC value is sent as
 * the svc parameter. ApiClient's callPost and callDelete move that parameter into the URL query,
 * while the other parameters go in the form body. These values are appended without encoding
 * unless they are put with encodeValue.
 */
package com.jalberix.wialon.remote.api

const val URL_LOAD_AVL_EVENTS = "/avl_evts"

/**
 * Same path as URL_LOAD_AVL_EVENTS, so a session check hits the same endpoint as event loading.
 */
const val URL_CHECK_SESSION = "/avl_evts"

const val URL_WIALON_AJAX = "/wialon/ajax.html"

const val SVC_LOGIN_AUTH_HASH = "core/use_auth_hash"

const val SVC_LOGIN_TOKEN = "token/login"

const val SVC_SET_SESSION_PROPERTY = "core/set_session_property"

const val SVC_SEARCH_ITEMS = "core/search_items"

const val SVC_EXECUTE_COMMANDS = "unit/exec_cmd"

const val SVC_SEND_COMMANDS = "unit/send_cmd"

const val SVC_EXPORT_REPORT = "report/export_result"

const val SVC_EXEC_REPORT = "report/exec_report"

const val SVC_GET_REPORT_DATA = "report/get_report_data"

const val SVC_CLEAR_REPORTS = "report/cleanup_result"

const val SVC_GET_DST_TIME = "user/get_dst_time"

const val SVC_GET_LOCALE = "user/get_locale"

const val SVC_RENDER_SET_LOCALE = "render/set_locale"

const val SVC_RENDER_CREATE_ZONES_LAYER = "render/create_zones_layer"

const val SVC_RENDER_REMOVE_ZONES_LAYER = "render/remove_layer"

const val SVC_UPDATE_DATA_FLAGS = "core/update_data_flags"

/**
 * This value already contains "&params={}", so it must be appended as the svc value without
 * further encoding, or the separator would be escaped.
 */
const val SVC_LOGOUT = "core/logout&params={}"

const val SVC_CORE_BATCH = "core/batch"

const val SVC_MESSAGES_GET_MESSAGES = "messages/get_packed_messages"

const val SVC_MESSAGES_LOAD_INTERVAL = "messages/load_interval"

const val SVC_MESSAGES_LOAD_LAST = "messages/load_last"

const val SVC_MESSAGES_UNLOAD = "messages/unload"

const val SVC_UPDATE_ITEM_NAME = "item/update_name"

const val SVC_UPDATE_CUSTOM_PROPERTY = "item/update_custom_property"

/**
 * Unlike most names here, this one starts with a slash, and the slash is sent as part of the svc
 * value. The same holds for the events and video-settings names below.
 */
const val SVC_UNIT_UPDATE_VIDEO_SETTINGS = "/unit/update_video_settings"

const val SVC_CORE_GET_HARDWARE_TYPE = "core/get_hw_types"

const val SVC_GET_HARDWARE_COMMANDS = "core/get_hw_cmds"

const val SVC_GET_ACCOUNT_DATA = "core/get_account_data"

const val SVC_EVENTS_CHECK_UPDATES = "/events/check_updates"

const val SVC_EVENTS_GET = "/unit/get_events"

const val SVC_EVENTS_LOAD = "/events/load"

const val SVC_EVENTS_UPDATE_UNITS = "/events/update_units"

const val SVC_UNIT_GET_VIDEO_SETTINGS = "/unit/get_video_settings"

const val SVC_GET_REPORT_SETTINGS = "unit/get_report_settings"

const val SVC_GET_ZONE_BY_POINT = "resource/get_zones_by_point"

const val SVC_GET_ZONE_DATA = "resource/get_zone_data"

const val SVC_GET_NOTIFICATION_DATA = "resource/get_notification_data"

const val SVC_UPDATE_ZONE = "resource/update_zone"

const val SVC_UPDATE_NOTIFICATION = "resource/update_notification"

const val SVC_GET_UNIT_TAILERS = "resource/get_unit_trailers"

const val SVC_GET_UNIT_DRIVERS = "resource/get_unit_drivers"

const val SVC_UPDATE_ZONES_GROUP = "resource/update_zones_group"

/**
 * Holds the same string as SVC_UPDATE_ZONES_GROUP, so both names issue the same call.
 */
const val SVC_UPDATE_GEOFENCES_GROUP = "resource/update_zones_group"

const val SVC_TYPE_LIBRARY = "file/type_library"

const val SVC_MESSAGES_GET = "messages/get_messages"

// Tokens management
const val SVC_TOKEN_LIST = "token/list"

const val SVC_TOKEN_UPDATE = "token/update"

const val SVC_UPDATE_USER_NOTIFICATION = "user/update_user_notification"

const val SVC_UPDATE_MOBILE_APP = "user/update_mobile_app"
