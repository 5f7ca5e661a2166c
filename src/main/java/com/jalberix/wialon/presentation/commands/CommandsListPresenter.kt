/*
 * Connects the commands screen to the command use cases. It loads the command list for the given
 * units, keeps the raw commands, and sends mapped item models to the view. It executes a chosen
 * command and reports success or failure to the view. It posts analytics events for opening the
 * menu and for each command sent, and passes navigation to the navigator.
 */
package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.e
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.interactor.commands.ExecuteCommand
import com.jalberix.wialon.domain.interactor.commands.GetCommandsList
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class CommandsListPresenter @Inject constructor(private val getCommands: GetCommandsList,
                                                private val executeCommand: ExecuteCommand,
                                                private val analyticsPostEvent: AnalyticsPostEvent,
                                                private val navigator: AppNavigator) :
        MvpBasePresenter<CommandsListContract.ContractView>(), CommandsListContract.Presenter
{

    // Filled only when a load succeeds while a view is attached; startCommand uses it to look up
    // the commandType for analytics.
    var commands = emptyList<Command>()

    override fun getCommands(unitId: LongArray) {
        // The result arrives as an either value: the first lambda handles the error side and the
        // second handles the loaded list.
        getCommands.params(unitId).execute {
            it.either(
                    { e("handle error") },
                    { cmds ->
                        this.ifViewAttached {
                            commands = cmds
                            it.updatedCommands(cmds.map { it.toCommandItemModel(unitId) })
                        }
                    }
            )
        }

        // This event is posted separately from the load result. One id is tagged "unit_menu", two
        // or more "group_menu", and an empty array posts nothing.
        if (unitId.isNotEmpty()) {
            val menu = if (unitId.size == 1) "unit_menu" else "group_menu"
            analyticsPostEvent.params(AnalyticsEvent(menu, "type", "SEND_COMMAND"))
                    .execute { }
        }
    }

    override fun startCommand(unitId: LongArray, commandName: String, commandParams: String) {
        executeCommand.params(unitId, commandName, commandParams).execute {
            it.either(
                    {this.ifViewAttached { it.showErrorDialog() }},
                    {this.ifViewAttached { it.showSuccessDialog() }}
            )
        }

        // Posts one event for each cached command whose name matches; if nothing has loaded yet,
        // no event is posted.
        for (command in commands) {
            if (command.name == commandName) {
                analyticsPostEvent.params(AnalyticsEvent("command_type", "type", command.commandType))
                        .execute { }
            }
        }
    }

    override fun showCommand(unitId: LongArray, commandName: String) {
        navigator.showCommand(unitId, commandName)
    }

}
