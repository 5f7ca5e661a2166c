/*
 * Keeps the selected tab index across view recreation, saving it to a Bundle and reapplying it to
 * the view via selectTab.
 */
package com.jalberix.wialon.presentation.root

import android.os.Bundle
import com.hannesdorfmann.mosby3.mvp.viewstate.RestorableViewState

class RootState : RestorableViewState<RootContract.ContractView> {

    private var tab = 0

    companion object {
        private val KEY_TAB = RootState::class.java.name + "KeyTab"
    }

    fun setTab(tab: Int) {
        this.tab = tab
    }

    override fun saveInstanceState(out: Bundle) {
        out.putInt(KEY_TAB, tab)
    }

    override fun apply(contractView: RootContract.ContractView?, retained: Boolean) {
        contractView?.selectTab(tab)
    }

    override fun restoreInstanceState(bundle: Bundle?): RestorableViewState<RootContract.ContractView>? {
        // Returning null tells Mosby no state was restored.
        if (bundle == null) return null
        // Defaults to tab 0 if the key is absent.
        tab = bundle.getInt(KEY_TAB, 0)
        return this
    }
}
