package com.jalberix.wialon.data.repository

import com.jalberix.wialon.domain.repository.MapLayersRepository

/**
 * Map layers of the app; the interface has no members yet, so there is nothing to serve.
 */
class MapLayersRepositoryImpl : MapLayersRepository
