/* Stand-in for Yandex MapKit (not served): the traffic layer, on or off. */
package com.yandex.mapkit.traffic

class TrafficLayer {
    /**
     * Only a flag: no traffic is ever shown, unlike MapKit.
     */
    var isTrafficVisible = false
}
