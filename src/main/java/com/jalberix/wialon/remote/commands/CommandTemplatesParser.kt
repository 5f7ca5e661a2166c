/*
 * Maps each CommandTemplate to CommandTemplateData, keeping its type and converting every Field
 * with toData in the same order.
 */
package com.jalberix.wialon.remote.commands

import com.jalberix.wialon.data.repository.command.CommandTemplateData
import com.jalberix.wialon.remote.mapper.toData

object CommandTemplatesParser {

    fun parse(response:List<CommandTemplate>):List<CommandTemplateData>{
        return response.map {
            CommandTemplateData(it.type, it.props.map { field -> field.toData() })
        }
    }

}
