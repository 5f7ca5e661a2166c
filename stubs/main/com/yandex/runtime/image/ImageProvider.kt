/* Stand-in for Yandex MapKit (not served): an icon image for a placemark. */
package com.yandex.runtime.image

import android.graphics.Bitmap

class ImageProvider private constructor(val bitmap: Bitmap) {
    companion object {
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap) = ImageProvider(bitmap)
    }
}
