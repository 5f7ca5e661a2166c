/*
 * MVP pair for the item picker: the presenter loads items for a template, and the view receives
 * the list or a failure.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView

class ItemsContract {
    interface ContractView : MvpView {
        fun onItemsLoaded(items: List<ItemModel>)
        fun onFailure()
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadItems(selectedTemplate: TemplateModel?)
    }
}
