/*
 * An injectable Mosby presenter for `WhatsNewContract` views that holds an `AppNavigator` and adds
 * no methods.
 */
package com.jalberix.wialon.presentation.whatsnew

import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class WhatsNewPresenter @Inject constructor(private val navigator: AppNavigator): MvpBasePresenter<WhatsNewContract.ContractView>(), WhatsNewContract.Presenter
