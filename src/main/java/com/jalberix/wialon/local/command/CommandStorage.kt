/*
 * Local command source that reads one unit's stored rows through the DAO and maps them with
 * toCommandDataList.
 */
package com.jalberix.wialon.local.command

import com.jalberix.wialon.data.model.CommandData
import com.jalberix.wialon.data.repository.command.CommandLocal
import com.jalberix.wialon.local.item.toCommandDataList
import com.jalberix.wialon.local.preferences.SessionPreferences

/**
 * The commands of the monitored units, as stored with the units.
 */
class CommandStorage(
    private val prefs: SessionPreferences,
    private val commandDao: CommandDao
) : CommandLocal {

    /**
     * A unit with no stored commands gets the mapping of an empty DAO result.
     */
    override fun getCommands(unitId: Long): List<CommandData> {
        return commandDao.getCommands(unitId).toCommandDataList()
    }
}
