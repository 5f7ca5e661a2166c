package com.jalberix.wialon.presentation.login

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

/**
 * Presenter of [CommonLoginController]; sign-in and the list are handled by the nested accounts list.
 */
class CommonLoginPresenter : MvpBasePresenter<CommonLoginContract.ContractView>(), CommonLoginContract.Presenter
