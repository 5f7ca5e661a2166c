package com.jalberix.wialon.domain.repository

/**
 * Source of the map layers the app can show; bound in the graph, no use case reads it yet.
 */
interface MapLayersRepository
