package com.jalberix.wialon.domain.interactor.commands

import com.jalberix.wialon.domain.entities.AppUnit

/**
 * Unit's command
 */
data class Command(
    val name: String,
    val commandType: String,
    val connectionType: String,
    val access: Long,
    val params: String,
    var template: CommandTemplate? = null,
    val notAvailableFor: MutableList<AppUnit> = mutableListOf()
)
