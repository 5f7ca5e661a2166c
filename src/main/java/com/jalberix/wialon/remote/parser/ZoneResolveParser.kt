package com.jalberix.wialon.remote.parser

import com.google.gson.Gson
import com.jalberix.wialon.data.repository.gis.GeoFenceDetailsData
import com.jalberix.wialon.remote.api.ResponseParser

/**
 * Reads a resource/get_zone_data reply: an array of zones with their shapes, each
 * {"rid", "id", "n", "d", "t", "w", "f", "c", "min", "max", "p": [{"x", "y", "r"}]}.
 */
class ZoneResolveParser(gson: Gson) : ResponseParser<List<GeoFenceDetailsData>>(gson)
