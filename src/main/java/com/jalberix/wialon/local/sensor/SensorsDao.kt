package com.jalberix.wialon.local.sensor

import androidx.room.Dao

/**
 * Room accessor of the database's sensor table. Sensor rows are written and read together with
 * their units through ItemDao, so no query of its own is needed yet.
 */
@Dao
interface SensorsDao
