/* Stand-in for Yandex MapKit (not served): where a layer's images come from. */
package com.yandex.mapkit.images

class DefaultImageUrlProvider
