package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName
import com.jalberix.wialon.data.model.UserNotificationModel
import com.jalberix.wialon.data.model.VideoTimelineModel

/**
 * Every field is nullable and defaults to null, so a key missing from the response stays null
 * rather than failing the parse.
 */
class Property(
){
    // email
    @SerializedName("email")
    var email : String ?= null

    // unit names
    @SerializedName("m_un")
    var unitNames: Int ?= null

    // gprs duration
    @SerializedName("mu_gprs_durr")
    var gprsDuration : Long ?= null

    // move duration
    @SerializedName("mu_move_durr")
    var moveDuration : Long ?= null

    // unit icons
    @SerializedName("m_ui")
    var unitIcons : Int ?= null

    // groups
    @SerializedName("m_gu")
    var groupUnits : Int ?= null

    // time zone
    @SerializedName("tz")
    var timeZone : Int ?= null

    // show direction
    @SerializedName("muf")
    var showDirection : Int ?= null

    // geofences instead address
    @SerializedName("m_gia")
    var geofenceInsteadAddress : Int ?= null

    // geofences
    @SerializedName("m_ge")
    var geofences : Int ?= null

    // traffic
    @SerializedName("m_mt")
    var trafficLayer : Int ?= null

    // ringtone id
    @SerializedName("m_rt")
    var ringtoneId : Int ?= null

    // map layers
    @SerializedName("m_ml")
    var mapLayer : Int ?= null

    // map zones
    @SerializedName("znsvlist")
    var mapZones : String ?= null

    // map zones, old key
    @SerializedName("zlst")
    var mapZonesOld : String ?= null

    // monitoring mode
    @SerializedName("m_mm")
    var monitoringMode : Int ?= null

    // image rotation
    @SerializedName("img_rot")
    var imageRotation : Int ?= null

    // mobile monitoring units ids
    var mobileMonitoringUnitIds: List<Long>? = null

    // hosting monitoring units ids
    var hostingMonitoringUnitIds: List<Long>? = null

    // mobile monitoring units created by user
    var mobileMonitoringUnitsCreatedIds : List<Long>? = null

    // hosting monitoring units created by user
    var hostingMonitoringUnitsCreatedIds : List<Long>? = null

    // mobile monitoring groups ids
    var mobileMonitoringGroupIds: Map<Long, List<Long>>? = null

    // hosting monitoring groups ids
    var hostingMonitoringGroupIds: Map<Long, List<Long>>? = null

    // address format
    @SerializedName("us_addr_fmt")
    var addressFormat : String ?= null

    /**
     * Gson reads this from the "zlg" key and keeps the raw string without parsing it.
     */
    @SerializedName("zlg")
    var zlg : String ?= null

    /**
     * Gson reads this from the "znsn" key and keeps the raw string without parsing it.
     */
    @SerializedName("znsn")
    var znsn : String ?= null

    // video channels
    @SerializedName("video_channel_mask")
    var videoChannelMask : Int ?= null

    // video channels
    @SerializedName("video_channel_mask_user_override")
    var videoChannelMaskUserOverride : Int ?= null

    // video timeline
    @SerializedName("video_timeline")
    var videoTimeline : VideoTimelineModel ?= null

    // user notifications
    @SerializedName("usnfu")
    var userNotifications : List<UserNotificationModel>? = null

   }
