package com.jalberix.wialon.presentation.settings.logout

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

/**
 * Presenter of [LogoutController]; the nested accounts list does the logout itself.
 */
class LogoutPresenter : MvpBasePresenter<LogoutContract.ContractView>(), LogoutContract.Presenter
