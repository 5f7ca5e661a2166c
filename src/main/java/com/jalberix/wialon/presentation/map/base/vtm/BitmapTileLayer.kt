package com.jalberix.wialon.presentation.map.base.vtm

/**
 * Raster tile layer of the VTM map, built from a bitmap tile source.
 */
typealias BitmapTileLayer = org.oscim.layers.tile.bitmap.BitmapTileLayer
