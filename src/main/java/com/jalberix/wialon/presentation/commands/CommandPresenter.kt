/*
 * Loads a command for a set of units and asks the view to build its form. When the form is
 * submitted, it runs the command and tells the view whether it succeeded or failed. Each call to
 * the view happens only while a view is attached, so results arriving after detach are dropped.
 */
package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.domain.core.Either
import com.jalberix.wialon.domain.core.failure.Failure
import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.interactor.commands.ExecuteCommand
import com.jalberix.wialon.domain.interactor.commands.GetCommand
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class CommandPresenter @Inject constructor(private val getCommand: GetCommand,
                                           private val executeCommand: ExecuteCommand,
                                           private val analyticsPostEvent: AnalyticsPostEvent) : MvpBasePresenter<CommandContract.ContractView>(), CommandContract.Presenter {
    /**
     * Set by a successful load and read by startCommand for the analytics event; it stays null if
     * loading failed.
     */
    internal var command: Command? = null

    override fun getCommand(unitId: LongArray, commandName: String) {
        // A failure is shown to the view as an error dialog.
        getCommand.params(unitId, commandName).execute { either: Either<Failure, Command> ->
            either.either({ ifViewAttached { contractView -> contractView.showErrorDialog() } }, ::getCommandSuccessHandler)
        }
    }

    private fun getCommandSuccessHandler(command: Command) {
        this.command = command
        ifViewAttached { contractView -> contractView.buildUi(command) }
    }

    /**
     * The command is executed without waiting for its result before the analytics event is posted,
     * and the event is skipped when no command was loaded.
     */
    override fun startCommand(unitId: LongArray, commandName: String, commandParams: String) {
        executeCommand.params(unitId, commandName, commandParams).execute { result ->
            result.either({
                ifViewAttached { contractView -> contractView.showErrorDialog() }
            }, { ifViewAttached { contractView -> contractView.showSuccessDialog() } })
        }

        command?.let {
            analyticsPostEvent.params(AnalyticsEvent("command_type", "type", it.commandType)).execute { }
        }
    }
}
