/*
 * A Robolectric test of the commands table in AppDatabase: it stores three commands for units 7
 * and 8, reads back unit 7's, clears them and checks that unit 8's are left.
 */
package com.jalberix.wialon.local

import androidx.room.Room
import com.jalberix.wialon.local.command.CommandEntity
import com.jalberix.wialon.local.database.AppDatabase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {

    @Test
    fun theAppDatabaseKeepsAUnitsCommandsAndClearsOnlyThatUnits() {
        // allowMainThreadQueries lets the DAO be called straight from the test thread, which Room
        // refuses otherwise.
        val db = Room.databaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java, "wialon.db")
            .allowMainThreadQueries().build()
        val dao = db.commandDao()
        dao.insertCommands(listOf(
            CommandEntity("Engine off", "block_engine", "", 4, "tcp").apply { unitId = 7 },
            CommandEntity("Photo", "query_photo", "{\"n\":1}", 8, "gsm").apply { unitId = 7 },
            CommandEntity("Ping", "query_pos", null, 1, "tcp").apply { unitId = 8 }
        ))

        // Sorted by name, so the check does not rest on the order the query returns.
        val stored = dao.getCommands(7).sortedBy { it.name }
        assertEquals(listOf("Engine off", "Photo"), stored.map { it.name })
        // The expected entity has no unitId set, so this holds only if equality leaves unitId out;
        // the next line checks unitId on its own.
        assertEquals(CommandEntity("Photo", "query_photo", "{\"n\":1}", 8, "gsm"), stored[1])
        assertEquals(7L, stored[1].unitId)

        dao.clearCommands(7)
        assertEquals(emptyList<CommandEntity>(), dao.getCommands(7))
        assertEquals(listOf("Ping"), dao.getCommands(8).map { it.name })
        db.close()
    }
}
