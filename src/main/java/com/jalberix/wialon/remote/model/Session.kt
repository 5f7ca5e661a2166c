/*
 * Holds a session's id, version strings, start time and user item, with nullable features and
 * base, geocode and render URLs.
 */
package com.jalberix.wialon.remote.model

class Session(
    var sessionId: String,
    var ajaxVersion: String,
    var localVersion: String,
    var sessionStartTime:Long,
    var user: Item,
    var features: Features?,
    var baseUrl: String?,
    var gisGeocode: String?,
    var gisRender: String?
)
