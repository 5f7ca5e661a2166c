/*
 * Pairs a presenter that renames a unit by its id with a view that is told when the name update is
 * done.
 */
package com.jalberix.wialon.presentation.main.units.unitedit

import com.jalberix.wialon.presentation.BaseMvpView
import com.hannesdorfmann.mosby3.mvp.MvpPresenter

interface UnitEditContract {

    interface Presenter : MvpPresenter<ContractView> {

        fun updateUnitName(itemId: Long, newUnitName: String)
    }

    interface ContractView : BaseMvpView {

        fun onUnitNameUpdated()
    }
}
