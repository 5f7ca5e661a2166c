/*
 * Read-only view of the commands stored per unit id.
 */
package com.jalberix.wialon.data.repository.command

import com.jalberix.wialon.data.model.CommandData

/**
 * Commands of the monitored units kept on the device.
 */
interface CommandLocal {
    fun getCommands(unitId: Long): List<CommandData>
}
