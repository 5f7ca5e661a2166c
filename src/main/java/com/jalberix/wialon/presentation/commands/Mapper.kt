/*
 * Turns a domain Command into a list model that keeps only the given units not listed in its
 * notAvailableFor.
 */
package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.domain.interactor.commands.Command

fun Command.toCommandItemModel(units: LongArray): CommandItemModel {
    val commandUnits = units.filter { unit ->
        notAvailableFor.map { it.id }.contains(unit).not()
    }.toLongArray()
    val name = this.name
    val params = this.params
    // A hint dialog is needed only when the template has fields and the command has no params.
    val isDialogHintRequired = template?.fields?.isNotEmpty() == true && this.params.isEmpty()
    val notAvailableFor = this.notAvailableFor

    return CommandItemModel(commandUnits, name, params, isDialogHintRequired, notAvailableFor)
}
