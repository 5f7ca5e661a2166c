/*
 * MVP contract for choosing units or groups. The view callbacks onItemsLoaded and onFailure carry
 * the outcome of the presenter's loadItems.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.presentation.model.ItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Picking the units or unit groups a notification applies to.
 */
interface SelectUnitsContract {
    interface ContractView : MvpView {
        fun onFailure()
        fun onItemsLoaded(items: MutableList<ItemModel>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /**
         * Loads units when [isUnits] is true, unit groups otherwise.
         */
        fun loadItems(isUnits: Boolean)
    }
}
