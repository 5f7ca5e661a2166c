/* Stand-in for Yandex MapKit (not served): where the map's logo sits. */
package com.yandex.mapkit.logo

enum class HorizontalAlignment { LEFT, CENTER, RIGHT }

enum class VerticalAlignment { TOP, BOTTOM }

class Alignment(val horizontalAlignment: HorizontalAlignment, val verticalAlignment: VerticalAlignment)

class Logo {
    var position: Alignment? = null
        private set

    /**
     * Only stores the alignment; MapKit moves the logo.
     */
    fun setAlignment(alignment: Alignment) {
        position = alignment
    }
}
