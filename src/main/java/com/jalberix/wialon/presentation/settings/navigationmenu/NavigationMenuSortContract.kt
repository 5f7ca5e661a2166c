/*
 * getNavigationMenuItems asks the presenter to load the menu, which reaches the view through
 * setMenu; setNavigationMenuItems takes the whole list at once, not single moves or visibility
 * changes.
 */
package com.jalberix.wialon.presentation.settings.navigationmenu

import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

/**
 * Reordering and hiding the items of the navigation menu.
 */
interface NavigationMenuSortContract {
    interface ContractView : MvpView {
        fun setMenu(items: List<NavigationMenuItemModel>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun getNavigationMenuItems()
        fun setNavigationMenuItems(items: List<NavigationMenuItemModel>)
    }
}
