package com.jalberix.wialon.remote.model

import com.google.gson.annotations.SerializedName

/**
 * The account features of a login reply: each service name with 1 when it is on ("svcs").
 */
class Features(@SerializedName("svcs") val allowedServices: Map<String, Int>?)
