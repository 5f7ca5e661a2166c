/*
 * The presenter loads the commands for an array of unit ids and the view renders them. Each
 * command is either sent at once with its parameter string or opened in its form.
 */
package com.jalberix.wialon.presentation.commands

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Commands available for the selected units.
 */
interface CommandsListContract {
    interface ContractView : MvpView {
        /**
         * Receives the whole list on each update.
         */
        fun updatedCommands(commands: List<CommandItemModel>)
        fun showSuccessDialog()
        fun showErrorDialog()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getCommands(unitId: LongArray)
        /**
         * Sends a command that needs no form.
         */
        fun startCommand(unitId: LongArray, commandName: String, commandParams: String)
        /**
         * Opens the form of a command with parameters.
         */
        fun showCommand(unitId: LongArray, commandName: String)
    }
}
