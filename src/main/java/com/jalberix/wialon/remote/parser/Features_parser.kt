package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.wialon.remote.model.Features

/**
 * Reads the "features" of a login reply: {"svcs": {service name: 0 or 1}}.
 */
fun Gson.parseFeatures(jo: JsonObject): Features = fromJson(jo, Features::class.java)
