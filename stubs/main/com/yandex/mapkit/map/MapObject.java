/* Stand-in for Yandex MapKit (not served): an object on the map, with the data the app hangs on it. */
package com.yandex.mapkit.map;

import java.util.ArrayList;
import java.util.List;

public class MapObject {
    final List<MapObjectTapListener> tapListeners = new ArrayList<>();
    private Object userData;
    private float zIndex;
    private boolean visible = true;

    public Object getUserData() {
        return userData;
    }

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addTapListener(MapObjectTapListener listener) {
        // Kept strongly here; MapKit holds tap listeners weakly.
        tapListeners.add(listener);
    }
}
