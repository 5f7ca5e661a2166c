/* Stand-in for Yandex MapKit (not served): a line on the map and its stroke. */
package com.yandex.mapkit.map;

import com.yandex.mapkit.geometry.Polyline;

/**
 * Setters only store their values and nothing is drawn, whereas MapKit redraws the line on the map
 * when they change.
 */
public class PolylineMapObject extends MapObject {
    private Polyline geometry;
    private int strokeColor;
    private float strokeWidth;
    private int outlineColor;
    private float outlineWidth;

    public PolylineMapObject(Polyline geometry) {
        this.geometry = geometry;
    }

    public Polyline getGeometry() {
        return geometry;
    }

    public void setGeometry(Polyline geometry) {
        this.geometry = geometry;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public void setOutlineColor(int outlineColor) {
        this.outlineColor = outlineColor;
    }

    public float getOutlineWidth() {
        return outlineWidth;
    }

    public void setOutlineWidth(float outlineWidth) {
        this.outlineWidth = outlineWidth;
    }
}
