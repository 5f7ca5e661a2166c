/*
 * View and presenter for a single command's form. The presenter loads the command by name for an
 * array of unit ids and sends it with the filled-in parameter string, and the view answers with a
 * success or an error dialog.
 */
package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.domain.interactor.commands.Command
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Form of one command: its template fields are built into inputs and the result is sent.
 */
interface CommandContract {
    interface ContractView : MvpView {
        fun buildUi(command: Command)
        fun showSuccessDialog()
        fun showErrorDialog()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getCommand(unitId: LongArray, commandName: String)
        fun startCommand(unitId: LongArray, commandName: String, commandParams: String)
    }
}
