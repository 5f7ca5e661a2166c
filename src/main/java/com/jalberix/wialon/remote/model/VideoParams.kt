package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * A unit's video parameters ("vp"): the status flags of its video device.
 */
class VideoParams(@SerializedName("sf") val statusFlags: Int?)
