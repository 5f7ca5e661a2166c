/*
 * Loads the navigation menu items through one interactor, maps them to presentation models and
 * gives the view only those marked available. A reordered list is mapped back to domain form and
 * saved through a second interactor, whose result is ignored.
 */
package com.jalberix.wialon.presentation.settings.navigationmenu

import com.jalberix.wialon.domain.interactor.menu.GetNavigationMenuItems
import com.jalberix.wialon.domain.interactor.menu.SetNavigationMenuItems
import com.jalberix.wialon.presentation.mapper.toDomain
import com.jalberix.wialon.presentation.mapper.toModel
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class NavigationMenuSortPresenter @Inject constructor(
        private val getNavigationMenuItems: GetNavigationMenuItems,
        private val setNavigationMenuItems: SetNavigationMenuItems
) : MvpBasePresenter<NavigationMenuSortContract.ContractView>(), NavigationMenuSortContract.Presenter {

    override fun getNavigationMenuItems() {
        getNavigationMenuItems.execute {
            // The failure branch is empty, so a failed load leaves the view unchanged. A result
            // that arrives while no view is attached is dropped by ifViewAttached.
            it.either({ }) { items ->
                ifViewAttached { view ->
                    view.setMenu(items.toModel().filter { it.isAvailable })
                }
            }
        }
    }

    override fun setNavigationMenuItems(items: List<NavigationMenuItemModel>) {
        setNavigationMenuItems.params(items.toDomain())
                .execute { }
    }
}
