/*
 * Presenter for the active-screen settings dialog, created by injection with an AppNavigator. It
 * has no body, so its behaviour comes from MvpBasePresenter and the Presenter contract.
 */
package com.jalberix.wialon.presentation.settings.activescreensettings

import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsContract.ContractView
import com.jalberix.wialon.presentation.settings.activescreensettings.ActiveScreenSettingsContract.Presenter
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import javax.inject.Inject

class ActiveScreenSettingsPresenter @Inject constructor(
        private val navigator: AppNavigator
) :
        MvpBasePresenter<ContractView>(), Presenter
