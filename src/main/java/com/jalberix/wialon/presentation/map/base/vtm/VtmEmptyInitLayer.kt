package com.jalberix.wialon.presentation.map.base.vtm

import org.oscim.layers.Layer
import org.oscim.map.Map

/**
 * A layer that draws nothing; it holds a slot in the layer list so that the layers above keep
 * their indices.
 */
class VtmEmptyInitLayer(map: Map) : Layer(map)
