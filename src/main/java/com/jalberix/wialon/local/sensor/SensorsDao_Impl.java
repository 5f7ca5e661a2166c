/*
 * Implements SensorsDao for Room over the given database; with no queries declared, it only keeps
 * the database and reports that no type converters are needed.
 */
package com.jalberix.wialon.local.sensor;

import androidx.room.RoomDatabase;

import java.util.Collections;
import java.util.List;

/**
 * Room DAO of the sensor table; it declares no query of its own.
 */
public final class SensorsDao_Impl implements SensorsDao {

    private final RoomDatabase db;

    public SensorsDao_Impl(final RoomDatabase roomDatabase) {
        db = roomDatabase;
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
