/*
 * Holds the default navigation menu configuration as a JSON array string, kept as a var so it can
 * be reassigned at runtime.
 */
package com.jalberix.wialon.data

/**
 * The array holds eight one-key objects in this order: monitoring, map, reports, notifications,
 * geofences, dashboard, video and custom. Each key maps to an object whose available is true and
 * hidden is false.
 */
object BuildConfigProperties {
    //Navigation

    var NAVIGATION_MENU_SETTINGS_STRING = "[" +
            "{ " +
            "\"monitoring\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "}," +
            "{ " +
            "\"map\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "}, " +
            "{ " +
            "\"reports\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "}," +
            "{ " +
            "\"notifications\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "}, " +
            "{ " +
            "\"geofences\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "}, " +
            "{ " +
            "\"dashboard\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "}," +
            "{ " +
            "\"video\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "}," +
            "{ " +
            "\"custom\":{ " +
            "\"available\":true, " +
            "\"hidden\":false " +
            "} " +
            "} " +
            "]"
}
