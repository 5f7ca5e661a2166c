/*
 * Holds a rectangle's southwest and northeast corner positions, both replaceable.
 */
package com.jalberix.wialon.presentation.map.base.entities

class GeoRect(
        var southwest: Position,
        var northeast: Position
)
